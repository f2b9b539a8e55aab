/*
 * Serializable form description with its components and a submit caption that defaults to
 * "Submit", plus one static map shared by all instances and read or written through the two static
 * accessors.
 */
package com.norvino.fruits.plus.models;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class FormBuilder implements Serializable {

    public static void setLastFormValues(Map<String, Object> lastFormValues) {
        FormBuilder.lastFormValues = lastFormValues;
    }

    public static Map<String, Object> lastFormValues() {
        return lastFormValues;
    }

    String id;
    String name;
    String receiver;
    String submit = "Submit";
    List<FormComponent> components;

    static transient Map<String, Object> lastFormValues;
}

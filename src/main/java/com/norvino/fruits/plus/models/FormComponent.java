/*
 * Describes one form field and turns its entered result into text. Strings pass through unchanged,
 * a selected NodeItem becomes its caption with any non-blank code appended, and checkbox lists are
 * joined with ";\n". The label helpers add a required marker or strip markup tags.
 */
package com.norvino.fruits.plus.models;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class FormComponent implements Serializable {

    String label;
    ComponentType componentType;
    InputType inputType;
    List<String> options;
    boolean required;
    Object value;
    Object result;

    public boolean isNumber() {
        return inputType == InputType.NUMBER;
    }


    public String label() {
        // A required label "Name" renders as "Name *".
        return required ? label + " *" : label;
    }

    // label with markup tags stripped
    public String pureLabel() {
        // The non-greedy match removes each tag separately, so "<b>Age</b>" becomes "Age"; a null
        // label throws NullPointerException.
        return label.replaceAll("\\<.*?\\>", "");
    }

    public String pureResult() {

        if (result instanceof String) return String.valueOf(result);

        if (result instanceof NodeItem) {
            NodeItem item = (NodeItem) result;
            String caption = item.pureCaption();
            // For example, caption "Apple" with code "A1" yields "Apple | [ code=A1 ]".
            if (item.getCode() != null && item.getCode().trim().length() > 0) {
                caption += " | [ code=" + item.getCode() + " ]";
            }
            return caption;
        }

        // Lists from any other component type, and any other result type, fall through to null.
        if (componentType == ComponentType.CHECKBOX && result instanceof List) {

            StringBuilder builder = new StringBuilder();

            for (Object check : (List<?>) result) {
                // The separator goes before every element except the first, so ["a","b"] gives
                // "a;\nb".
                if (builder.length() > 0) builder.append(";\n");
                builder.append(check);
            }

            return builder.toString();
        }

        return null;

    }

    public enum ComponentType {
        LABEL,
        EDITBOX,
        DROPDOWN,
        CHECKBOX,
        RADIOBUTTON,
        IMAGE,
        SELECTED_NODE
    }

    public enum InputType {
        TEXT,
        TEXTAREA,
        NUMBER,
        DATE
    }

}

/*
 * Serializable Lombok holder describing an icon glyph by font, colour, unicode value and class
 * name.
 */
package com.norvino.fruits.plus.models;

import java.io.Serializable;

import lombok.Data;

@Data
public class Icon implements Serializable {

    String font;
    String color;
    String unicode;
    String className;
}

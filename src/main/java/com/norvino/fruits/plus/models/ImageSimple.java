/*
 * Serializable image description whose type defaults to IMAGE_SIMPLE and which holds a file, a
 * colour and spacings; its colour getter reorders the channels once.
 */
package com.norvino.fruits.plus.models;

import java.io.Serializable;

import lombok.Data;

@Data
public class ImageSimple implements Serializable {

    public enum Type {
        COLOR,
        IMAGE_SIMPLE,
        IMAGE,
        ICON
    }

    protected Type type = Type.IMAGE_SIMPLE;
    protected File image;
    protected String color;
    protected Spacing margin;
    protected Spacing padding;
    /**
     * Set by getColor, so later calls return the stored value without reordering it again.
     */
    private boolean colorParsed = false;

    // converts a 9-char "#RRGGBBAA" color to "#AARRGGBB" once
    public String getColor() {
        if(colorParsed) return color;
        if(color != null && color.startsWith("#") && color.length() == 9) {
            // For example, "#11223344" becomes "#44112233".
            color = "#" + color.substring(7) + color.substring(1, 7);
        }
        colorParsed = true;
        return color;
    }
}

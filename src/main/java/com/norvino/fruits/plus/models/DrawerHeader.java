/*
 * Holds a drawer header's height, background, image, title and description as serializable data.
 */
package com.norvino.fruits.plus.models;

import java.io.Serializable;

import lombok.Data;

@Data
public class DrawerHeader implements Serializable {

    /**
     * Stays 120 when the JSON omits height.
     */
    Integer height = 120;
    ImageSimple background;
    Image image;
    TextComponent title;
    TextComponent description;

}

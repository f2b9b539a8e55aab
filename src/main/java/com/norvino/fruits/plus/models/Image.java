/*
 * ImageSimple extended with a background colour, circle or rounded-corner shape, and an icon.
 */
package com.norvino.fruits.plus.models;

import lombok.Data;

@Data
public class Image extends ImageSimple {

    String backgroundColor;
    boolean circle;
    RoundRadius radius;
    Icon icon;

}

package com.norvino.fruits.plus.models;

import java.io.Serializable;

import lombok.Data;

/**
 * Corner radii in dp.
 */
@Data
public class RoundRadius implements Serializable {
    int all;
    int topLeft;
    int topRight;
    int bottomLeft;
    int bottomRight;

    /**
     * True when no corner has a radius.
     */
    public boolean isEmpty() {
        return topLeft == 0 && topRight == 0 && bottomLeft == 0 && bottomRight == 0;
    }

    /**
     * True when the four corners share one radius, so topLeft stands for all of them.
     */
    public boolean isAll() {
        return topLeft == topRight && topLeft == bottomLeft && topLeft == bottomRight;
    }
}

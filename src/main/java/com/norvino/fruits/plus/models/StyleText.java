package com.norvino.fruits.plus.models;

import java.io.Serializable;

import lombok.Data;

@Data
public class StyleText implements Serializable {
    int size;
    boolean bold;
    boolean italic;
    boolean underline;
    boolean strike;
    String color;
    String backgroundColor;

    /**
     * Text size in sp; zero or less means unset.
     */
    public int size() {
        return size;
    }
}

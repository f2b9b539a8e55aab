package com.norvino.fruits.plus.models;

import com.norvino.fruits.plus.AppQurApplication;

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
     * Text size in sp, scaled by the stored SIZE_COEFFICIENT (bigger/smaller text); zero or less means unset.
     */
    public int size() {
        return size > 0 ? (int) Math.round(size * AppQurApplication.getTinyDb().getDouble("SIZE_COEFFICIENT", 1.0)) : size;
    }
}

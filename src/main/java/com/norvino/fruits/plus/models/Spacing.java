package com.norvino.fruits.plus.models;

import java.io.Serializable;

import lombok.Data;

/**
 * Margin or padding in dp.
 */
@Data
public class Spacing implements Serializable {
    int left;
    int top;
    int right;
    int bottom;
}

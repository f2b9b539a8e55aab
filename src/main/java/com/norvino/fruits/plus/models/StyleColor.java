/*
 * Holds the primary, primary-dark and accent theme colours as strings.
 */
package com.norvino.fruits.plus.models;

import java.io.Serializable;

import lombok.Data;

@Data
public class StyleColor implements Serializable {
    String colorPrimary;
    String colorPrimaryDark;
    String colorAccent;
}

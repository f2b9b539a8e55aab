/*
 * Steps a size coefficient, stored in TinyDb under "SIZE_COEFFICIENT" with a default of 1.0, up or
 * down by 0.1 and rounds it to one decimal. The value stays between 0.4 and 2.0.
 */
package com.norvino.fruits.plus.utils;

import com.norvino.fruits.plus.AppQurApplication;

public class SizeCoefficient {
    public static double increaseSizeCoefficient() {
        double coefficient = AppQurApplication.getTinyDb().getDouble("SIZE_COEFFICIENT", 1.0);
        // At 2.0 or above nothing changes. From 1.9, round(20) / 10 gives 2.0, which is stored.
        if (coefficient >= 2.0) {
            return coefficient;
        }

        coefficient = Math.round(coefficient * 10 + 1) / 10.0;
        AppQurApplication.getTinyDb().putDouble("SIZE_COEFFICIENT", coefficient);

        return coefficient;
    }

    public static double decreaseSizeCoefficient() {
        double coefficient = AppQurApplication.getTinyDb().getDouble("SIZE_COEFFICIENT", 1.0);
        // At 0.4 or below nothing changes. From 0.5 the result is 0.4.
        if (coefficient <= 0.4) {
            return coefficient;
        }

        coefficient = Math.round(coefficient * 10 - 1) / 10.0;
        AppQurApplication.getTinyDb().putDouble("SIZE_COEFFICIENT", coefficient);

        return coefficient;
    }
}

/*
 * Lets a class expose the CSV row it holds through a single getter.
 */
package com.norvino.fruits.plus.fragments;

import com.norvino.fruits.plus.fragments.csv.CsvRow;

public interface CsvRowSource {
    CsvRow getCsvRow();
}

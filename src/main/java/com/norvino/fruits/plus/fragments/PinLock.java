/*
 * Declares search query handling and resetting the search, each returning a boolean result.
 */
package com.norvino.fruits.plus.fragments;

public interface PinLock {
    boolean onSearchQuery(String query);

    boolean resetSearch();
}

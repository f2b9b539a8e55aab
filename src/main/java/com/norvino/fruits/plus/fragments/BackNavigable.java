/*
 * Lets a fragment handle the back action itself, reporting whether it consumed it.
 */
package com.norvino.fruits.plus.fragments;

public interface BackNavigable {
    boolean goBack();
}

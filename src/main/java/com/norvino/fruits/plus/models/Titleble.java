package com.norvino.fruits.plus.models;

/**
 * Something with a title, a second title and a body (a node or a table row).
 */
public interface Titleble {
    String title();

    String title2();

    String body();
}

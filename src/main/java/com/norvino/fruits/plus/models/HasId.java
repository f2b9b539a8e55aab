/*
 * Contract for objects that expose a string identifier through id().
 */
package com.norvino.fruits.plus.models;

public interface HasId {
    String id();
}

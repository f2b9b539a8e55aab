/*
 * Unchecked exception type; it declares no constructors, so only the no-argument default exists.
 */
package com.norvino.fruits.plus.lib.jsondb;

public class JsonDBException extends RuntimeException {

}

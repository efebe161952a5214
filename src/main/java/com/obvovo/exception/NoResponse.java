/*
 * Checked exception with no message, code or state of its own.
 */
package com.obvovo.exception;

public class NoResponse  extends Exception{
}

/*
 * Unchecked exception type with no message or fields of its own.
 */
package com.obvovo.services.realtime.exceptions;

public class AuxLocationUsedException extends RuntimeException {
}

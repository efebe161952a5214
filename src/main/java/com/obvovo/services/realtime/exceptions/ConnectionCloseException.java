/*
 * Unchecked exception type carrying no message or fields of its own.
 */
package com.obvovo.services.realtime.exceptions;

public class ConnectionCloseException extends RuntimeException  {
}

/*
 * Mutable holder pairing a logger with a message string; it has no behaviour.
 */
package app.core2;

import app.logging.Logger2;

public class PendingRequest {

    public Logger2 callback;
    public String message;

}

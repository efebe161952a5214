package app.usecase;

import app.chat.PendingMessage;

/**
 * Holds the service that FetchStatusTask calls getHealthCheck on.
 */
public class StatusServiceHolder {
    public PendingMessage service;

    public StatusServiceHolder(PendingMessage service) {
        this.service = service;
    }
}

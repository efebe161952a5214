package app.concurrent

/**
 * Marker for the events that [EventRegistry] delivers to listeners registered under the event
 * class's simple name.
 */
interface Event

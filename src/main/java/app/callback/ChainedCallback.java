/*
 * Declares a ResultCallback subtype that adds no methods of its own.
 */
package app.callback;

public interface ChainedCallback<T> extends ResultCallback<T> {}

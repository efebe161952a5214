/*
 * Holds one Int; data class equality makes Ticket(1) equal Ticket(1).
 */
package app.concurrent

data class Ticket(val value: Int)

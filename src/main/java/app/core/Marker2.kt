/*
 * Declares an open class with no members that other classes may extend.
 */
package app.core

open class Marker2

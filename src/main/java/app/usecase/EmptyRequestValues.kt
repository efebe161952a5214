/*
 * Marker request type for use cases that take no input.
 */
package app.usecase

internal object EmptyRequestValues : UseCase.RequestValues

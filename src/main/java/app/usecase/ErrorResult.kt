package app.usecase

/**
 * UseCaseResult case that carries the throwable which ended the work.
 */
data class ErrorResult<T>(val throwable: Throwable) : UseCaseResult<T>()

package com.obvovo.presenter

import app.di.AppComponent
import app.belvalio.BelvalioData
import app.usecase.BaseUseCase
import app.usecase.GetBelvalioUseCase

/**
 * Builds the rewards use case over the address service, with the shared executor and logger.
 */
object LoadingUseCaseFactory : (AppComponent) -> BaseUseCase<BelvalioData> {
	override fun invoke(component: AppComponent): BaseUseCase<BelvalioData> {
		val useCase: BaseUseCase<BelvalioData> = GetBelvalioUseCase(component.createAddressService())
		useCase.setAppExecutor(component.dataStore)
		useCase.setTracker(component.getFileCache())
		return useCase
	}
}

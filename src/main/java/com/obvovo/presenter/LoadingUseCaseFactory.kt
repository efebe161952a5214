package com.obvovo.presenter

import app.di.AppComponent
import app.di.AppComponent as AppComponentImpl
import app.belvalio.BelvalioData
import app.usecase.BaseUseCase
import app.usecase.GetBelvalioUseCase

/**
 * The cast to AppComponentImpl throws ClassCastException for any other AppComponent.
 */
object LoadingUseCaseFactory : (AppComponent) -> BaseUseCase<BelvalioData> {
	override fun invoke(component: AppComponent): BaseUseCase<BelvalioData> {
		val useCase: BaseUseCase<BelvalioData> = GetBelvalioUseCase(component.createRequestHandler())
		useCase.setAppExecutor(component.dataStore)
		useCase.setTracker((component as AppComponentImpl).fileCache)
		return useCase
	}
}

/*
 * Holds one DataRepository, AppExecutor and StayAtHomeUserStore per Application context, and hands
 * out use cases built new on each call and wired to those shared objects. Each provide method
 * gives its use case the shared executor for background work and the repository as its tracker, so
 * use cases from separate calls share the same store and threads. getInstance compares the cached
 * injector's context with the current application context and builds a new injector when they
 * differ, so a recreated Application gets fresh shared objects.
 */
package com.obvovo

import android.content.Context
import app.di.AppComponent
import com.obvovo.data.StayAtHomeUserStore
import com.obvovo.domain.RegisterUserUseCase
import com.obvovo.geofence.GeofenceHelper
import com.obvovo.tracking.DataRepository
import com.obvovo.usesCase.GetStayAtHomeUserUseCase
import com.obvovo.usesCase.GetUserUseCase

/**
 * Builds the objects of the "stay at home" screens. Use cases are new on each call; the store,
 * executor and log sink are shared.
 */
class AndroidDependencyInjector private constructor(private val context: Context) {

    private val dataRepository = DataRepository()
    private val appExecutor = AppExecutor()
    private val store = StayAtHomeUserStore(context)

    fun getDataRepository(): DataRepository = dataRepository

    fun provideGetStayAtHomeUserUseCase(): GetStayAtHomeUserUseCase =
        GetStayAtHomeUserUseCase(store).apply {
            withAppExecutor(appExecutor)
            withTracker(dataRepository)
        }

    /**
     * Each read builds a new use case, so two reads give two objects that share the same store.
     */
    val stayAtHomeUserUseCase: GetStayAtHomeUserUseCase
        get() = provideGetStayAtHomeUserUseCase()

    fun provideRegisterUserUseCase(): RegisterUserUseCase =
        RegisterUserUseCase(store).apply {
            withAppExecutor(appExecutor)
            withTracker(dataRepository)
        }

    fun provideGetUserUseCase(): GetUserUseCase =
        GetUserUseCase(AppComponent.getInstance().getUserSession()).apply {
            withAppExecutor(appExecutor)
            withTracker(dataRepository)
        }

    fun geofenceManager(): GeofenceHelper = GeofenceHelper(context)

    companion object {
        @Volatile
        private var instance: AndroidDependencyInjector? = null

        /** One per Application (a test run creates the Application more than once). */
        @JvmStatic
        fun getInstance(): AndroidDependencyInjector {
            // Falls back to the stored context itself when it has no application context.
            val app = AppComponent.mContext.applicationContext ?: AppComponent.mContext
            // The unlocked check serves the common path; it is repeated under the lock so that two
            // threads seeing a new context build only one injector between them.
            return instance?.takeIf { it.context === app } ?: synchronized(this) {
                instance?.takeIf { it.context === app } ?: AndroidDependencyInjector(app)
                    .also { instance = it }
            }
        }
    }
}

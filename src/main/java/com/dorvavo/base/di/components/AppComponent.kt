package com.dorvavo.base.di.components

import com.dorvavo.base.di.modules.ActivityModule
import com.dorvavo.base.di.modules.AppModule
import com.dorvavo.base.di.modules.ViewModule
import dagger.Component
import javax.inject.Singleton

/** The app's root graph; screens and custom views get their own subcomponents from it. */
@Singleton
@Component(modules = [AppModule::class])
interface AppComponent {

    fun plusActivityComponent(module: ActivityModule): ActivityComponent

    fun plusViewComponent(module: ViewModule): ViewComponent
}

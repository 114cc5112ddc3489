/*
 * The Dagger graph is built once in onCreate, before any activity exists. Screens and views reach
 * it through getAppComponent, and AppModule gets this Application as its Context.
 */
package com.dorvavo.base.application;

import android.app.Application;

import com.dorvavo.base.di.components.AppComponent;
import com.dorvavo.base.di.components.DaggerAppComponent;
import com.dorvavo.base.di.modules.AppModule;

/** Builds the Dagger root component once for the whole process. */
public class BaseApplication extends Application {

    private AppComponent appComponent;

    @Override
    public void onCreate() {
        super.onCreate();
        appComponent = DaggerAppComponent.builder().appModule(new AppModule(this)).build();
    }

    public AppComponent getAppComponent() {
        // Null only before onCreate has run.
        return appComponent;
    }
}

package com.dorvavo.base.di.modules

import android.view.LayoutInflater
import android.content.Context
import dagger.Module
import dagger.Provides

/** Bindings of a custom view: its inflater. */
@Module
class ViewModule(private val context: Context) {

    @Provides fun provideLayoutInflater(): LayoutInflater = LayoutInflater.from(context)
}

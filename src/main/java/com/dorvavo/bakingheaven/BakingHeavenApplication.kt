package com.dorvavo.bakingheaven

import com.dorvavo.base.application.BaseApplication

/** The app's process: builds the Dagger graph (BaseApplication). */
class BakingHeavenApplication : BaseApplication()

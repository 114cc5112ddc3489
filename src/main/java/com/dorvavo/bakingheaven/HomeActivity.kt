package com.dorvavo.bakingheaven

import com.dorvavo.magclonerbase.ui.activities.home.pocketmags.HomePmBaseActivity

/** The launcher: the store's home shell with its bottom navigation. */
class HomeActivity : HomePmBaseActivity()

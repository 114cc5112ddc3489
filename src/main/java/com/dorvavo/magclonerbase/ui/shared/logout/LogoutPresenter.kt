package com.dorvavo.magclonerbase.ui.shared.logout

import com.dorvavo.base.mvp.BaseView

/** The logout flow's contract: a screen that ends with a result code once the user is logged out. */
class LogoutPresenter {

    interface View : BaseView {
        fun setResultAndFinish(result: Int)
    }
}

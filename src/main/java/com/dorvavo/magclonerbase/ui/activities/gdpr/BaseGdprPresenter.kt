/*
 * Holds the services and the Gdpr answer that the consent presenters share, with one failure path
 * for their requests.
 */
package com.dorvavo.magclonerbase.ui.activities.gdpr

import android.widget.Toast
import com.dorvavo.base.api.UserService
import com.dorvavo.base.mvp.BasePresenter
import com.dorvavo.base.mvp.BaseView
import com.dorvavo.base.utils.StringUtils
import com.dorvavo.magclonerbase.R
import com.dorvavo.magclonerbase.account.AccountData
import com.dorvavo.magclonerreader.datamodel.Gdpr
import com.dorvavo.magclonerreader.utils.AppInfo
import javax.inject.Inject

/** Shared plumbing of the consent screens: the Gdpr being answered, the user service, and failure reporting. */
abstract class BaseGdprPresenter<V : BaseView> : BasePresenter<V>() {

    @Inject lateinit var userService: UserService
    @Inject lateinit var accountData: AccountData
    @Inject lateinit var appInfo: AppInfo
    @Inject lateinit var stringUtils: StringUtils

    /**
     * Must be assigned before start or any request, since reading it while unset throws.
     */
    lateinit var gdpr: Gdpr

    /**
     * Does nothing once the view is detached; otherwise it closes the loading dialog and leaves
     * the screen open for another try.
     */
    fun onUpdateFail() {
        mView?.hideLoadingDialog()
        mView?.showToast(R.string.gdpr_update_failed, Toast.LENGTH_LONG)
    }
}

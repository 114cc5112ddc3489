/*
 * Shows the publisher's marketing text from the Gdpr and posts the user's choice for its event,
 * closing the screen once the server accepts it.
 */
package com.dorvavo.magclonerbase.ui.activities.gdpr

import android.text.Spanned
import com.dorvavo.base.mvp.BaseView
import com.dorvavo.magclonerbase.R
import javax.inject.Inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Asks for and sends the title publisher's marketing consent. */
class PublisherMarketingPresenter @Inject constructor() : BaseGdprPresenter<PublisherMarketingPresenter.View>() {

    interface View : BaseView {
        val isMarketingChecked: Boolean
        fun setDescription(spanned: Spanned?)
        fun setCheckboxText(spanned: Spanned?)
    }

    override fun start() {
        // Description and label arrive as HTML and are turned into Spanned text by stringUtils.
        mView?.setDescription(stringUtils.getHtml(gdpr.titleMarketing.description))
        mView?.setCheckboxText(stringUtils.getHtml(gdpr.titleMarketing.label))
    }

    fun onButtonPress() {
        // Without an attached view nothing is sent.
        val view = mView ?: return
        view.showLoadingDialog(R.string.gdpr_submitting)
        userService.setGdpr(accountData.userDetails.userGuid, gdpr.titleMarketing.eventId, view.isMarketingChecked, appInfo.titleGuid)
                .enqueue(object : Callback<Void> {
                    override fun onFailure(call: Call<Void>, t: Throwable) = onUpdateFail()

                    override fun onResponse(call: Call<Void>, response: Response<Void>) {
                        // Only a successful HTTP status closes the screen; other statuses and
                        // network failures keep it open with the failure toast.
                        if (response.isSuccessful) {
                            mView?.hideLoadingDialog()
                            mView?.finishActivity()
                        } else onUpdateFail()
                    }
                })
    }
}

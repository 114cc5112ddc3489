/*
 * Drives the updated terms screen. start fills the view from the Gdpr data and hides the
 * Pocketmags marketing section when it is not wanted. The scroll, checkbox and button callbacks
 * all lead into enableButton, which picks the button's label and enabled state from
 * hasScrolledToBottom and the terms checkbox. Until the bottom is reached the button only scrolls
 * the view. After that it submits the terms consent through userService, then the marketing
 * consent when that section is shown, and may open the publisher marketing screen before
 * finishing. gdpr must be assigned before start or any callback runs.
 */
package com.dorvavo.magclonerbase.ui.activities.gdpr

import android.content.res.Resources
import android.text.Spanned
import com.dorvavo.base.mvp.BaseView
import com.dorvavo.magclonerbase.R
import com.dorvavo.magclonerreader.datamodel.Gdpr
import com.dorvavo.magclonerreader.debugTools.DebugSetup
import javax.inject.Inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Presenter handling the new PocketMags T&C's,
 * Is given the GDPR data by the activity and sets the screens data accordingly
 *
 */
class UpdatedTermsPresenter @Inject constructor() : BaseGdprPresenter<UpdatedTermsPresenter.View>() {

    @Inject
    lateinit var resources: Resources

    /**
     * Becomes true at the bottom of the terms or when the marketing section is hidden. Nothing
     * here sets it back to false, so the button never returns to scroll mode.
     */
    private var hasScrolledToBottom: Boolean = false

    fun onScrollToBottom() {
        hasScrolledToBottom = true
        enableButton()
    }

    /**
     * Called when the terms overflow the view. It puts the button into its enabled scroll mode
     * unless the bottom has already been reported.
     */
    fun notAtBottom() {
        if (!hasScrolledToBottom) enableButton()
    }

    fun onButtonPress() {
        if (!hasScrolledToBottom) {
            // Before the bottom is reached, the button acts as a page-down instead of submitting.
            mView?.scrollDown()

        } else {
            mView?.showLoadingDialog(R.string.gdpr_submitting)
            // The first request records the terms choice against the terms event id. mView must
            // still be attached here because of the !!.
            userService.setGdpr(accountData.userDetails.userGuid,
                    gdpr.pocketmagsTC.eventId,
                    mView!!.isTermsChecked,
                    appInfo.titleGuid)
                    .enqueue(object : Callback<Void> {
                        override fun onFailure(call: Call<Void>?, t: Throwable?) = onUpdateFail()

                        override fun onResponse(call: Call<Void>?, response: Response<Void>?) {
                            if (response != null && response.isSuccessful) {
                                // The marketing request is sent only after the terms request
                                // succeeds, so a failed terms update never sends a marketing one.
                                // The debug flag can force it even when the Gdpr data doesn't ask
                                // for it.
                                if (gdpr.showPocketmagsMarketing() || DebugSetup.showPmMarketing()) {
                                    userService.setGdpr(accountData.userDetails.userGuid,
                                            gdpr.pocketmagsMarketing.eventId,
                                            mView!!.isMarketingChecked,
                                            appInfo.titleGuid)
                                            .enqueue(object : Callback<Void> {
                                                override fun onFailure(call: Call<Void>?, t: Throwable?) = onUpdateFail()

                                                override fun onResponse(call: Call<Void>?, response: Response<Void>?) {
                                                    if (response != null && response.isSuccessful) {
                                                        mView?.hideLoadingDialog()

                                                        // If this isn't a pocketmags app and the title asks for marketing consent, show the publisher marketing consent
                                                        if (!appInfo.isPocketmagsApp && gdpr.showTitleMarketing()
                                                                || DebugSetup.showPublisherMarketing())
                                                            // Reached when (!isPocketmagsApp &&
                                                            // showTitleMarketing()) holds or the debug flag is
                                                            // set, because && binds tighter than ||. The debug
                                                            // flag alone therefore opens this screen, whatever
                                                            // the app type.
                                                            mView?.startPublisherMarketingActivity(gdpr)

                                                        // Runs in both cases, after any start of the
                                                        // publisher marketing screen.
                                                        mView?.finishActivity()
                                                    } else onUpdateFail()
                                                }
                                            })

                                } else {
                                    // Without the marketing section there is nothing more to send;
                                    // the publisher marketing consent is still asked for as above.
                                    mView?.hideLoadingDialog()
                                    // The same grouping applies here: the debug flag alone is
                                    // enough to open the publisher marketing screen.
                                    if (!appInfo.isPocketmagsApp && gdpr.showTitleMarketing()
                                            || DebugSetup.showPublisherMarketing())
                                        mView?.startPublisherMarketingActivity(gdpr)
                                    mView?.finishActivity()
                                }

                            } else onUpdateFail()
                        }
                    })
        }
    }

    /**
     * Expects the view to be attached and gdpr to be assigned. The button starts disabled. If the
     * marketing section is hidden, hidePocketmagsMarketing immediately switches the button to
     * confirm mode, tied to the terms checkbox.
     */
    override fun start() {
        mView?.setTerms(getTermsAndConditions())
        mView?.setButtonEnabled(false)
        mView?.setTermsCheckbox(gdpr.pocketmagsTC.shortText)
        if (gdpr.showPocketmagsMarketing() || DebugSetup.showPmMarketing()) {
            mView?.setMarketingDescription(stringUtils.getHtml(gdpr.pocketmagsMarketing.description))
            mView?.setMarketingCheckboxText(stringUtils.getHtml(gdpr.pocketmagsMarketing.label))
        } else hidePocketmagsMarketing()

        mView?.setPrivacyPolicy(stringUtils.getHtml(resources.getString(R.string.register_privacy_policy)))
    }

    // Loads terms and conditions from a string resource
    private fun getTermsAndConditions(): Spanned {
        return stringUtils.getHtml(resources.getString(R.string.updated_terms_terms_title))
    }

    // Hides the Pocketmags marketing section and treats the terms as already scrolled through
    private fun hidePocketmagsMarketing() {
        hasScrolledToBottom = true
        enableButton()
        mView?.hidePmMarketing()
    }

    /**
     * In scroll mode the button is always enabled so the user can page down. Once at the bottom it
     * is enabled only while the terms checkbox is ticked. For example, reaching the bottom with
     * the checkbox unticked gives a disabled confirm button.
     */
    private fun enableButton() {
        if (!hasScrolledToBottom) {
            mView?.setButtonEnabled(true)
            mView?.setButtonText(R.string.updated_terms_button_more)

        } else {
            // At the bottom the button confirms the choices,
            // and is only enabled once the terms are accepted
            mView?.setButtonText(if (gdpr.showPocketmagsMarketing())
                                        R.string.updated_terms_button_confirm_preferences
                                    else
                                        R.string.updated_terms_button_confirm)

            // The label above depends only on showPocketmagsMarketing(). When the debug flag alone
            // shows the section, the plain confirm label is used.
            mView?.setButtonEnabled(mView?.isTermsChecked!!)
        }

    }

    /**
     * Ticking or unticking only matters once the bottom is reached, where it toggles the confirm
     * button. In scroll mode the button stays enabled either way.
     */
    fun onTermsCheckboxChanged() = enableButton()

    /**
     * Implemented by UpdatedTermsActivity. The two properties read the checkbox states at the
     * moment the presenter submits or updates the button.
     */
    interface View: BaseView {
        val isTermsChecked: Boolean
        val isMarketingChecked: Boolean

        fun scrollDown()
        fun setButtonEnabled(enabled: Boolean)
        fun setButtonText(text: Int)
        fun setTerms(spanned: Spanned?)
        fun setPrivacyPolicy(html: Spanned?)
        fun setTermsCheckbox(text: String?)
        fun hidePmMarketing()
        fun setMarketingDescription(spanned: Spanned?)
        fun setMarketingCheckboxText(spanned: Spanned?)
        fun startPublisherMarketingActivity(gdpr: Gdpr)
    }
}

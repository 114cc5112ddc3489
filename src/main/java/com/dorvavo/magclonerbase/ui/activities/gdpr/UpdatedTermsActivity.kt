/*
 * Shows the updated terms screen and relays every user action to UpdatedTermsPresenter, which
 * decides what the screen shows through the View methods implemented here. onCreate attaches the
 * presenter, hands it the Gdpr from the intent and then starts it, in that order, because start
 * reads both the view and the Gdpr. Scroll position reaches the presenter from
 * onWindowFocusChanged and the scroll view's end listener. The checkbox and button forward their
 * events, and the presenter answers by enabling or relabelling the button, scrolling or finishing.
 */
package com.dorvavo.magclonerbase.ui.activities.gdpr

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spanned
import android.text.method.LinkMovementMethod
import butterknife.ButterKnife
import com.dorvavo.base.application.BaseApplication
import com.dorvavo.base.di.modules.ActivityModule
import com.dorvavo.base.ui.BaseActivity
import com.dorvavo.magclonerbase.R
import com.dorvavo.magclonerbase.ui.shared.logout.LogoutPresenter
import com.dorvavo.magclonerbase.views.EndDetectingScrollView
import com.dorvavo.magclonerreader.datamodel.Gdpr
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_updated_terms.*

class UpdatedTermsActivity : BaseActivity(), UpdatedTermsPresenter.View, LogoutPresenter.View {

    // Filled in by onInject through the activity-scoped component.
    @Inject
    lateinit var presenter: UpdatedTermsPresenter

    companion object {
        /**
         * Builds the launch intent with the Gdpr as an extra under "gdpr". onCreate reads it back
         * with !!, so starting this screen without that extra throws.
         */
        fun getIntent(context: Context, gdpr: Gdpr): Intent {
            val intent = Intent(context, UpdatedTermsActivity::class.java)
            intent.putExtra("gdpr", gdpr)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_updated_terms)
        ButterKnife.bind(this)
        initUi()

        mToolbar?.setTitle(R.string.updated_terms_activity_label)
        presenter.attachView(this)
        presenter.gdpr = intent.getParcelableExtra<Gdpr>("gdpr")!!
        presenter.start()

        // Any change of the terms checkbox, on or off, makes the presenter re-evaluate the
        // button's state and label.
        updated_terms_terms_checkbox.setOnCheckedChangeListener { _, _ -> presenter.onTermsCheckboxChanged() }
        updated_terms_button.setOnClickListener { presenter.onButtonPress() }

    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // canScrollVertically(1) is false when no further downward scroll is possible, so content
        // shorter than the view counts as already read. Otherwise the button is first put into
        // scroll mode, and the end listener reports the bottom later.
        if (!updated_terms_scrollview.canScrollVertically(1)) {
            // We're already at the bottom of the scroll view so we should let the presenter know
            presenter.onScrollToBottom()
        } else {
            presenter.notAtBottom()
            updated_terms_scrollview.setScrollEndingListener(object : EndDetectingScrollView.ScrollEndingListener {
                override fun onScrolledToEnd() {
                    presenter.onScrollToBottom()
                }
            })
        }
    }

    override fun setTerms(spanned: Spanned?) {
        updated_terms_terms_title.text = spanned
        updated_terms_terms_title.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun setButtonEnabled(enabled: Boolean) {
        updated_terms_button.isEnabled = enabled
    }

    override fun setButtonText(text: Int) {
        updated_terms_button.setText(text)
    }

    override fun setTermsCheckbox(text: String?) {
        updated_terms_terms_checkbox.text = text
    }

    override fun startPublisherMarketingActivity(gdpr: Gdpr) {
        startActivity(PublisherMarketingActivity.getIntent(this, gdpr))
    }

    override fun scrollDown() {
        // Moves down by 80% of the visible height, so a 1000 px tall view scrolls 800 px and part
        // of the text already shown stays in view.
        updated_terms_scrollview.scrollBy(0, (updated_terms_scrollview.height * .8).toInt())
    }

    override fun setResultAndFinish(result: Int) {
        setResult(result)
        finish()
    }

    override val isTermsChecked: Boolean
        get() = updated_terms_terms_checkbox.isChecked

    override val isMarketingChecked: Boolean
        get() = updated_terms_marketing_checkbox.isChecked

    override fun setPrivacyPolicy(html: Spanned?) {
        updated_terms_textview_privacy.text = html
        updated_terms_textview_privacy.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun hidePmMarketing() {
        udpated_terms_pm_root.visibility = android.view.View.GONE
    }

    override fun setMarketingDescription(spanned: Spanned?) {
        updated_terms_marketing_description.text = spanned
    }

    override fun setMarketingCheckboxText(spanned: Spanned?) {
        updated_terms_marketing_checkbox.text = spanned
    }

    // Gets an activity-scoped component from the application's app component and injects the
    // presenter into this activity.
    override fun onInject() {
        (application as BaseApplication).appComponent.plusActivityComponent(ActivityModule(this)).inject(this)
    }

    override fun onBackPressed() { /* Back navigation is disabled on this screen */ }
}

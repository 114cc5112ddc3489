/*
 * Binds the publisher-marketing consent layout to its presenter. The Gdpr from the intent goes to
 * the presenter, which fills the description and checkbox text. When the button is pressed, the
 * presenter sends the checkbox state.
 */
package com.dorvavo.magclonerbase.ui.activities.gdpr

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spanned
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import com.dorvavo.base.application.BaseApplication
import com.dorvavo.base.di.modules.ActivityModule
import com.dorvavo.base.ui.BaseActivity
import com.dorvavo.magclonerbase.R
import com.dorvavo.magclonerreader.datamodel.Gdpr
import javax.inject.Inject

/** The consent screen for the title publisher's marketing, shown after the store's terms in branded apps. */
class PublisherMarketingActivity : BaseActivity(), PublisherMarketingPresenter.View {

    @Inject lateinit var presenter: PublisherMarketingPresenter

    override fun onInject() {
        (application as BaseApplication).appComponent.plusActivityComponent(ActivityModule(this)).inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_publisher_marketing)
        setTitle(R.string.publisher_marketing_title)
        // The view is attached and gdpr is set before start, because start reads gdpr and writes
        // into the view.
        presenter.attachView(this)
        // The intent must carry the Gdpr extra that getIntent puts in it.
        presenter.gdpr = intent.getParcelableExtra<Gdpr>(EXTRA_GDPR)!!
        presenter.start()
        findViewById<Button>(R.id.publisher_marketing_button).setOnClickListener { presenter.onButtonPress() }
    }

    override fun onDestroy() {
        // Detached before super, so request callbacks arriving after destruction find no view.
        presenter.detachView()
        super.onDestroy()
    }

    /**
     * Read from the checkbox on each access, so a press sends the state the checkbox has at that
     * moment.
     */
    override val isMarketingChecked: Boolean
        get() = findViewById<CheckBox>(R.id.publisher_marketing_checkbox).isChecked

    override fun setDescription(spanned: Spanned?) {
        findViewById<TextView>(R.id.publisher_marketing_description).text = spanned
    }

    override fun setCheckboxText(spanned: Spanned?) {
        findViewById<CheckBox>(R.id.publisher_marketing_checkbox).text = spanned
    }

    companion object {
        private const val EXTRA_GDPR = "gdpr"

        /**
         * Callers start the screen through this intent, so the extra key matches the one onCreate
         * reads.
         */
        fun getIntent(context: Context, gdpr: Gdpr): Intent {
            return Intent(context, PublisherMarketingActivity::class.java).putExtra(EXTRA_GDPR, gdpr)
        }
    }
}

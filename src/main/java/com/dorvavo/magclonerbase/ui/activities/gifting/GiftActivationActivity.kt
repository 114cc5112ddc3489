/*
 * Takes a code from the text field and checks that the user is signed in and the code is not
 * blank. It then posts the code to the vouchers endpoint and shows the server's message in the
 * status line. Success also sets the activity result.
 */
package com.dorvavo.magclonerbase.ui.activities.gifting

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.JsonObjectRequest
import com.dorvavo.base.application.BaseApplication
import com.dorvavo.base.di.modules.ActivityModule
import com.dorvavo.base.ui.BaseActivity
import com.dorvavo.magclonerbase.R
import com.dorvavo.magclonerbase.account.AccountData
import com.dorvavo.magclonerbase.account.LoginTools
import com.dorvavo.magclonerreader.utils.AppInfo
import javax.inject.Inject
import org.json.JSONObject

/** Redeems a gift code or voucher for the signed-in user through the store server. */
class GiftActivationActivity : BaseActivity() {

    @Inject lateinit var requestQueue: RequestQueue
    @Inject lateinit var accountData: AccountData
    @Inject lateinit var appInfo: AppInfo

    override fun onInject() {
        (application as BaseApplication).appComponent.plusActivityComponent(ActivityModule(this)).inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gift_activation)
        setTitle(R.string.gift_activation_title)
        val code = findViewById<EditText>(R.id.gift_activation_code)
        val status = findViewById<TextView>(R.id.gift_activation_status)
        findViewById<Button>(R.id.gift_activation_button).setOnClickListener {
            val userGuid = accountData.userDetails.userGuid
            // Anonymous users, or those without a guid, are sent to login and no request is made.
            if (accountData.isUserAnon || userGuid == null) {
                LoginTools.showLoginPm(this)
                return@setOnClickListener
            }
            val text = code.text.toString().trim()
            // A code that is blank after trimming marks the field with an error instead of calling
            // the server.
            if (text.isEmpty()) {
                code.error = getString(R.string.gift_activation_enter_code)
                return@setOnClickListener
            }
            redeem(userGuid, text, status)
        }
    }

    private fun redeem(userGuid: String, code: String, status: TextView) {
        showLoadingDialog(R.string.gift_activation_redeeming)
        // The user guid replaces the placeholder, e.g. "abc" gives the path api/users/abc/vouchers
        // after the base URL.
        val url = appInfo.getBaseUrl() + VOUCHER_PATH.replace("{userGuid}", userGuid)
        requestQueue.add(JsonObjectRequest(Request.Method.POST, url, JSONObject().put("code", code), { response ->
            hideLoadingDialog()
            // A missing or false success flag counts as failure. Either way the server's message
            // is shown when the answer has one, else a local string.
            if (response.optBoolean("success")) {
                setResult(RESULT_REDEEMED)
                status.text = response.optString("message", getString(R.string.gift_activation_done))
            } else {
                status.text = response.optString("message", getString(R.string.gift_activation_failed))
            }
        }, {
            // Volley errors, including error HTTP statuses, show only the generic failure text.
            hideLoadingDialog()
            status.setText(R.string.gift_activation_failed)
        }))
    }

    companion object {
        /** POST, body {"code": "…"}; answer {"success": Boolean, "message": String}. */
        const val VOUCHER_PATH = "api/users/{userGuid}/vouchers"
        /**
         * Also used by HomeBaseActivity.showVoucher; 3009 has no bits above 16, so there the
         * result is passed on to the shown page.
         */
        const val REQUEST_GIFT = 3009
        /** Read by the title page as "reload". */
        const val RESULT_REDEEMED = 3003

        @JvmStatic
        fun show(fragment: Fragment) {
            // A fragment with no context starts nothing; otherwise the result returns to that
            // fragment.
            val context = fragment.context ?: return
            fragment.startActivityForResult(Intent(context, GiftActivationActivity::class.java), REQUEST_GIFT)
        }
    }
}

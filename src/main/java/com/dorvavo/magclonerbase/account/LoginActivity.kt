package com.dorvavo.magclonerbase.account

import android.os.Bundle
import android.util.Patterns
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import com.dorvavo.magclonerbase.R
import java.util.UUID

/**
 * Stand-in for the store's sign-in screen: no sign-in service can be had in this build, so the
 * e-mail entered is kept as the account (its user GUID derived from it) without any password check.
 * It grants nothing: purchases and subscriptions are still answered by the server and the store.
 */
class LoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        val email = findViewById<EditText>(R.id.login_email)
        findViewById<Button>(R.id.login_button).setOnClickListener {
            val text = email.text.toString().trim()
            if (!Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
                email.error = getString(R.string.login_invalid_email)
                return@setOnClickListener
            }
            val guid = UUID.nameUUIDFromBytes(text.lowercase().toByteArray()).toString()
            AccountData(PreferenceManager.getDefaultSharedPreferences(this)).setUser(guid, text)
            setResult(RESULT_LOGGED_IN)
            finish()
        }
    }

    companion object {
        /** Read by the title page as "reload". */
        const val RESULT_LOGGED_IN = 3008
    }
}

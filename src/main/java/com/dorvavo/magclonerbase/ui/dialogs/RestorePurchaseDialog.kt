/*
 * Offers restore actions as a list dialog. Restoring store purchases is always offered, and
 * print-subscriber login only when newInstance was given a true print-subscription flag. A choice
 * is forwarded to the hosting HomeBaseActivity or to the TitlePageFragment in its content frame.
 * If the expected host is absent, the tap only closes the dialog.
 */
package com.dorvavo.magclonerbase.ui.dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.dorvavo.magclonerbase.R
import com.dorvavo.magclonerbase.ui.activities.home.base.HomeBaseActivity
import com.dorvavo.magclonerbase.ui.fragments.titlepage.TitlePageFragment
import com.dorvavo.magclonerreader.datamodel.v5.GetPrintSubs

/** Offers to restore store purchases and, where the title has a print subscription, print-subscriber access. */
class RestorePurchaseDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Read from the arguments so the choice survives the fragment being recreated; missing
        // arguments count as no print subscription.
        val hasPrint = arguments?.getBoolean(ARG_HAS_PRINT) ?: false
        val items = if (hasPrint) arrayOf(getString(R.string.restore_store_purchases), getString(R.string.restore_print_subscription))
                    else arrayOf(getString(R.string.restore_store_purchases))
        return AlertDialog.Builder(requireContext())
                .setTitle(R.string.restore_title)
                .setItems(items) { _, which ->
                    val host = activity
                    // Index 1 exists only when hasPrint is true, so these branches must match the
                    // order of the items array.
                    when (which) {
                        0 -> (host as? HomeBaseActivity)?.restorePurchases()
                        // Looks up whatever fragment sits in content_frame; if it is not a
                        // TitlePageFragment, nothing happens.
                        1 -> (host?.supportFragmentManager?.findFragmentById(R.id.content_frame) as? TitlePageFragment)?.showApiLogin()
                    }
                }
                .setNegativeButton(R.string.cancel, null)
                .create()
    }

    companion object {
        private const val ARG_HAS_PRINT = "hasprintsubscription"

        @JvmStatic
        fun newInstance(printSubs: GetPrintSubs.PrintSubsData?): RestorePurchaseDialog {
            return RestorePurchaseDialog().apply {
                // A null data object or a false flag both store false.
                arguments = Bundle().apply { putBoolean(ARG_HAS_PRINT, printSubs?.HasPrintSubscription == true) }
            }
        }
    }
}

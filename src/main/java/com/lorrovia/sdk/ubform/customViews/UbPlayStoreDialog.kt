/*
 * Asks the user whether to open the Play Store for an app, as a DialogFragment. showDialog packs
 * the app name, intent, form type and feedback result into the arguments bundle. onCreateDialog
 * reads them back with fallbacks and builds a non-cancelable AlertDialog. Either button sends the
 * close-form broadcast with the stored form type and result. Only the positive button then starts
 * the stored intent.
 */
package com.lorrovia.sdk.ubform.customViews

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.lorrovia.sdk.ubform.R
import com.lorrovia.sdk.ubform.sdk.entity.FeedbackResult
import com.lorrovia.sdk.ubform.sdk.form.FormType
import com.lorrovia.sdk.ubform.utils.ext.sendCloseFormBroadcast

internal class UbPlayStoreDialog : DialogFragment() {

    /**
     * These fields are assigned only in onCreateDialog; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var appName: String
    private lateinit var playStoreIntent: Intent
    private lateinit var formType: FormType
    private lateinit var feedbackResult: FeedbackResult

    private fun createPlayStoreAlertDialog(context: Context): Dialog {
        // The title is the title string, a space and the app name. Button labels are upper-cased
        // using the default locale.
        val alertDialog = AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.ub_dialog_playStore_title) + " " + appName)
                .setMessage(context.getString(R.string.ub_dialog_playStore_message))
                .setPositiveButton(context.getString(R.string.ub_dialog_playStore_positive).toUpperCase()) { _, _ ->
                    context.sendCloseFormBroadcast(formType, feedbackResult)
                    // The close broadcast goes out before the Play Store intent starts, so the
                    // form closes on both paths.
                    context.startActivity(playStoreIntent)
                }
                .setNegativeButton(context.getString(R.string.ub_dialog_playStore_negative).toUpperCase()) { _, _ ->
                    context.sendCloseFormBroadcast(formType, feedbackResult)
                }
                .create()
        // Setting this on the fragment blocks dismissal by back press or outside touch. The user
        // must pick a button, and each button sends the broadcast.
        isCancelable = false
        return alertDialog
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Missing arguments fall back to an empty name, an empty Intent, passive feedback and
        // FeedbackResult(-1, -1, false).
        appName = arguments?.getString(ARG_KEY_APP_NAME) ?: ""
        playStoreIntent = arguments?.getParcelable(ARG_KEY_INTENT) ?: Intent()
        formType = arguments?.getParcelable(ARG_KEY_FORM_TYPE) ?: FormType.PASSIVE_FEEDBACK
        feedbackResult = arguments?.getParcelable(ARG_KEY_FEEDBACK_RESULT) ?: FeedbackResult(-1, -1, false)
        return createPlayStoreAlertDialog(requireContext())
    }

    companion object {
        private const val ARG_KEY_APP_NAME = "appName"
        private const val ARG_KEY_INTENT = "intent"
        private const val ARG_KEY_FORM_TYPE = "form type"
        private const val ARG_KEY_FEEDBACK_RESULT = "feedback result"
        private const val LORROVIA_PLAYSTORE_DIALOG = "LORROVIA_PLAYSTORE_DIALOG"

        /**
         * Shows an AlertDialog offering to open the Play Store for the given app
         * @param fragmentManager
         * @param appName
         * @param playStoreIntent
         * @param formType
         * @param feedbackResult
         */
        fun showDialog(fragmentManager: FragmentManager, appName: String, playStoreIntent: Intent, formType: FormType, feedbackResult: FeedbackResult) {
            // Values travel in arguments rather than constructor parameters because the framework
            // recreates fragments through the no-argument constructor and restores their
            // arguments.
            val dialog = UbPlayStoreDialog()
            val bundle = Bundle()
            bundle.putString(ARG_KEY_APP_NAME, appName)
            bundle.putParcelable(ARG_KEY_INTENT, playStoreIntent)
            bundle.putParcelable(ARG_KEY_FORM_TYPE, formType)
            bundle.putParcelable(ARG_KEY_FEEDBACK_RESULT, feedbackResult)
            dialog.arguments = bundle
            // The tag identifies this dialog within the fragment manager.
            dialog.show(fragmentManager, LORROVIA_PLAYSTORE_DIALOG)
        }
    }
}

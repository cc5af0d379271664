/*
 * Checks the dialog that UbPlayStoreDialog.showDialog puts up: its texts, that Back leaves it
 * open, and what each button broadcasts and starts. show() calls showDialog through the activity's
 * fragment manager, idles the main looper so the queued work runs, and takes the newest dialog
 * Robolectric recorded. click() presses a button and idles again so the broadcast and any activity
 * start have landed before the asserts. The form type decides which close action and extra key are
 * expected: CAMPAIGN expects closeCampaign with feedbackResultCampaign, and PASSIVE_FEEDBACK
 * expects closeForm with feedbackResult.
 */
package com.lorrovia.sdk.ubform.customViews

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.lorrovia.sdk.ubform.example.HostActivity
import com.lorrovia.sdk.ubform.sdk.entity.FeedbackResult
import com.lorrovia.sdk.ubform.sdk.form.FormType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class UbPlayStoreDialogTest {
    /**
     * JUnit builds a new test instance for every test method, so each test gets its own created,
     * started and resumed activity whose fragment manager can show the dialog.
     */
    private val controller = Robolectric.buildActivity(HostActivity::class.java).setup()
    private val playStore = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=notes"))
    /**
     * Compared with equals against the broadcast's parcelable extra, so the dialog must pass on a
     * result equal to this one.
     */
    private val result = FeedbackResult(4, -1, true)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun show(formType: FormType): AlertDialog {
        UbPlayStoreDialog.showDialog(controller.get().supportFragmentManager, "Notes", playStore, formType, result)
        idle()
        // getLatestDialog returns the most recently shown dialog; the cast fails if that is not an
        // AlertDialog.
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun click(dialog: AlertDialog, button: Int) {
        dialog.getButton(button).performClick()
        idle()
    }

    private fun lastBroadcast() = shadowOf(controller.get().application).broadcastIntents.last()

    @Test
    fun positiveButtonClosesTheCampaignAndOpensThePlayStore() {
        val dialog = show(FormType.CAMPAIGN)
        assertEquals("Thank you for using Notes", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        assertEquals("Would you like to rate the app in the Play Store?", dialog.findViewById<TextView>(android.R.id.message)!!.text)
        assertEquals("NOT NOW", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).text)
        // Back is pressed and the dialog is then expected to still be showing, so Back must not
        // dismiss it.
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)

        click(dialog, AlertDialog.BUTTON_POSITIVE)
        assertEquals("com.lorrovia.closeCampaign", lastBroadcast().action)
        assertEquals(result, lastBroadcast().getParcelableExtra("feedbackResultCampaign"))
        // nextStartedActivity removes the intent it returns, so the market intent must be the only
        // start waiting here.
        assertEquals(playStore, shadowOf(controller.get()).nextStartedActivity)

        show(FormType.CAMPAIGN)
        // recreate destroys and rebuilds the activity. The title that follows must still name
        // Notes, so the dialog has to come back from saved state with its app name and not only
        // through a showDialog call.
        controller.recreate()
        idle()
        val recreated = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Thank you for using Notes", recreated.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
    }

    @Test
    fun negativeButtonAndThePassiveForm() {
        click(show(FormType.PASSIVE_FEEDBACK), AlertDialog.BUTTON_NEGATIVE)
        assertEquals("com.lorrovia.closeForm", lastBroadcast().action)
        assertEquals(result, lastBroadcast().getParcelableExtra("feedbackResult"))
        // The negative button sends the close broadcast but must start nothing.
        assertNull(shadowOf(controller.get()).nextStartedActivity)
    }
}

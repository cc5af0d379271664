package com.lorrovia.sdk.ubform.sdk.form

import android.content.Intent

import com.lorrovia.sdk.ubform.sdk.entity.FeedbackResult

/**
 * An Intent Closer Factory. Returns a proper closing intent according to the form type.
 */
internal abstract class IntentCloserFactory {

    companion object {

        /**
         * @param formType the form type.
         * @param result the result to be filled in the intent.
         * @return the [Intent] to close the form.
         */
        fun createIntent(formType: FormType, result: FeedbackResult?): Intent = when (formType) {
            // Each form type uses its own action and extra key, and receivers must match both. The
            // result may be null and is passed on as it is.
            FormType.PASSIVE_FEEDBACK -> Intent("com.lorrovia.closeForm").putExtra("feedbackResult", result)
            FormType.CAMPAIGN -> Intent("com.lorrovia.closeCampaign").putExtra("feedbackResultCampaign", result)
        }
    }
}

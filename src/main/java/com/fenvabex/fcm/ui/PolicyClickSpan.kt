package com.fenvabex.fcm.ui

import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.fenvabex.fcm.utils.FcmUtils

/**
 * The policy link of the real-name form: opens the policy page in the browser.
 */
class PolicyClickSpan(private val textView: TextView) : ClickableSpan() {
    override fun onClick(widget: View) {
        FcmUtils.openUrlBySystemBrowser(textView.context, POLICY_URL)
    }

    companion object {
        const val POLICY_URL = "https://www.nppa.gov.cn/"
    }
}

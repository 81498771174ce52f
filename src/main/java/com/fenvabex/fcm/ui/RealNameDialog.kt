/*
 * Collects a real name and an ID number, sends them with the user's uid through
 * FcmRepository.realName, and turns the answer into AuthFcmSystem updates or toast messages. The
 * user must be attached with setUser before the fragment is created, because onCreate reads it
 * back from the arguments. Two text watchers keep a validity flag per field, and submit is enabled
 * only while both flags are true. During a request the inputs are locked and the loading view is
 * shown. The callback unlocks them before it branches on the result code.
 */
package com.fenvabex.fcm.ui

import android.app.DialogFragment
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.fenvabex.account.R
import com.fenvabex.fcm.AuthFcmSystem
import com.fenvabex.fcm.data.FcmRepository
import com.fenvabex.fcm.data.model.User
import com.fenvabex.fcm.utils.FcmUtils

internal class RealNameDialog : BaseAuthDialog() {

    companion object {
        /**
         * Returns a dialog with no user; chain setUser before showing it.
         */
        fun newInstance() = RealNameDialog()
    }

    /**
     * Filled only in onCreate; if no "user" argument was set it stays uninitialized and the uid
     * read in realName throws.
     */
    private lateinit var user: User

    /**
     * Returns this so it can be chained after newInstance; the key "user" must match the one
     * onCreate reads back.
     */
    fun setUser(user: User): RealNameDialog {
        setArguments("user", user)
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.arguments?.let {
            user = it.getSerializable("user") as User
        }
    }

    override fun onStart() {
        super.onStart()
        // Installed in onStart because the dialog exists by then. Only ACTION_UP is handled, so
        // one back press opens the confirmation once rather than on both down and up. Returning
        // true consumes the key, so back does not cancel this dialog directly.
        dialog.setOnKeyListener { _, keyCode, event ->
            return@setOnKeyListener if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                showExitConfirmationDialog()
                true
            } else {
                false
            }
        }
    }

    private fun showExitConfirmationDialog() {
        // The positive button gets no listener here. Only the negative button closes this dialog
        // and reports action 2000 to AuthFcmSystem.
        CustomDialog.newInstance()
            .setContent(R.string.fcm_exit_confirmation_content)
            .setPositiveButton(R.string.fcm_exit_confirmation_pos)
            .setNegativeButton(R.string.fcm_exit_confirmation_neg, object : CustomDialog.OnButtonClickListener {
                override fun onClick(dialogFragment: DialogFragment, view: View) {
                    this@RealNameDialog.dismiss()
                    AuthFcmSystem.onAction(2000)
                }
            })
            .show(this.activity)
    }

    /**
     * Each watcher sets one flag and recomputes the enabled state from both.
     */
    private var isIdNumValid = false
    /**
     * Both flags start false, so editing one field can enable submit only after the other field
     * has also passed its check.
     */
    private var isNameValid = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment attaches the returned view itself.
        val view = inflater.inflate(R.layout.layout_auth_dialog, container, false)
        val et_num = view.findViewById<EditText>(R.id.et_num)
        val et_name = view.findViewById<EditText>(R.id.et_name)
        val tv_submit = view.findViewById<TextView>(R.id.tv_submit)
        val loading = view.findViewById<View>(R.id.loading)
        val tv_policy_content = view.findViewById<TextView>(R.id.tv_policy_content)
        // Without this movement method, a click span in the text does not receive taps.
        tv_policy_content.movementMethod = LinkMovementMethod.getInstance()
        val spannableInfo = SpannableString.valueOf(tv_policy_content.text)
        // The span covers characters 2 through 20, since the end index is exclusive. The range is
        // tied to the wording of the layout's text, and setSpan throws if that text is shorter
        // than 21 characters.
        spannableInfo.setSpan(PolicyClickSpan(tv_policy_content), 2, 21, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        tv_policy_content.text = spannableInfo
        et_num.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                isIdNumValid = FcmUtils.checkIdNum(s)
                // Recomputed from both flags on every keystroke. For example, a valid ID number
                // with an empty name gives false, and the text color follows the enabled state.
                tv_submit.isEnabled = isIdNumValid && isNameValid
                tv_submit.setTextColor(view.context.resources.getColor(if (tv_submit.isEnabled) R.color.fcm_submit_text_enable else R.color.fcm_white))
            }
        })
        et_name.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                isNameValid = FcmUtils.checkName(s)
                tv_submit.isEnabled = isIdNumValid && isNameValid
                tv_submit.setTextColor(view.context.resources.getColor(if (tv_submit.isEnabled) R.color.fcm_submit_text_enable else R.color.fcm_white))
            }
        })
        // The views are passed in because they are locals of onCreateView, not fields.
        tv_submit.setOnClickListener { realName(tv_submit, et_name, et_num, loading) }
        return view
    }

    /**
     * Reads both fields once, then shows the loading view and disables the inputs and submit so
     * the request cannot be sent twice while it is pending.
     */
    private fun realName(tv_submit: TextView, et_name: EditText, et_num: EditText, loading: View) {
        val name = et_name.text.toString()
        val num = et_num.text.toString()
        with (loading) {
            visibility = View.VISIBLE
        }
        et_num.isEnabled = false
        et_name.isEnabled = false
        tv_submit.isEnabled = false
        with (FcmRepository) {
            realName(user.uid, name, num, object: FcmRepository.ApiCallback {
                override fun onResult(code: Int, result: Any?) {
                    // Inputs are unlocked on every result, before the branch, so a failed attempt
                    // leaves them editable for a retry.
                    et_num.isEnabled = true
                    et_name.isEnabled = true
                    tv_submit.isEnabled = true
                    with(loading) {
                        visibility = View.INVISIBLE
                    }
                    // On success result is a String passed to updateUser. A service answer
                    // branches on result. Any other code only re-enables the inputs, with no
                    // message.
                    when (code) {
                        FcmRepository.CODE_SUCCESS -> {
                            with(AuthFcmSystem) {
                                // On this path, result is cast to String and must be one. The user
                                // is updated before action 2100 is reported and before the dialog
                                // is dismissed.
                                updateUser(name, num, result as String)
                                onAction(2100)
                            }
                            this@RealNameDialog.dismiss()
                        }

                        FcmRepository.CODE_REQUEST_FAILED -> {
                            // The application context is used for the toast, so it does not depend
                            // on this dialog's window.
                            Toast.makeText(this@RealNameDialog.activity.applicationContext, R.string.fcm_auth_failed5, Toast.LENGTH_SHORT).show()
                        }

                        FcmRepository.CODE_SERVICE -> {
                            // result is compared with Int values. A value of 1 is handled like
                            // success, but updateUser gets an empty string and true. The values 2,
                            // 2001 and 2002 each show their own message, and any other value shows
                            // fcm_auth_failed4.
                            if (result == 1) {
                                with(AuthFcmSystem) {
                                    updateUser(name, num, "", true)
                                    onAction(2101)
                                }
                                this@RealNameDialog.dismiss()
                            } else if (result == 2) {
                                Toast.makeText(this@RealNameDialog.activity.applicationContext, R.string.fcm_auth_failed1, Toast.LENGTH_SHORT).show()
                            } else if (result == 2001) {
                                Toast.makeText(this@RealNameDialog.activity.applicationContext, R.string.fcm_auth_failed2, Toast.LENGTH_SHORT).show()
                            } else if (result == 2002) {
                                Toast.makeText(this@RealNameDialog.activity.applicationContext, R.string.fcm_auth_failed3, Toast.LENGTH_SHORT).show()
                            } else {
                                Toast.makeText(this@RealNameDialog.activity.applicationContext, R.string.fcm_auth_failed4, Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                }
            })
        }
    }
}

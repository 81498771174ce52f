/*
 * Builds a frameless, non-cancelable message dialog whose text comes from string resource ids,
 * which chained setters store as Int arguments and onCreateView renders. Title, content, negative
 * button and countdown are optional and are skipped when their value is zero, but a positive
 * button is required. Each button click dismisses the dialog before calling its listener. An
 * optional CountDownTimer refreshes a label every second and calls a finish listener, and it is
 * cancelled in onDestroy. The listeners are kept in fields, not in the arguments Bundle.
 */
package com.fenvabex.fcm.ui

import android.app.Activity
import android.app.DialogFragment
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.fenvabex.account.R

internal class CustomDialog : DialogFragment() {

    private var onPositiveButtonClickListener: OnButtonClickListener? = null
    private var onNegativeButtonClickListener: OnButtonClickListener? = null
    private var onCountdownFinishListener: OnCountdownFinishListener? = null
    private var timer: CountDownTimer? = null

    fun setTitle(@StringRes resId: Int): CustomDialog {
        setArguments("title", resId)
        return this
    }

    fun setContent(@StringRes resId: Int): CustomDialog {
        setArguments("content", resId)
        return this
    }

    /**
     * The listener may be null, in which case a click only dismisses the dialog.
     */
    fun setPositiveButton(@StringRes resId: Int, onButtonClickListener: OnButtonClickListener? = null): CustomDialog {
        onPositiveButtonClickListener = onButtonClickListener
        setArguments("positiveTxt", resId)
        return this
    }

    fun setNegativeButton(@StringRes resId: Int, onButtonClickListener: OnButtonClickListener? = null): CustomDialog {
        onNegativeButtonClickListener = onButtonClickListener
        setArguments("negativeTxt", resId)
        return this
    }

    /**
     * The length is given in whole seconds, and zero hides the countdown label.
     */
    fun setCountDown(countDownSeconds: Int, onCountdownFinishListener: OnCountdownFinishListener?): CustomDialog {
        this.onCountdownFinishListener = onCountdownFinishListener
        setArguments("countDown", countDownSeconds)
        return this
    }

    fun show(activity: Activity) {
        show(activity.fragmentManager, "CustomDialog")
    }

    /**
     * Every value is kept as an Int, so a key that was never set reads back as zero, which
     * onCreateView treats as "not configured".
     */
    private fun setArguments(key: String, value: Int) {
        if (arguments == null) {
            arguments = Bundle()
        }
        arguments.putInt(key, value)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.Theme_Fcm_Dialog)
        this.isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_custom, container, false)
        // Without arguments nothing was configured, so the dialog dismisses itself and returns the
        // bare inflated layout.
        if (arguments == null) {
            this.dismiss()
            return view
        }
        val title = arguments.getInt("title")
        if (title != 0) {
            view.findViewById<TextView>(R.id.tv_title).setText(title)
        }
        val content = arguments.getInt("content")
        if (content != 0) {
            view.findViewById<TextView>(R.id.tv_content).setText(content)
        }
        if (arguments.getInt("positiveTxt") != 0) {
            val tvPositive = view.findViewById<TextView>(R.id.bt_submit)
            tvPositive.setText(arguments.getInt("positiveTxt"))
            // With no negative button, the positive button's left and start margins are set to
            // zero.
            if (arguments.getInt("negativeTxt") == 0) {
                val lp = tvPositive.layoutParams as ConstraintLayout.LayoutParams
                lp.leftMargin = 0
                lp.marginStart = 0
                tvPositive.layoutParams = lp
            }
            // Dismisses first, then passes this fragment and the clicked view to the listener.
            tvPositive.setOnClickListener {
                this.dismiss()
                onPositiveButtonClickListener?.onClick(this, it)
            }

            val tvNegative = view.findViewById<TextView>(R.id.tv_exit)
            tvNegative.visibility = if (arguments.getInt("negativeTxt") == 0) View.GONE else {
                tvNegative.setText(arguments.getInt("negativeTxt"))
                View.VISIBLE
            }
            tvNegative.setOnClickListener {
                this.dismiss()
                onNegativeButtonClickListener?.onClick(this, it)
            }
        } else {
            // Reached when positiveTxt was never set or was set to zero.
            throw IllegalArgumentException("You must set up the positive button.")
        }
        val tvCountdown = view.findViewById<TextView>(R.id.tv_countdown)
        val countDown = arguments.getInt("countDown")
        if (countDown == 0) {
            tvCountdown.visibility = View.GONE
        } else {
            // Shows the full starting value before the first tick arrives.
            tvCountdown.text = this.getString(R.string.button_exit_count_down, countDown)
            showCountdownView(tvCountdown, countDown)
            tvCountdown.visibility = View.VISIBLE
        }
        return view
    }

    private fun showCountdownView(tvCountdown: TextView, countDown: Int) {
        // The total is converted to milliseconds and ticks come once a second, so a value of 5
        // gives a 5000 ms timer.
        timer = object : CountDownTimer(countDown * 1000L, 1000) {
            // For example, 4980 ms left gives 4.98 + 0.5 = 5.48, which truncates to 5, while 4400
            // ms gives 4.9 and shows 4.
            override fun onTick(millisUntilFinished: Long) {
                // Round to the nearest whole second
                tvCountdown.text =
                    getString(R.string.button_exit_count_down, (millisUntilFinished / 1000.0 + 0.5).toInt())
            }

            // The dialog is not dismissed here; the listener receives the fragment and decides
            // what happens.
            override fun onFinish() {
                onCountdownFinishListener?.onFinish(this@CustomDialog)
            }
        }
        timer?.start()
    }

    override fun onStart() {
        super.onStart()
        hideNavigation(dialog.window)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the timer so that its callbacks no longer run once the fragment is destroyed.
        timer?.cancel()
    }

    private fun hideNavigation(window: Window?) {
        window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    }

    /**
     * Declared as a fun interface so that callers can pass Kotlin lambdas.
     */
    internal fun interface OnButtonClickListener {
        fun onClick(dialogFragment: DialogFragment, view: View)
    }

    internal fun interface OnCountdownFinishListener {
        fun onFinish(dialogFragment: DialogFragment)
    }

    companion object {
        fun newInstance(): CustomDialog {
            return CustomDialog()
        }
    }
}

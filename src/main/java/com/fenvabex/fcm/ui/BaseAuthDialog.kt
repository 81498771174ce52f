/*
 * Base for frameless, non-cancelable authentication dialogs that subclasses configure through a
 * typed argument setter and show on an Activity's fragment manager. In onActivityCreated the
 * dialog window is made not focusable. In onStart it is made focusable again, and the navigation
 * bar is hidden with sticky immersive flags.
 */
package com.fenvabex.fcm.ui

import android.app.Activity
import android.app.DialogFragment
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.fenvabex.account.R
import java.io.Serializable

internal open class BaseAuthDialog : DialogFragment() {

    fun show(activity: Activity) {
        // Uses the runtime class name as the fragment tag, so each subclass is shown under its own
        // tag.
        show(activity.fragmentManager, javaClass.simpleName)
    }

    /**
     * Creates the arguments Bundle on first use. It stores the value with the Bundle method that
     * matches its runtime type, checking Long, Boolean and String before the general Serializable
     * case. Values of any other type are not stored.
     */
    protected fun setArguments(key: String, value: Any) {
        if (arguments == null) {
            arguments = Bundle()
        }
        when (value) {
            is Long -> {
                arguments.putLong(key, value)
            }
            is Boolean -> {
                arguments.putBoolean(key, value)
            }
            is String -> {
                arguments.putString(key, value)
            }
            is Serializable -> {
                arguments.putSerializable(key, value)
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.Theme_Fcm_Dialog)
        // Neither the back key nor a touch outside the dialog dismisses it.
        this.isCancelable = false
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }

    override fun onStart() {
        super.onStart()
        dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        hideNavigation(dialog.window)
    }

    private fun hideNavigation(window: Window?) {
        window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    }
}

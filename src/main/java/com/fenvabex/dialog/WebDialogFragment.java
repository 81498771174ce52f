/*
 * Shows a web page in a dialog: show stores the title and address in the fragment's arguments, and
 * onCreateDialog reads them back to build an AlertDialog around a WebView with JavaScript on.
 * Keeping them in arguments lets the framework rebuild the dialog with the same page when it
 * recreates the fragment.
 */
package com.fenvabex.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A web page inside the game: a dialog with a title, a WebView on the url and a close button.
 */
public class WebDialogFragment extends DialogFragment {
    private static final String KEY_TITLE = "title";
    private static final String KEY_URL = "url";

    public static void show(FragmentManager fragmentManager, String title, String url) {
        WebDialogFragment fragment = new WebDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putString(KEY_URL, url);
        fragment.setArguments(args);
        fragment.show(fragmentManager, "WebDialogFragment");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a WebViewClient keeps followed links loading in this view instead of handing
        // them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getArguments().getString(KEY_URL));
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString(KEY_TITLE))
                .setView(webView)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}

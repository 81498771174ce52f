package com.fenvabex.libpromo;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the promotion ad library, a service that promotes the maker's other games. A load
 * finishes on the main looper; a show opens a plain dialog whose tap is the click and whose
 * dismissal is the close, and the next promotion loads.
 */
public class PromoteInterstitialAd {
    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IPromoteAdListener listener;
    private boolean loaded;

    public PromoteInterstitialAd(Activity activity) {
        this.activity = activity;
    }

    public void setPromoteAdListener(IPromoteAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        handler.post(() -> loaded = true);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        Dialog dialog = new Dialog(activity);
        TextView view = new TextView(activity);
        view.setText("PROMOTION");
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0x00, 0x83, 0x8F));
        view.setGravity(Gravity.CENTER);
        view.setMinHeight(400);
        view.setOnClickListener(v -> {
            if (listener != null) listener.onClick();
        });
        dialog.setContentView(view);
        dialog.setOnDismissListener(d -> {
            if (listener != null) listener.onClose();
        });
        dialog.show();
        if (listener != null) listener.onShown();
        loadAd();
    }
}

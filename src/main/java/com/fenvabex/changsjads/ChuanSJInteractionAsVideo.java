package com.fenvabex.changsjads;

import android.app.Activity;

/**
 * A full-screen video interstitial held ready in the rewarded slot's place.
 */
public class ChuanSJInteractionAsVideo extends ChuanSJInteraction {
    public ChuanSJInteractionAsVideo(Activity activity, String codeId) {
        super(activity, codeId);
    }
}

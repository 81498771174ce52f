package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Unity engine's message receiver. The engine is not part of this SDK: this class
 * keeps and logs what the SDK sends, so GameUtils.isUnityGame() is true here.
 */
public class UnityPlayer {
    /** Every message received, as "gameObject.method:message". */
    public static final List<String> received = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnityPlayer", gameObject + "." + method + ": " + message);
        received.add(gameObject + "." + method + ":" + message);
    }
}

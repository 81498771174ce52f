package wj.utils;

import android.app.Activity;

import com.fenvabex.modules.ModuleProvider;
import com.fenvabex.utils.GameUtils;
import com.fenvabex.utils.LogUtils;
import com.unity3d.player.UnityPlayer;

/**
 * The bridge between the game engine and the SDK.
 */
public final class WJUtils {
    /** The engine's object and method that receive the SDK's messages. */
    private static final String GAME_OBJECT = "WJUtils";
    private static final String GAME_METHOD = "OnJavaMessage";

    /**
     * Hands a message to the game engine as "msgId|msg".
     */
    public static void sendMessageToCpp(int msgId, String msg) {
        if (GameUtils.isUnityGame()) {
            UnityPlayer.UnitySendMessage(GAME_OBJECT, GAME_METHOD, msgId + "|" + msg);
        } else {
            LogUtils.E("No game engine to receive message " + msgId);
        }
    }

    /**
     * Hands a message to the game engine only when it is Unity.
     */
    public static void sendMessageToCppOnlyUnity(int msgId, String msg) {
        if (GameUtils.isUnityGame()) {
            sendMessageToCpp(msgId, msg);
        }
    }

    /**
     * The engine's entry: the message goes to every module on the UI thread, and the first answer
     * of a module comes back (null when none answers).
     */
    public static String sendMessageToJava(final int msgId, final String msg) {
        Activity activity = ModuleProvider.get().getActivity();
        Runnable dispatch = () -> ModuleProvider.get().onReceiveCppMessage(msgId, msg);
        if (activity != null) {
            activity.runOnUiThread(dispatch);
        } else {
            dispatch.run();
        }
        return ModuleProvider.get().onReceiveCppMessageAndReturn(msgId, msg);
    }
}

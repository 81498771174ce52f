package com.fenvabex.libgametest;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for the connection to the separate QA test app. connect binds to that app's service
 * (action ACTION in package PACKAGE); once bound, transaction 1 answers two ints, the test ad id
 * flag and the ad id dialog flag, and the listener hears onConnected. When the app is absent or
 * does not answer, it hears onConnectFailed.
 */
public final class FenvabexGameTestServer {
    public static final String PACKAGE = "com.fenvabex.gametest";
    public static final String ACTION = "com.fenvabex.gametest.TEST_SERVER";
    static final int TRANSACTION_FLAGS = 1;

    private static ServiceConnection connection;
    private static boolean connected;
    private static boolean admobTestId;
    private static boolean adIdsDialog;

    public static void connect(Context context, final ServiceConnectionListener listener) {
        Intent intent = new Intent(ACTION).setPackage(PACKAGE);
        if (context.getPackageManager().resolveService(intent, 0) == null) {
            listener.onConnectFailed();
            return;
        }
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    if (service == null || !service.transact(TRANSACTION_FLAGS, data, reply, 0)) {
                        listener.onConnectFailed();
                        return;
                    }
                    reply.setDataPosition(0);
                    admobTestId = reply.readInt() == 1;
                    adIdsDialog = reply.readInt() == 1;
                    connected = true;
                    listener.onConnected();
                } catch (RemoteException e) {
                    listener.onConnectFailed();
                } finally {
                    data.recycle();
                    reply.recycle();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                connected = false;
            }
        };
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            connection = null;
            listener.onConnectFailed();
        }
    }

    public static boolean isConnected() {
        return connected;
    }

    public static boolean enableAdmobTestId() {
        return admobTestId;
    }

    public static boolean enableAdIdsDialog() {
        return adIdsDialog;
    }

    public static void disConnect(Context context) {
        if (connection != null) {
            context.unbindService(connection);
            connection = null;
        }
        connected = false;
        admobTestId = false;
        adIdsDialog = false;
    }
}

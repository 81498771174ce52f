package com.fenvabex.libgametest;

/** Stand-in for the QA test app connection's listener (see FenvabexGameTestServer). */
public interface ServiceConnectionListener {
    void onConnected();

    void onConnectFailed();
}

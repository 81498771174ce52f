package com.bun.miitmdid.interfaces;

/** Stand-in for the MSA OAID SDK's identifier supplier (see com.bun.miitmdid.core.MdidSdkHelper). */
public interface IdSupplier {
    boolean isSupported();

    String getOAID();
}

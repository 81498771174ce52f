package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.UUID;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 * Stand-in for the MSA OAID SDK, the device's OAID service. InitCert accepts a PEM X.509
 * certificate whose subject CN is the calling app's package, within its dates. InitSdk answers
 * 1008616 without an accepted certificate, else 1008610, and hands its listener, on the main
 * looper, the device's OAID: one random id kept for the device.
 */
public final class MdidSdkHelper {
    public static final int RESULT_OK = 1008610;
    public static final int RESULT_CERT_ERROR = 1008616;

    private static boolean certAccepted;

    public static boolean InitCert(Context context, String pem) {
        certAccepted = false;
        try {
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(pem.getBytes(StandardCharsets.UTF_8)));
            cert.checkValidity();
            for (Rdn rdn : new LdapName(cert.getSubjectX500Principal().getName()).getRdns()) {
                if ("CN".equalsIgnoreCase(rdn.getType()) && context.getPackageName().equals(rdn.getValue())) {
                    certAccepted = true;
                }
            }
        } catch (Exception e) {
            certAccepted = false;
        }
        return certAccepted;
    }

    public static int InitSdk(Context context, boolean logOn, final IIdentifierListener listener) {
        if (!certAccepted) {
            return RESULT_CERT_ERROR;
        }
        SharedPreferences sp = context.getSharedPreferences("msa_device_oaid", Context.MODE_PRIVATE);
        String stored = sp.getString("oaid", null);
        if (stored == null) {
            stored = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("oaid", stored).apply();
        }
        final String oaid = stored;
        new Handler(Looper.getMainLooper()).post(() -> listener.onSupport(new IdSupplier() {
            @Override
            public boolean isSupported() {
                return true;
            }

            @Override
            public String getOAID() {
                return oaid;
            }
        }));
        return RESULT_OK;
    }
}

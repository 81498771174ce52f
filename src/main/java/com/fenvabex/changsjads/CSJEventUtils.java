/*
 * Reports the revenue of one mediated ad impression in two ways: as a JSON message passed to the
 * native side through WJUtils.sendMessageToCpp, and as an AppsFlyer revenue event. Both carry the
 * same amount, formatted by getRevenueString, in CNY under the network name CSJ.
 */
package com.fenvabex.changsjads;

import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerAdNetworkEventType;
import com.appsflyer.AppsFlyerLib;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.fenvabex.utils.LogUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import wj.utils.WJUtils;

public class CSJEventUtils {

    /**
     * @param adFormat 广告格式，3 为激励视频，其余按插屏上报
     */
    public static void sendEvent(Context context, MediationAdEcpmInfo info, int adFormat){
        double ecpm = 0;
        // An empty eCPM string leaves the revenue at 0.
        if (!TextUtils.isEmpty(info.getEcpm())) {
            ecpm = Double.parseDouble(info.getEcpm());
        }
        JSONObject object = new JSONObject();
        try {
            object.put("adFormat", adFormat);
            // The eCPM is divided by 1000 impressions and then by 100; e.g. "1500" gives 0.015,
            // which is sent as "0.015".
            object.put("adRevenue", getRevenueString(ecpm / 1000f / 100f));
            object.put("adCurrency", "CNY");
            object.put("adNetwork", "CSJ");
            LogUtils.D("Rewarded adRevenue:" + object.toString());
            WJUtils.sendMessageToCpp(188, object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_adrev_ad_type",
                (adFormat == ChuanSJAdsVideoAd.AD_FORMAT_REWARDED ? AppsFlyerAdNetworkEventType.REWARDED : AppsFlyerAdNetworkEventType.INTERSTITIAL).toString());
        eventValue.put("af_currency","CNY");
        eventValue.put("af_revenue", getRevenueString(ecpm / 1000f / 100f));
        eventValue.put("af_adrev_network_name", "CSJ");
        AppsFlyerLib.getInstance().logEvent(context, "ua_e_adrevenue", eventValue);
        LogUtils.D(" Ad Revenue Send AF..");
    }

    /**
     * @return 最多保留六位小数，去掉末尾的 0
     */
    public static String getRevenueString(double revenue) {
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        // Forcing '.' keeps the formatted text parseable by BigDecimal, whatever separator the
        // default locale uses.
        decimalFormatSymbols.setDecimalSeparator('.');
        DecimalFormat decimalFormat = new DecimalFormat("0.000000");
        decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
        // Rounds to six decimals, then stripTrailingZeros with toPlainString drops trailing zeros
        // without scientific notation: 0.015 becomes "0.015000" and then "0.015", and 0 becomes
        // "0".
        return new BigDecimal(decimalFormat.format(revenue)).stripTrailingZeros().toPlainString();
    }
}

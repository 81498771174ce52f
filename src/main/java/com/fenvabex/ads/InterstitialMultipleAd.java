/*
 * Chooses which of several interstitial sources to show, in one of two modes picked from the
 * rules. Probability mode ("pro") draws a source by weighted random choice and falls back to any
 * other ready source, while priority mode walks a '|'-separated priority list. A play-count limit
 * gates both modes and the cool-down gates only priority mode; both come from one CDCalculator
 * shared with every registered source. isInterstitialReady and showInterstitial cooperate through
 * currentAdSourceType: a ready check draws and keeps a pick, and the next show uses it and clears
 * it. Sources that are asked for but are not ready get doCacheCheck.
 */
package com.fenvabex.ads;

import android.util.Log;

import com.fenvabex.ads.manager.AdManager;
import com.fenvabex.ads.manager.InterstitialRulesBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class InterstitialMultipleAd extends BaseMultipleAd<IGameInterstitial> implements IGameInterstitial {
    public static final String SDK_VIDEO = "SDK_VIDEO";
    private InterstitialRulesBean mInterstitialRulesBean;
    /**
     * True only when the rules type is exactly "pro"; in that case mPriorityArray stays null.
     */
    private boolean enableProbability;
    private String[] mPriorityArray;
    private CDCalculator mCdCalculator;
    private Random random = new Random();
    private String currentAdSourceType;
    /**
     * Counts consecutive vacant draws, starting at 1. getInterProbabilityAd magnifies the weights
     * once the count reaches the configured vacancy value, then resets it to 1.
     */
    private int currentVacancyValue = 1;

    public InterstitialMultipleAd() {
        mInterstitialRulesBean = AdManager.get().getInterstitialRules();
        enableProbability = "pro".equals(mInterstitialRulesBean.getInterRulesType());
        if (!enableProbability) {
            mPriorityArray = mInterstitialRulesBean.getInterPriority().split("\\|");
        }
        setCDCalculator(new CDCalculator(
                mInterstitialRulesBean.getInterShowInterval(),
                mInterstitialRulesBean.getInterPlaySingleLimit(),
                mInterstitialRulesBean.getInterPlayDayLimit())
        );
    }

    @Override
    public void showInterstitial() {
        // 总次数判断是否触发
        if (mCdCalculator.isPlayTimeLimited()) {
            Log.i("WJUtilsAndroid", "inter is limited by play times.");
            return;
        }
        // Only the play-count limit gates probability mode; the cool-down check appears only in
        // the priority branch below.
        if (enableProbability) {
            IGameInterstitial ads;
            // Reuse the pick left by an earlier isInterstitialReady call, or draw a fresh one.
            if (currentAdSourceType == null) {
                getInterProbabilityAd();
            }
            Log.d("WJUtilsAndroid", "current interstitial source type = "+ currentAdSourceType);
            // If the pick was UNKNOWN or names no registered source, ads is null, and this call
            // shows nothing and skips the fallback loop.
            ads = this.mMultipleAdContainer.get(currentAdSourceType);
            currentAdSourceType = null; // 每次用完广告就将标示为空了，这样就可以重新计算概率
            if (ads != null) {
                if (ads.isInterstitialReady()) {
                    ads.showInterstitial();
                    return;
                } else {
                    ads.doCacheCheck();
                }

                // 按概率的，如果当前的不行，则尝试其他渠道的
                for (String vendor : mMultipleAdContainer.keySet()) {
                    // 获取对应广告平台的广告商对象
                    IGameInterstitial tempAds = mMultipleAdContainer.get(vendor);
                    if (tempAds != null) {
                        if (ads == tempAds) continue;
                        if (tempAds.isInterstitialReady()) {
                            tempAds.showInterstitial();
                            return;
                        } else {
                            tempAds.doCacheCheck();
                        }
                    }
                }
            }
        } else {
            if (null == mPriorityArray) return;
            // 单次触发时间判断
            if (mCdCalculator.isCDLimited()) {
                Log.i("WJUtilsAndroid", "inter is limited by CD.");
                return;
            }
            // The first registered and ready entry in priority order wins; each unready one is
            // asked to refill its cache before moving on.
            for (String sourceType : mPriorityArray) {
                // 获取对应广告平台的广告商对象
                IGameInterstitial ads = mMultipleAdContainer.get(sourceType);
                if (ads != null) {
                    if (!ads.isInterstitialReady()) {
                        ads.doCacheCheck();
                        continue;
                    }
                    ads.showInterstitial();
                    return;
                }
            }
        }
    }

    @Override
    public void destroyInterstitial() {
        for (String vendor : mMultipleAdContainer.keySet()) {
            // 对广告实例尝试销毁
            IGameInterstitial ads = mMultipleAdContainer.get(vendor);
            if (ads != null) {
                ads.destroyInterstitial();
            }
        }
    }


    public CDCalculator getCdCalculator() {
        return mCdCalculator;
    }

    @Override
    public void addAdElement(String sourceType, IGameInterstitial ads) {
        // Each added source gets the shared calculator, so all sources consult the same play
        // counts and cool-down.
        ads.setCDCalculator(mCdCalculator);
        super.addAdElement(sourceType, ads);
    }

    @Override
    public void setCDCalculator(CDCalculator cdCalculator) {
        this.mCdCalculator = cdCalculator;
        if (!mMultipleAdContainer.isEmpty()) {
            for (String vendor : mMultipleAdContainer.keySet()) {
                IGameInterstitial ads = mMultipleAdContainer.get(vendor);
                if (ads != null) {
                    ads.setCDCalculator(cdCalculator);
                }
            }
        }
    }

    @Override
    public boolean isInterstitialReady() {
        // 次数判断是否触发
        if (mCdCalculator.isPlayTimeLimited()) {
            return false;
        }

        IGameInterstitial ads;
        if (enableProbability) {
            // The pick made here is kept, not cleared, so a following showInterstitial uses the
            // same source.
            if (currentAdSourceType == null) {
                getInterProbabilityAd();
            }

            ads = mMultipleAdContainer.get(currentAdSourceType);
            if (ads != null) {
                if (ads.isInterstitialReady()) {
                    return true;
                } else {
                    ads.doCacheCheck();
                }
            }

            for (String vendor : mMultipleAdContainer.keySet()) {
                IGameInterstitial tempAds = mMultipleAdContainer.get(vendor);
                if (tempAds != null && tempAds != ads) {
                    if (tempAds.isInterstitialReady()) {
                        return true;
                    } else {
                        tempAds.doCacheCheck();
                    }
                }
            }

        } else {
            if (mCdCalculator.isCDLimited()) {
                return false;
            }

            // Priority mode counts any registered source as ready, whatever its position in the
            // priority list.
            for (String sourceType : mMultipleAdContainer.keySet()) {
                // 获取对应广告平台的广告商对象
                ads = mMultipleAdContainer.get(sourceType);
                if (ads != null) {
                    if (ads.isInterstitialReady()) {
                        return true;
                    } else {
                        ads.doCacheCheck();
                    }
                }
            }
        }
        return false;
    }

    private void getInterProbabilityAd() {
        int apiProbabilityValue = mInterstitialRulesBean.getApiInterProbabilityValue();
        int sdkProbabilityValue = mInterstitialRulesBean.getSdkInterProbabilityValue();
        int videoProbabilityValue = mInterstitialRulesBean.getVideoInterProbabilityValue();
        int nativeProbabilityValue = mInterstitialRulesBean.getNativeInterProbabilityValue();

        // Example with a vacancy value of 3: the counter goes 1→2→3 over two vacant draws, and the
        // third call sees 3 ≥ 3, magnifies and resets to 1. A vacancy value of 1 or less magnifies
        // on every call.
        int vacancyValue = mInterstitialRulesBean.getInterVacancyValue();

        //空位超过了指定值,来放大每一个填充概率
        if (currentVacancyValue >= vacancyValue) {
            currentVacancyValue = 1;
            // Rescale the four weights so they sum to about 100, which leaves no vacant range:
            // weights 20, 10, 10, 0 (total 40) become 50, 25, 25, 0. Rounding can leave the sum at
            // 99 or 101; e.g. three equal weights give 33 each, so a draw of 99 stays vacant.
            float total = (float) (apiProbabilityValue + sdkProbabilityValue + videoProbabilityValue +
                    nativeProbabilityValue);
            apiProbabilityValue = (int) (apiProbabilityValue / total * 100 + 0.5);
            sdkProbabilityValue = (int) (sdkProbabilityValue / total * 100 + 0.5);
            videoProbabilityValue = (int) (videoProbabilityValue / total * 100 + 0.5);
            nativeProbabilityValue = (int) (nativeProbabilityValue / total * 100 + 0.5);
            Log.d("WJUtils", "Magnify the probability.");
        }
        Log.v("WJUtils", "[videoProbabilityValue=" + videoProbabilityValue + ", nativeProbabilityValue="
                + nativeProbabilityValue + ", sdkProbabilityValue = " + sdkProbabilityValue
                + ", apiProbabilityValue = " + apiProbabilityValue + "]");

        currentAdSourceType = getInterProbabilityAdNormal(apiProbabilityValue, sdkProbabilityValue,
                videoProbabilityValue, nativeProbabilityValue);

        //如果结果是空位,那么空位+1
        if ("UNKNOWN".equals(currentAdSourceType)) {
            currentVacancyValue++;
        }
    }


    private String getInterProbabilityAdNormal(int apiProbabilityValue, int sdkProbabilityValue,
                                               int videoProbabilityValue, int nativeProbabilityValue) {
        // Builds consecutive half-open ranges in the fixed order API, SDK, SDK_VIDEO, NATIVE and
        // skips non-positive weights; e.g. 20, 10, 10, 0 gives API [0,20), SDK [20,30), SDK_VIDEO
        // [30,40).
        List<Range> rangeList = new ArrayList<>();
        int start = 0;
        int end = 0;

        // 依序添加api、sdk、视频、原生的数据
        if (apiProbabilityValue > 0) {
            end = start + apiProbabilityValue;
            rangeList.add(new Range(start, end, "API"));
            start = end;
        }
        if (sdkProbabilityValue > 0) {
            end = start + sdkProbabilityValue;
            rangeList.add(new Range(start, end, "SDK"));
            start = end;
        }
        if (videoProbabilityValue > 0) {
            end = start + videoProbabilityValue;
            rangeList.add(new Range(start, end, SDK_VIDEO));
            start = end;
        }
        if (nativeProbabilityValue > 0) {
            end = start + nativeProbabilityValue;
            rangeList.add(new Range(start, end, "NATIVE"));
            start = end;
        }
        //算数，最后算得的彩池数字要等于100
        int num = random.nextInt(100);
        // 最总的获取广告的 type ，对应广告源
        String adType = "UNKNOWN";
        // A draw from 0..99 that falls outside every range, such as 40..99 in the example above,
        // leaves UNKNOWN, which is a vacancy. When the weights sum to more than 100, ranges past
        // 100 can never be drawn.
        for (Range r : rangeList) {
            if (r.include(num)) {
                adType = r.adSourceType;
                break;
            }
        }
        return adType;
    }

    /**
     * 概率表范围
     */
    private static class Range {
        int min;
        int max;
        String adSourceType;

        Range(int min, int max, String adSourceType) {
            this.min = min;
            this.max = max;
            this.adSourceType = adSourceType;
        }

        boolean include(int number) {
            // The lower bound is inclusive and the upper exclusive, so adjacent ranges never both
            // claim a number.
            return number >= min && number < max;
        }

        @Override
        public String toString() {
            return "Range{" +
                    "min=" + min +
                    ", max=" + max +
                    ", adSourceType='" + adSourceType + '\'' +
                    '}';
        }
    }

    @Override
    public void doCacheCheck() {
    }
}

/*
 * Combines several banner sources behind one banner interface. A show request goes to the first
 * ready source in the configured priority order, while hide, destroy and the shown, ready and size
 * queries go over every registered source. One CDCalculator, built from the banner show interval,
 * is handed to each source when it is added and again whenever it is replaced, so all sources
 * consult the same cool-down.
 */
package com.fenvabex.ads;

import com.fenvabex.ads.manager.AdManager;
import com.fenvabex.ads.manager.BannerRulesBean;

public class BannerMultipleAd extends BaseMultipleAd<IGameBanner> implements IGameBanner {
    private BannerRulesBean mBannerRules;
    private CDCalculator cdCalculator;

    public BannerMultipleAd() {
        mBannerRules = AdManager.get().getBannerRules();
        // Going through setCDCalculator stores the calculator and also passes it to any sources
        // the container already holds.
        setCDCalculator(new CDCalculator(mBannerRules.getBannerShowInterval()));
    }

    @Override
    public void showBanner(String params) {
        if (cdCalculator.isCDLimited()) {
            return;
        }
        // Priority is a '|'-separated list; e.g. "A|B" with A registered but not ready and B ready
        // shows B. Names with no registered source are skipped, and if nothing is ready nothing is
        // shown.
        String[] priorityArray = mBannerRules.getBannerPriority().split("\\|");
        for (String sourceType : priorityArray) {
            // 获取对应广告平台的广告商对象
            IGameBanner ads = mMultipleAdContainer.get(sourceType);
            // 按优先级显示第一个已就绪的广告；未就绪则尝试下一个
            if (ads != null) {
                if (!ads.isBannerReady()) {
                    continue;
                }
                ads.showBanner(params);
                return;
            }
        }
    }

    @Override
    public void hideBanner() {
        for (String vendor : mMultipleAdContainer.keySet()) {
            IGameBanner ads = mMultipleAdContainer.get(vendor);
            if (ads != null) {
                ads.hideBanner();
            }
        }
    }

    @Override
    public void destroyBanner() {
        for (String vendor : mMultipleAdContainer.keySet()) {
            // 对广告实例尝试销毁
            IGameBanner ads = mMultipleAdContainer.get(vendor);
            if (ads != null) {
                ads.destroyBanner();
            }
        }
    }

    @Override
    public boolean isBannerShown() {
        for (String vendor : mMultipleAdContainer.keySet()) {
            IGameBanner ads = mMultipleAdContainer.get(vendor);
            if (ads != null && ads.isBannerShown()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isBannerReady() {
        for (String vendor : mMultipleAdContainer.keySet()) {
            IGameBanner ads = mMultipleAdContainer.get(vendor);
            if (ads != null && ads.isBannerReady()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getBannerSize() {
        // Reports the size of the first shown source in the container's key order, or "{0,0}" when
        // none is shown.
        for (String vendor : mMultipleAdContainer.keySet()) {
            IGameBanner ads = mMultipleAdContainer.get(vendor);
            if (ads != null && ads.isBannerShown()) {
                return ads.getBannerSize();
            }
        }
        return "{0,0}";
    }

    @Override
    public void addAdElement(String sourceType, IGameBanner ads) {
        // Attach the shared calculator before registering, so the new source starts under the same
        // cool-down as the others.
        ads.setCDCalculator(cdCalculator);
        super.addAdElement(sourceType, ads);
    }

    @Override
    public void setCDCalculator(CDCalculator cdCalculator) {
        this.cdCalculator = cdCalculator;
        if (!mMultipleAdContainer.isEmpty()) {
            for (String vendor : mMultipleAdContainer.keySet()) {
                IGameBanner ads = mMultipleAdContainer.get(vendor);
                if (ads != null) {
                    ads.setCDCalculator(cdCalculator);
                }
            }
        }
    }
}

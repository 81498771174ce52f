package com.fenvabex.ads;

import java.util.Calendar;

/**
 * Cooldown and show limits of one ad slot. Sources record each show here; the counts live as long
 * as the process.
 */
public class CDCalculator {
    private final long interval;
    private final int singleLimit;
    private final int dayLimit;
    private long lastShowTime;
    private int singleCount;
    private int dayCount;
    private int countDay = -1;

    /**
     * @param interval seconds that must pass between two shows
     */
    public CDCalculator(long interval) {
        this(interval, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    /**
     * @param singleLimit shows allowed in this run of the game
     * @param dayLimit    shows allowed in one day
     */
    public CDCalculator(long interval, int singleLimit, int dayLimit) {
        this.interval = interval;
        this.singleLimit = singleLimit;
        this.dayLimit = dayLimit;
    }

    public void recordShow() {
        lastShowTime = System.currentTimeMillis();
        singleCount++;
        if (today() != countDay) {
            countDay = today();
            dayCount = 0;
        }
        dayCount++;
    }

    /**
     * @return true while less than the interval has passed since the last show
     */
    public boolean isCDLimited() {
        return lastShowTime > 0 && System.currentTimeMillis() - lastShowTime < interval * 1000;
    }

    /**
     * @return true once the shows of this run reach singleLimit, or today's reach dayLimit
     */
    public boolean isPlayTimeLimited() {
        return singleCount >= singleLimit || (today() == countDay && dayCount >= dayLimit);
    }

    private static int today() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
    }
}

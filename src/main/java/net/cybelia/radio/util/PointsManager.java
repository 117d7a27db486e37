/*
 * Keeps a points balance, stored as a float under one settings key. queryPoints reads it, and
 * awardPoints and spendPoints rewrite it through a single shared instance.
 */
package net.cybelia.radio.util;

public class PointsManager {

    private static final String KEY_POINTS = "key_points";

    private static PointsManager mPointsManager;

    /**
     * The instance is created lazily on the first call and reused afterwards.
     */
    public static PointsManager getInstance() {
        if (mPointsManager == null) {
            mPointsManager = new PointsManager();
        }
        return mPointsManager;
    }

    /**
     * 奖励积分
     *
     * @param points 积分
     * @return 是否奖励成功
     */
    public boolean awardPoints(int points) {
        return SettingsUtils.putFloat(KEY_POINTS, queryPoints() + points);
    }

    /**
     * 消耗积分
     *
     * @param points 积分
     * @return 是否消耗成功
     */
    public boolean spendPoints(int points) {
        float currentPoints = queryPoints();
        // Spending never takes the balance below zero. Example: a balance of 5 with a cost of 8
        // returns false and leaves the stored value unchanged.
        if (currentPoints >= points) {
            return SettingsUtils.putFloat(KEY_POINTS, currentPoints - points);
        } else {
            return false;
        }
    }

    public float queryPoints() {
        return SettingsUtils.getFloat(KEY_POINTS, 0.0F);
    }
}

/*
 * Wraps one private SharedPreferences file with typed getters and setters, each pairing a key with
 * its default. Several keys are scoped: rating and first-start times get the installed version
 * code appended, so an update starts them over, and daily awards store the day they were given as
 * a yyyyMMdd string and count as available on any other day. Instances hold no cached values, so
 * any number of them stay in step. Writes go through apply, which returns at once, except the
 * nickname, which commits and reports whether the write succeeded.
 */
package net.cybelia.radio.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.cybelia.radio.util.NormalUtils;

/**
 * The user's settings, kept in SharedPreferences. Rating settings belong to the installed
 * version; an award is available again on the next day after it was given.
 */
public class Configuration {

    /**
     * The SharedPreferences file name; renaming it loses every stored setting.
     */
    private static final String PREFERENCES_NAME = "configuration";
    private static final String KEY_ADOLESCENT_MODE = "adolescent_mode";
    private static final String KEY_AGREE_PRIVACY_POLICY = "agree_privacy_policy";
    private static final String KEY_AGREE_REQUEST_PERMISSION = "agree_request_permission";
    private static final String KEY_AUTO_PLAY = "auto_play";
    private static final String KEY_TO_PLAYER = "to_player";
    private static final String KEY_CREATE_SHORT_CUT = "create_short_cut";
    private static final String KEY_DISPLAY_ADOLESCENT_MODE = "display_adolescent_mode";
    private static final String KEY_DISPLAY_WARNING_FOR_CREATE_RADIO_SHORTCUT = "display_warning_for_create_radio_shortcut";
    private static final String KEY_FORCE_LIKE_APP = "force_like_app";
    /**
     * A prefix: the version code is appended, so version 42 uses like_app_of_version_42.
     */
    private static final String KEY_LIKE_APP_OF_VERSION = "like_app_of_version_";
    /**
     * A prefix as well, with the version code appended the same way.
     */
    private static final String KEY_START_APP_VERSION_TIME = "start_app_version_time_";
    private static final String KEY_START_APP_TIME = "start_app_time";
    private static final String KEY_AWARD_POINTS_FOR_NEW_USER = "award_points_for_new_user";
    private static final String KEY_AWARD_POINTS_FOR_SIGN_IN = "award_points_for_sign_in";
    private static final String KEY_AWARD_POINTS_FOR_CLICK_ADS = "award_points_for_click_ads";
    private static final String KEY_AWARD_VIP_FOR_WATCH_VIDEO = "award_vip_for_watch_video";
    private static final String KEY_CONTENT_TEXT_SIZE_INDEX = "content_text_size_index";
    private static final String KEY_NICK_NAME = "nick_name";
    private static final String KEY_OAID = "oaid";

    private SharedPreferences mPreferences;
    /**
     * Read once at construction, so the scoped keys stay fixed for this instance.
     */
    private int mVersionCode;

    private Configuration(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        mVersionCode = NormalUtils.getAppVersionCode(context);
    }

    /**
     * The values live in SharedPreferences, so every instance reads and writes the same store.
     */
    public static Configuration getInstance(Context context) {
        // Returns a new wrapper each time; all of them share the same preferences file.
        return new Configuration(context);
    }

    public boolean getAdolescentMode() {
        // Off unless the user has turned it on.
        return mPreferences.getBoolean(KEY_ADOLESCENT_MODE, false);
    }

    public void setAdolescentMode(boolean adolescentMode) {
        mPreferences.edit().putBoolean(KEY_ADOLESCENT_MODE, adolescentMode).apply();
    }

    public boolean getAgreePrivacyPolicy() {
        return mPreferences.getBoolean(KEY_AGREE_PRIVACY_POLICY, false);
    }

    public void setAgreePrivacyPolicy(boolean agree) {
        mPreferences.edit().putBoolean(KEY_AGREE_PRIVACY_POLICY, agree).apply();
    }

    public boolean getAgreeRequestPermission() {
        return mPreferences.getBoolean(KEY_AGREE_REQUEST_PERMISSION, false);
    }

    public void setAgreeRequestPermission(boolean agree) {
        mPreferences.edit().putBoolean(KEY_AGREE_REQUEST_PERMISSION, agree).apply();
    }

    /**
     * 启动时自动播放上次收听的电台
     */
    public boolean getAutoPlay() {
        return mPreferences.getBoolean(KEY_AUTO_PLAY, false);
    }

    public void setAutoPlay(boolean autoPlay) {
        mPreferences.edit().putBoolean(KEY_AUTO_PLAY, autoPlay).apply();
    }

    /**
     * 播放电台时直接打开播放器
     */
    public boolean getToPlayer() {
        // Defaults to true, so playback opens the player until the user turns it off.
        return mPreferences.getBoolean(KEY_TO_PLAYER, true);
    }

    public void setToPlayer(boolean toPlayer) {
        mPreferences.edit().putBoolean(KEY_TO_PLAYER, toPlayer).apply();
    }

    public boolean getCreateShortCut() {
        return mPreferences.getBoolean(KEY_CREATE_SHORT_CUT, false);
    }

    public void setCreateShortCut(boolean created) {
        mPreferences.edit().putBoolean(KEY_CREATE_SHORT_CUT, created).apply();
    }

    public boolean getDisplayAdolescentMode() {
        // Defaults to true, unlike most flags here.
        return mPreferences.getBoolean(KEY_DISPLAY_ADOLESCENT_MODE, true);
    }

    public void setDisplayAdolescentMode(boolean display) {
        mPreferences.edit().putBoolean(KEY_DISPLAY_ADOLESCENT_MODE, display).apply();
    }

    public boolean getDisplayWarningForCreateRadioShortcut() {
        return mPreferences.getBoolean(KEY_DISPLAY_WARNING_FOR_CREATE_RADIO_SHORTCUT, true);
    }

    public void setDisplayWarningForCreateRadioShortcut(boolean display) {
        mPreferences.edit().putBoolean(KEY_DISPLAY_WARNING_FOR_CREATE_RADIO_SHORTCUT, display).apply();
    }

    /**
     * Categories stay locked until the user has gone to rate the app.
     */
    public boolean getForceLikeApp() {
        // Defaults to true, so the lock applies until it is cleared.
        return mPreferences.getBoolean(KEY_FORCE_LIKE_APP, true);
    }

    public void setForceLikeApp(boolean force) {
        mPreferences.edit().putBoolean(KEY_FORCE_LIKE_APP, force).apply();
    }

    public boolean getLikeAppOfVersion() {
        // Under the key for the running version, so after an update this is false until it is set
        // again.
        return mPreferences.getBoolean(KEY_LIKE_APP_OF_VERSION + mVersionCode, false);
    }

    public void setLikeAppOfVersion(boolean like) {
        mPreferences.edit().putBoolean(KEY_LIKE_APP_OF_VERSION + mVersionCode, like).apply();
    }

    public long getStartAppVersionTime() {
        // 0 when no time has been stored for the running version.
        return mPreferences.getLong(KEY_START_APP_VERSION_TIME + mVersionCode, 0);
    }

    public void setStartAppVersionTime(long time) {
        mPreferences.edit().putLong(KEY_START_APP_VERSION_TIME + mVersionCode, time).apply();
    }

    public long getStartAppTime() {
        // Not scoped by version, unlike getStartAppVersionTime.
        return mPreferences.getLong(KEY_START_APP_TIME, 0);
    }

    public void setStartAppTime(long time) {
        mPreferences.edit().putLong(KEY_START_APP_TIME, time).apply();
    }

    public boolean getAwardPointsForNewUser() {
        // A one-time flag, not a daily award.
        return mPreferences.getBoolean(KEY_AWARD_POINTS_FOR_NEW_USER, false);
    }

    public void setAwardPointsForNewUser(boolean awarded) {
        mPreferences.edit().putBoolean(KEY_AWARD_POINTS_FOR_NEW_USER, awarded).apply();
    }

    public boolean getAwardPointsForSignIn() {
        // True unless the sign-in award was already given today.
        return isAwardAvailable(KEY_AWARD_POINTS_FOR_SIGN_IN);
    }

    public void setAwardPointsForSignIn() {
        // Stamps today, which blocks the award until the date changes.
        setAwardToday(KEY_AWARD_POINTS_FOR_SIGN_IN);
    }

    public boolean getAwardPointsForClickAds() {
        return isAwardAvailable(KEY_AWARD_POINTS_FOR_CLICK_ADS);
    }

    public void setAwardPointsForClickAds() {
        setAwardToday(KEY_AWARD_POINTS_FOR_CLICK_ADS);
    }

    public boolean getAwardVipForWatchVideo() {
        return isAwardAvailable(KEY_AWARD_VIP_FOR_WATCH_VIDEO);
    }

    public void setAwardVipForWatchVideo() {
        setAwardToday(KEY_AWARD_VIP_FOR_WATCH_VIDEO);
    }

    /**
     * Index into R.array.content_text_size_values; 1 is the normal size.
     */
    public int getContentTextSizeIndex() {
        // Defaults to 1.
        return mPreferences.getInt(KEY_CONTENT_TEXT_SIZE_INDEX, 1);
    }

    public void setContentTextSizeIndex(int index) {
        mPreferences.edit().putInt(KEY_CONTENT_TEXT_SIZE_INDEX, index).apply();
    }

    public String getNickName() {
        // Null until a nickname has been saved.
        return mPreferences.getString(KEY_NICK_NAME, null);
    }

    public boolean setNickName(String nickName) {
        // commit writes synchronously and returns whether it succeeded, so callers can react to a
        // failed save.
        return mPreferences.edit().putString(KEY_NICK_NAME, nickName).commit();
    }

    public String getOaid() {
        // Null until an OAID has been stored.
        return mPreferences.getString(KEY_OAID, null);
    }

    public void setOaid(String oaid) {
        mPreferences.edit().putString(KEY_OAID, oaid).apply();
    }

    private boolean isAwardAvailable(String key) {
        // A key never set reads as null, which never equals today, so a first award is always
        // available; once today's string is stored it stays unavailable until the date changes.
        return !today().equals(mPreferences.getString(key, null));
    }

    private void setAwardToday(String key) {
        // Overwrites the key with today's date string, replacing any earlier day.
        mPreferences.edit().putString(key, today()).apply();
    }

    private static String today() {
        // Uses the default time zone, so the day turns over at local midnight; Locale.US keeps the
        // digits ASCII, so stored strings compare equal whatever the device language.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}

/*
 * Gives each ad placement, user flag, trial counter and offer setting the string key it is stored
 * under. The ad placement and offer-time keys are also the names looked up in remote config.
 */
package app.ads;

public enum AdKey {
    MAIN_ACTIVITY_TOP_BANNER("ads_mainactivity_topbanner"),
    MAIN_ACTIVITY_NATIVE("ads_mainactivity_native"),
    SHARE_ACTIVITY_INTERSTITIAL("ads_shareactivity_interstitial"),
    SHARE_ACTIVITY_BOTTOM_BANNER("ads_shareactivity_bottombanner"),
    SAVED_VIDEOS_BOTTOM_BANNER("ads_savedvideos_bottombanner"),
    SAVED_VIDEO_INTERSTITIAL("ads_savedvideos_interstitial"),
    SELECT_VIDEO_ACTIVITY_TOP_BANNER("ads_selectvideoactivity_topbanner"),
    MERGE_VIDEO_INTERSTITIAL("ads_mergevideo_interstitial"),
    OPEN_ADS("ads_open_ads"),
    IS_FIRST_TIME("is_first_time"),
    IS_OLD_USER("is_Old_user"),

    PIP_TRIAL_COUNT("pip_trial_count"),

    PIP_TRIAL_REMAINING("pip_trial_remaining"),
    OFFER_TIME("offer_time"),;

    /**
     * Callers use getKey() and not name(), so the stored keys differ from the constant names.
     */
    private final String key;
    AdKey(String key) {
        this.key = key;
    }
    public String getKey() {
        return key;
    }
}

package com.google.android.ads.consent.listener.interfaces;

import com.google.android.gms.ads.reward.RewardItem;

/** Interface for receiving notifications about a rewarded ad. */
public interface AdRewardedListener {

    /**
     * Called when a rewardedad ad is received.
     */
    void onRewardedVideoAdLoaded();

    /**
     * Called when a rewardedad ad opened.
     */
    void onRewardedVideoAdOpened();

    /**
     * Called when a rewardedad ad has started playing.
     */
    void onRewardedVideoStarted();

    /**
     * Called when a rewardedad ad is closed.
     */
    void onRewardedVideoAdClosed();

    /**
     * Called when the user should be rewarded for viewing a rewardedad ad.
     *
     * @param rewardItem The reward item data
     */
    void onRewarded(RewardItem rewardItem);

    /**
     * Called when the rewardedad ad has completed playing.
     */
    void onRewardedVideoCompleted();

    /**
     * Called when a rewardedad ad failed to load.
     *
     * @param errorCode code representing the error
     */
    void onRewardedVideoAdFailedToLoad(int errorCode);

    /**
     * Called when a rewardedad ad leaves application to the user.
     */
    void onRewardedVideoAdLeftApplication();
}

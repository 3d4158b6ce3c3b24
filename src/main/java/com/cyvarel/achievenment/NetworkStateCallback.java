package com.cyvarel.achievenment;

/**
 * Told by NetWorkStateReceiver that the network is back: replays the offline cache the way
 * VerifyTokenCallback does, under catchLock with the stored token.
 */
public class NetworkStateCallback {

    public void onNetworkAvailable() {
        AchievementAPI.catchLock.lock();
        AchievementAPI.updateCatch(AchievementAPI.accessToken);
        AchievementAPI.catchLock.unlock();
    }
}

package com.cyvarel.achievenment;

import android.util.Log;

import com.quasavex.achievement.utils.HttpUtils;

import org.json.JSONArray;

/**
 * Completion of a cached-unlock upload. On success the same array goes back to
 * AchievementAPI.getCatch with the "Unlock" tag.
 */
final class UnlockCacheCallback implements HttpUtils.HttpCallbackStringListener {
    private JSONArray cacheArray;
    private String apiName;

    UnlockCacheCallback(JSONArray array, String apiName) {
        this.cacheArray = array;
        this.apiName = apiName;
    }

    @Override
    public final void onSuccess(String result) {
        Log.i("AchievementAPI", "unlockCatch success");
        // openId is read when the response arrives, while the api_name is the one captured at
        // construction.
        // Waits under catchLock for updateCatch to finish walking the array it shares.
        AchievementAPI.catchLock.lock();
        AchievementAPI.getCatch(this.cacheArray, AchievementAPI.openId, this.apiName, "Unlock");
        AchievementAPI.catchLock.unlock();
    }

    @Override
    public final void onError(String errorInfo, int code) {
        // Failure is only logged, and no message is queued.
        Log.i("AchievementAPI", "unlockCatch failed");
    }
}

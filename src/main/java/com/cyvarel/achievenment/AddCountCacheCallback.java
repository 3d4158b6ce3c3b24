package com.cyvarel.achievenment;

import android.util.Log;

import com.quasavex.achievement.utils.HttpUtils;

import org.json.JSONArray;

/**
 * Completion of a cached add-count upload. On success the same array goes back to
 * AchievementAPI.getCatch with the "AddCount" tag.
 */
final class AddCountCacheCallback implements HttpUtils.HttpCallbackStringListener {
    private JSONArray cacheArray;
    private String apiName;

    AddCountCacheCallback(JSONArray array, String apiName) {
        this.cacheArray = array;
        this.apiName = apiName;
    }

    @Override
    public final void onSuccess(String result) {
        Log.i("AchievementAPI", "add catch count success");
        // openId is read when the response arrives, while the api_name is the one captured at
        // construction.
        // Waits under catchLock for updateCatch to finish walking the array it shares.
        AchievementAPI.catchLock.lock();
        AchievementAPI.getCatch(this.cacheArray, AchievementAPI.openId, this.apiName, "AddCount");
        AchievementAPI.catchLock.unlock();
    }

    @Override
    public final void onError(String errorInfo, int code) {
        // Failure is only logged, and no message is queued.
        Log.i("AchievementAPI", "add catch count failed");
    }
}

/*
 * Handles the reply to a request that sends cached fields. A failure is only logged. A success
 * calls AchievementAPI.getCatch with the stored array and name and the current openId, while
 * holding catchLock.
 */
package com.cyvarel.achievenment;

import android.util.Log;

import com.quasavex.achievement.utils.HttpUtils;

import org.json.JSONArray;

final class CatchFieldsListener implements HttpUtils.HttpCallbackStringListener {
    private JSONArray cacheArray;

    private String apiName;

    CatchFieldsListener(JSONArray array, String apiName) {
        cacheArray = array;
        this.apiName = apiName;
    }

    @Override
    public final void onError(String error, int httpCode) {
        Log.i("AchievementAPI", "AddCatchFields failed");
    }

    @Override
    public final void onSuccess(String message) {
        Log.i("AchievementAPI", "AddCatchFields success");
        // Held so getCatch does not run at the same time as other code that holds catchLock.
        AchievementAPI.catchLock.lock();
        AchievementAPI.getCatch(cacheArray, AchievementAPI.openId, apiName, "AddFileds");
        AchievementAPI.catchLock.unlock();
    }
}

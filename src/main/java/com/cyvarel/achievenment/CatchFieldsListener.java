package com.cyvarel.achievenment;

import android.util.Log;

import com.quasavex.achievement.utils.HttpUtils;

import org.json.JSONArray;

final class CatchFieldsListener implements HttpUtils.HttpCallbackStringListener {
    private JSONArray catchFields;

    private String fieldName;

    CatchFieldsListener(JSONArray paramsJson, String iconFilepath) {
        catchFields = paramsJson;
        fieldName = iconFilepath;
    }

    @Override
    public final void onError(String error, int httpCode) {
        Log.i("AchievementAPI", "AddCatchFields failed");
    }

    @Override
    public final void onSuccess(String message) {
        Log.i("AchievementAPI", "AddCatchFields success");
        AchievementAPI.catchLock.lock();
        AchievementAPI.getCatch(catchFields, AchievementAPI.openId, fieldName, "AddFileds");
        AchievementAPI.catchLock.unlock();
    }
}

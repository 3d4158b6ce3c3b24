/*
 * Turns the server's reply to an add-count request into a message for AchievementAPI. A parsable
 * reply becomes an AchievementUpdate with the achievement's api_name and whether it was just
 * unlocked. An empty or unparsable reply goes to AchievementAPI.jsonerror, and an HTTP failure
 * becomes an AchievementError. Each message carries the AddCount handle type and the request id
 * given at construction.
 */
package com.cyvarel.achievenment;

import android.util.Log;

import com.quasavex.achievement.bean.AchievementError;
import com.quasavex.achievement.bean.AchievementUpdate;
import com.quasavex.achievement.bean.MessageType;
import com.quasavex.achievement.utils.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class AddCountCallback implements HttpUtils.HttpCallbackStringListener {
    /**
     * Id of the request this callback answers, copied into every message it posts.
     */
    private long requestId;

    AddCountCallback(long id) {
        this.requestId = id;
    }

    @Override
    public final void onSuccess(String result) {
        Log.i("AchievementAPI", "addcount success");
        try {
            // A null, empty or whitespace-only body such as "  " is reported as a JSON error
            // without parsing. Both keys read below are required, so a missing one also ends in
            // the catch.
            if (result != null && !result.trim().equals("")) {
                JSONObject jobject = new JSONObject(result);
                AchievementUpdate update = new AchievementUpdate();
                update.setHandleType(MessageType.pvrMessage_Achievements_AddCount);
                update.setId(this.requestId);
                update.setMessage_IsError(false);
                update.setJustUnlocked(jobject.getBoolean("just_unlocked"));
                update.setName(jobject.getString("api_name"));
                AchievementAPI.add(update);
            } else {
                AchievementAPI.jsonerror(this.requestId, MessageType.pvrMessage_Achievements_AddCount);
            }
        } catch (JSONException e) {
            AchievementAPI.jsonerror(this.requestId, MessageType.pvrMessage_Achievements_AddCount);
            e.printStackTrace();
        }
    }

    @Override
    public final void onError(String errorInfo, int code) {
        Log.i("AchievementAPI", "addcount error" + code);
        AchievementError achieve_Error = new AchievementError();
        achieve_Error.setHandleType(MessageType.pvrMessage_Achievements_AddCount);
        achieve_Error.setId(this.requestId);
        achieve_Error.setMessage_IsError(true);
        // Code stays 0 for transport failures, and the HTTP status goes in httpCode.
        achieve_Error.setCode(0);
        achieve_Error.setHttpCode(code);
        try {
            if (errorInfo != null) {
                JSONObject object = new JSONObject(errorInfo);
                if (object.has("msg")) {
                    achieve_Error.setMessage(object.getString("msg"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AchievementAPI.add(achieve_Error);
    }
}

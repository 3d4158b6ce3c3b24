/*
 * Turns the server's reply to an unlock request into an AchievementUpdate naming the achievement
 * and whether this call just unlocked it, or into an AchievementError when the HTTP call fails.
 * Empty or unparsable replies go to AchievementAPI.jsonerror under the Unlock handle type.
 */
package com.cyvarel.achievenment;

import com.quasavex.achievement.bean.AchievementError;
import com.quasavex.achievement.bean.AchievementUpdate;
import com.quasavex.achievement.bean.MessageType;
import com.quasavex.achievement.utils.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class UnlockCallback implements HttpUtils.HttpCallbackStringListener {
    private long requestId;

    UnlockCallback(long id) {
        this.requestId = id;
    }

    @Override
    public final void onSuccess(String result) {
        try {
            // A null, empty or whitespace-only reply such as " " skips parsing and is reported as
            // a JSON error.
            if (result != null && !result.trim().equals("")) {
                JSONObject jobject = new JSONObject(result);
                AchievementUpdate update = new AchievementUpdate();
                update.setHandleType(MessageType.pvrMessage_Achievements_Unlock);
                update.setId(this.requestId);
                update.setMessage_IsError(false);
                // just_unlocked and api_name are both required; a reply lacking either throws and
                // is reported through jsonerror.
                update.setJustUnlocked(jobject.getBoolean("just_unlocked"));
                update.setName(jobject.getString("api_name"));
                AchievementAPI.add(update);
            } else {
                AchievementAPI.jsonerror(this.requestId, MessageType.pvrMessage_Achievements_Unlock);
            }
        } catch (JSONException e) {
            AchievementAPI.jsonerror(this.requestId, MessageType.pvrMessage_Achievements_Unlock);
            e.printStackTrace();
        }
    }

    @Override
    public final void onError(String errorInfo, int code) {
        AchievementError achieve_Error = new AchievementError();
        achieve_Error.setHandleType(MessageType.pvrMessage_Achievements_Unlock);
        achieve_Error.setId(this.requestId);
        achieve_Error.setMessage_IsError(true);
        achieve_Error.setCode(0);
        achieve_Error.setHttpCode(code);
        try {
            // The error is posted even if errorInfo is null or not JSON; only msg is taken from
            // the body.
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

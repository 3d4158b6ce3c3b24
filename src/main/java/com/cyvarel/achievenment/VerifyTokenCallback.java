/*
 * Handles the reply to an access-token check. A verify_result of false becomes an
 * AchievementError. A result of true becomes an AchievementUpdate, followed by a call to
 * AchievementAPI.updateCatch with the current accessToken under catchLock. An HTTP failure becomes
 * an AchievementError with a fixed message, and all messages use the verify_access_token handle
 * type.
 */
package com.cyvarel.achievenment;

import com.quasavex.achievement.bean.AchievementError;
import com.quasavex.achievement.bean.AchievementUpdate;
import com.quasavex.achievement.bean.MessageType;
import com.quasavex.achievement.utils.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class VerifyTokenCallback implements HttpUtils.HttpCallbackStringListener {
    private long requestId;

    VerifyTokenCallback(long id) {
        this.requestId = id;
    }

    @Override
    public final void onSuccess(String result) {
        try {
            JSONObject jobject = new JSONObject(result);
            boolean is_token = jobject.getBoolean("verify_result");
            // A rejected token is reported with httpCode 200, since the request itself succeeded,
            // and the method returns before updateCatch runs.
            if (!is_token) {
                AchievementError achieve_Error = new AchievementError();
                achieve_Error.setHandleType(MessageType.pvrMessage_Achievements_verify_access_token);
                achieve_Error.setId(this.requestId);
                achieve_Error.setCode(0);
                achieve_Error.setHttpCode(200);
                achieve_Error.setMessage("access_token is error");
                achieve_Error.setMessage_IsError(true);
                AchievementAPI.add(achieve_Error);
                return;
            }
            AchievementUpdate update = new AchievementUpdate();
            update.setHandleType(MessageType.pvrMessage_Achievements_verify_access_token);
            update.setId(this.requestId);
            update.setMessage_IsError(false);
            AchievementAPI.add(update);
            // catchLock keeps updateCatch from running alongside the getCatch calls made by the
            // cache callbacks, which take the same lock.
            AchievementAPI.catchLock.lock();
            AchievementAPI.updateCatch(AchievementAPI.accessToken);
            AchievementAPI.catchLock.unlock();
        } catch (JSONException e) {
            AchievementAPI.jsonerror(this.requestId, MessageType.pvrMessage_Achievements_verify_access_token);
            e.printStackTrace();
        }
    }

    @Override
    public final void onError(String errorInfo, int code) {
        AchievementError achieve_Error = new AchievementError();
        achieve_Error.setHandleType(MessageType.pvrMessage_Achievements_verify_access_token);
        achieve_Error.setId(this.requestId);
        achieve_Error.setMessage_IsError(true);
        achieve_Error.setCode(0);
        achieve_Error.setHttpCode(code);
        // The error body is ignored here; every HTTP failure carries the same fixed message, with
        // the status in httpCode.
        achieve_Error.setMessage("http error");
        AchievementAPI.add(achieve_Error);
    }
}

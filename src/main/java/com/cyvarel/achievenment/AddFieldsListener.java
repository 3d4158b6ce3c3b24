/*
 * Turns the HTTP reply to an add-fields request into a message for AchievementAPI.add, tagged with
 * the AddFields message type and the request id given at construction. A failed request becomes an
 * AchievementError that carries the HTTP code, plus the body's "msg" text when the body is JSON. A
 * successful body becomes an AchievementUpdate. An empty or malformed success body is reported
 * through AchievementAPI.jsonerror instead.
 */
package com.cyvarel.achievenment;

import com.quasavex.achievement.bean.AchievementError;
import com.quasavex.achievement.bean.AchievementUpdate;
import com.quasavex.achievement.bean.MessageType;
import com.quasavex.achievement.utils.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class AddFieldsListener implements
    HttpUtils.HttpCallbackStringListener {
    /**
     * Copied into every message this listener sends, so the reply can be matched to its request.
     */
    private long requestId;

    AddFieldsListener(long id) {
        requestId = id;
    }

    @Override
    public final void onError(String error, int httpCode) {
        AchievementError msg = new AchievementError();
        msg.setHandleType(MessageType.pvrMessage_Achievements_AddFields);
        msg.setId(requestId);
        msg.setMessage_IsError(true);
        // The code is always 0 here, so failures differ only by HTTP code and message text.
        msg.setCode(0);
        msg.setHttpCode(httpCode);
        if (error != null) {
            try {
                // A body that is not JSON is only logged, and the error still goes out, just
                // without message text.
                JSONObject json_Error = new JSONObject(error);
                if (json_Error.has("msg")) {
                    msg.setMessage(json_Error.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        AchievementAPI.add(msg);
    }

    @Override
    public final void onSuccess(String message) {
        try {
            // Whitespace-only bodies count as empty, so a body of "  " is reported as a JSON error
            // before parsing.
            if (message == null || message.trim().equals("")) {
                AchievementAPI.jsonerror(requestId, MessageType.pvrMessage_Achievements_AddFields);
                return;
            }
            JSONObject json_Message = new JSONObject(message);
            AchievementUpdate msg = new AchievementUpdate();
            msg.setHandleType(MessageType.pvrMessage_Achievements_AddFields);
            msg.setId(requestId);
            msg.setMessage_IsError(false);
            // Both keys are required; if either is missing, JSONException goes to the catch and no
            // partial update is sent.
            msg.setJustUnlocked(json_Message.getBoolean("just_unlocked"));
            msg.setName(json_Message.getString("api_name"));
            AchievementAPI.add(msg);
        } catch (JSONException e) {
            AchievementAPI.jsonerror(requestId, MessageType.pvrMessage_Achievements_AddFields);
            e.printStackTrace();
        }
    }
}

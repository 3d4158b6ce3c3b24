package com.cyvarel.achievenment;

import com.quasavex.achievement.bean.AchievementError;
import com.quasavex.achievement.bean.AchievementUpdate;
import com.quasavex.achievement.bean.MessageType;
import com.quasavex.achievement.utils.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class AddFieldsListener implements
    HttpUtils.HttpCallbackStringListener {
    private long achievementId;

    AddFieldsListener(long id) {
        achievementId = id;
    }

    @Override
    public final void onError(String error, int httpCode) {
        AchievementError meg = new AchievementError();
        meg.setHandleType(MessageType.pvrMessage_Achievements_AddFields);
        meg.setId(achievementId);
        meg.setMessage_IsError(true);
        meg.setCode(0);
        meg.setHttpCode(httpCode);
        if (error != null) {
            try {
                JSONObject json_Error = new JSONObject(error);
                if (json_Error.has("msg")) {
                    meg.setMessage(json_Error.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        AchievementAPI.add(meg);
    }

    @Override
    public final void onSuccess(String message) {
        try {
            if (message == null || message.trim().equals("")) {
                AchievementAPI.jsonerror(achievementId, MessageType.pvrMessage_Achievements_AddFields);
                return;
            }
            JSONObject json_Message = new JSONObject(message);
            AchievementUpdate meg = new AchievementUpdate();
            meg.setHandleType(MessageType.pvrMessage_Achievements_AddFields);
            meg.setId(achievementId);
            meg.setMessage_IsError(false);
            meg.setJustUnlocked(json_Message.getBoolean("just_unlocked"));
            meg.setName(json_Message.getString("api_name"));
            AchievementAPI.add(meg);
        } catch (JSONException e) {
            AchievementAPI.jsonerror(achievementId, MessageType.pvrMessage_Achievements_AddFields);
            e.printStackTrace();
        }
    }
}

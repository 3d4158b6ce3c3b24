/*
 * Parses the progress returned for a by-name lookup into an AchievementProgressArray and posts it
 * to AchievementAPI, or posts an AchievementError when the HTTP call fails. Entries are read like
 * AllProgressCallback's, but without paging fields. Messages carry the GetProgressByName handle
 * type and the constructor's request id.
 */
package com.cyvarel.achievenment;

import com.quasavex.achievement.bean.AchievementError;
import com.quasavex.achievement.bean.AchievementProgress;
import com.quasavex.achievement.bean.AchievementProgressArray;
import com.quasavex.achievement.bean.MessageType;
import com.quasavex.achievement.utils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ProgressByNameCallback implements HttpUtils.HttpCallbackStringListener {
    private long requestId;

    ProgressByNameCallback(long id) {
        this.requestId = id;
    }

    @Override
    public final void onSuccess(String result) {
        AchievementProgressArray achieve_Array = new AchievementProgressArray();
        achieve_Array.setHandleType(MessageType.pvrMessage_Achievements_GetProgressByName);
        achieve_Array.setId(this.requestId);
        achieve_Array.setMessage_IsError(false);
        List<AchievementProgress> acList = new ArrayList<>();
        try {
            JSONObject jsonobject = new JSONObject(result);
            // The data key must hold an array of objects; otherwise nothing built so far is
            // posted, and jsonerror reports the failure.
            JSONArray jsonArray = jsonobject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jobject = jsonArray.getJSONObject(i);
                AchievementProgress achieve = new AchievementProgress();
                // All keys are optional. When present, count_progress must parse as an int and
                // is_unlocked as a boolean, or the whole reply falls to the catch.
                if (jobject.has("count_progress")) {
                    achieve.setCount_progress(jobject.getInt("count_progress"));
                }
                if (jobject.has("api_name")) {
                    achieve.setName(jobject.getString("api_name"));
                }
                if (jobject.has("is_unlocked")) {
                    achieve.setIsUnlocked(jobject.getBoolean("is_unlocked"));
                }
                if (jobject.has("unlock_time")) {
                    achieve.setUnlockTime(jobject.getString("unlock_time"));
                }
                if (jobject.has("bitfield_progress")) {
                    achieve.setBitfield_progress(jobject.getString("bitfield_progress"));
                }
                // Entries keep the server's order, and an entry with no recognised keys is still
                // added.
                acList.add(achieve);
            }
            achieve_Array.setAchilist(acList);
            AchievementAPI.add(achieve_Array);
        } catch (JSONException e) {
            AchievementAPI.jsonerror(this.requestId, MessageType.pvrMessage_Achievements_GetProgressByName);
            e.printStackTrace();
        }
    }

    @Override
    public final void onError(String errorInfo, int code) {
        AchievementError achieve_Error = new AchievementError();
        achieve_Error.setHandleType(MessageType.pvrMessage_Achievements_GetProgressByName);
        achieve_Error.setId(this.requestId);
        achieve_Error.setMessage_IsError(true);
        // Code 0 plus the HTTP status in httpCode marks a transport failure.
        achieve_Error.setCode(0);
        achieve_Error.setHttpCode(code);
        try {
            // The msg from a JSON error body becomes the message. A non-JSON body only logs a
            // stack trace before the error is posted.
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

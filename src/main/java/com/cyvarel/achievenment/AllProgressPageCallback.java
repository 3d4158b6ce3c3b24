/*
 * Parses a page of achievement progress from the server into an AchievementProgressArray for
 * AchievementAPI, or turns an HTTP failure into an AchievementError. Parsing and tagging match
 * AllProgressCallback, including the GetAllProgress handle type. The request id stored at
 * construction is what ties a posted page to the request that fetched it.
 */
package com.cyvarel.achievenment;

import com.quasavex.achievement.bean.AchievementError;
import com.quasavex.achievement.bean.AchievementProgress;
import com.quasavex.achievement.bean.AchievementProgressArray;
import com.quasavex.achievement.bean.MessageType;
import com.quasavex.achievement.utils.CommonUtil;
import com.quasavex.achievement.utils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AllProgressPageCallback implements HttpUtils.HttpCallbackStringListener {
    /**
     * Copied into the success, JSON-error and HTTP-error messages alike.
     */
    private long requestId;

    AllProgressPageCallback(long id) {
        this.requestId = id;
    }

    @Override
    public final void onSuccess(String result) {
        AchievementProgressArray achieve_Array = new AchievementProgressArray();
        List<AchievementProgress> achilist = new ArrayList<>();
        try {
            JSONObject jsonobject = new JSONObject(result);
            JSONArray jsonArray = jsonobject.getJSONArray("data");
            achieve_Array.setHandleType(MessageType.pvrMessage_Achievements_GetAllProgress);
            achieve_Array.setId(this.requestId);
            achieve_Array.setMessage_IsError(false);
            // A data array of length 0 is valid and posts an empty list. A non-object element
            // throws and drops the whole page.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jobject = jsonArray.getJSONObject(i);
                AchievementProgress achievementProgress = new AchievementProgress();
                // Each key is read only if present, leaving absent fields at the
                // AchievementProgress defaults.
                if (jobject.has("count_progress")) {
                    achievementProgress.setCount_progress(jobject.getInt("count_progress"));
                }
                if (jobject.has("api_name")) {
                    achievementProgress.setName(jobject.getString("api_name"));
                }
                if (jobject.has("is_unlocked")) {
                    achievementProgress.setIsUnlocked(jobject.getBoolean("is_unlocked"));
                }
                if (jobject.has("unlock_time")) {
                    achievementProgress.setUnlockTime(jobject.getString("unlock_time"));
                }
                if (jobject.has("bitfield_progress")) {
                    achievementProgress.setBitfield_progress(jobject.getString("bitfield_progress"));
                }
                achilist.add(achievementProgress);
            }
            // Example: if _next_url exists but CommonUtil.isNull judges it null, hasNextPage is
            // false, yet the value is still stored as nextUrl. A reply with no _next_url key gets
            // hasNextPage false and no nextUrl set.
            if (jsonobject.has("_next_url") && !CommonUtil.isNull(jsonobject.getString("_next_url"))) {
                achieve_Array.setHasNextPage(true);
            } else {
                achieve_Array.setHasNextPage(false);
            }
            if (jsonobject.has("_next_url")) {
                achieve_Array.setNextUrl(jsonobject.getString("_next_url"));
            }
            achieve_Array.setAchilist(achilist);
            AchievementAPI.add(achieve_Array);
        } catch (JSONException e) {
            // Any JSON failure, including a reply missing data, is reported through jsonerror with
            // this request's id; nothing from the partly built array is posted.
            AchievementAPI.jsonerror(this.requestId, MessageType.pvrMessage_Achievements_GetAllProgress);
            e.printStackTrace();
        }
    }

    @Override
    public final void onError(String errorInfo, int code) {
        AchievementError achieve_Error = new AchievementError();
        achieve_Error.setHandleType(MessageType.pvrMessage_Achievements_GetAllProgress);
        achieve_Error.setId(this.requestId);
        achieve_Error.setMessage_IsError(true);
        // 0 is used as the code for every HTTP failure, with the status carried separately in
        // httpCode.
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

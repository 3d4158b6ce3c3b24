/*
 * Parses the definitions returned for a by-name lookup into an AchievementDefinitionArray and
 * posts it to AchievementAPI, or posts an AchievementError for an HTTP failure. Entries are parsed
 * the same way as in AllDefinitionsCallback. No paging fields are read, so this result never has
 * its next-page state or URL set here. JSON failures go to AchievementAPI.jsonerror under the
 * GetDefinitionsByName handle type.
 */
package com.cyvarel.achievenment;

import com.quasavex.achievement.bean.Achievement;
import com.quasavex.achievement.bean.AchievementDefinitionArray;
import com.quasavex.achievement.bean.AchievementError;
import com.quasavex.achievement.bean.MessageType;
import com.quasavex.achievement.bean.Pvr_AchievementEnum;
import com.quasavex.achievement.utils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class DefinitionsByNameCallback implements HttpUtils.HttpCallbackStringListener {
    private long requestId;

    DefinitionsByNameCallback(long id) {
        this.requestId = id;
    }

    @Override
    public final void onSuccess(String result) {
        // The header fields are set before parsing. If parsing fails, this object is dropped and
        // jsonerror reports the failure instead.
        AchievementDefinitionArray achieve_Array = new AchievementDefinitionArray();
        achieve_Array.setHandleType(MessageType.pvrMessage_Achievements_GetDefinitionsByName);
        achieve_Array.setId(this.requestId);
        achieve_Array.setMessage_IsError(false);
        List<Achievement> acList = new ArrayList<>();
        try {
            JSONObject jsonobject = new JSONObject(result);
            JSONArray jsonArray = jsonobject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jobject = jsonArray.getJSONObject(i);
                Achievement achievement = new Achievement();
                // A missing bitfield_length, achievement_type, api_name or target in any entry
                // throws, so one bad entry fails the entire response.
                achievement.setBitfieldLength(jobject.getInt("bitfield_length"));
                String type = jobject.getString("achievement_type");
                Pvr_AchievementEnum pvr_AchievementEnum;
                // Only the exact strings simple, count and bitfield map to known types; anything
                // else, including other casing, becomes UNKNOWN.
                if (type != null && type.equals("simple")) {
                    pvr_AchievementEnum = Pvr_AchievementEnum.SIMPLE_TYPE;
                } else if (type != null && type.equals("count")) {
                    pvr_AchievementEnum = Pvr_AchievementEnum.COUNT_TYPE;
                } else if (type != null && type.equals("bitfield")) {
                    pvr_AchievementEnum = Pvr_AchievementEnum.BITFILED_TYPE;
                } else {
                    pvr_AchievementEnum = Pvr_AchievementEnum.UNKNOWN;
                }
                achievement.setType(pvr_AchievementEnum);
                achievement.setName(jobject.getString("api_name"));
                achievement.setTarget(jobject.getInt("target"));
                // Title, description, override text, secret flag and both image files are
                // optional. When present, is_secret must parse as a boolean, or the JSONException
                // path is taken.
                if (jobject.has("title")) {
                    achievement.setTitle(jobject.getString("title"));
                }
                if (jobject.has("description")) {
                    achievement.setDescription(jobject.getString("description"));
                }
                if (jobject.has("unlocked_description_override")) {
                    achievement.setUnlocked_description_override(jobject.getString("unlocked_description_override"));
                }
                if (jobject.has("is_secret")) {
                    achievement.setSecret(jobject.getBoolean("is_secret"));
                }
                if (jobject.has("unlocked_image_file")) {
                    achievement.setUnlocked_image_file(jobject.getString("unlocked_image_file"));
                }
                if (jobject.has("locked_image_file")) {
                    achievement.setLocked_image_file(jobject.getString("locked_image_file"));
                }
                // Entries keep the order of the data array.
                acList.add(achievement);
            }
            achieve_Array.setAchilist(acList);
            AchievementAPI.add(achieve_Array);
        } catch (JSONException e) {
            AchievementAPI.jsonerror(this.requestId, MessageType.pvrMessage_Achievements_GetDefinitionsByName);
            e.printStackTrace();
        }
    }

    @Override
    public final void onError(String errorInfo, int code) {
        AchievementError achieve_Error = new AchievementError();
        achieve_Error.setHandleType(MessageType.pvrMessage_Achievements_GetDefinitionsByName);
        achieve_Error.setId(this.requestId);
        achieve_Error.setMessage_IsError(true);
        // Code is fixed at 0, and the status goes in httpCode.
        achieve_Error.setCode(0);
        achieve_Error.setHttpCode(code);
        try {
            // When errorInfo is null, is not JSON or lacks msg, the error is still posted, just
            // without a message.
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

/*
 * Parses one page of achievement definitions from a JSON reply into an AchievementDefinitionArray
 * and passes it to AchievementAPI.add; a failed request produces an AchievementError instead. Each
 * entry of "data" becomes an Achievement. Missing required keys throw an exception, and optional
 * keys are copied only when present. The "_next_url" key controls paging: its value is stored, and
 * a usable value marks that another page exists. Any JSONException discards the whole page, which
 * is then reported through AchievementAPI.jsonerror with the same request id.
 */
package com.cyvarel.achievenment;

import com.quasavex.achievement.bean.Achievement;
import com.quasavex.achievement.bean.AchievementDefinitionArray;
import com.quasavex.achievement.bean.AchievementError;
import com.quasavex.achievement.bean.MessageType;
import com.quasavex.achievement.bean.Pvr_AchievementEnum;
import com.quasavex.achievement.utils.CommonUtil;
import com.quasavex.achievement.utils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class GetAllDefinitionsListener implements
    HttpUtils.HttpCallbackStringListener {
    private long requestId;

    GetAllDefinitionsListener(long id) {
        requestId = id;
    }

    @Override
    public final void onError(String message, int code) {
        AchievementError error = new AchievementError();
        error.setHandleType(MessageType.pvrMessage_Achievements_GetAllDefinitions);
        error.setId(requestId);
        error.setMessage_IsError(true);
        // As in the add-fields reply, the code is fixed at 0 and only the HTTP code varies.
        error.setCode(0);
        error.setHttpCode(code);
        if (message != null) {
            try {
                JSONObject json_Error = new JSONObject(message);
                if (json_Error.has("msg")) {
                    error.setMessage(json_Error.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        AchievementAPI.add(error);
    }

    @Override
    public final void onSuccess(String message) {
        AchievementDefinitionArray result = new AchievementDefinitionArray();

        List<Achievement> allData = new ArrayList<>();

        try {
            // Parsing happens before any header field is set, so a body without "data" sends only
            // a JSON error and never a half-filled result.
            JSONObject json_Message = new JSONObject(message);
            JSONArray array = json_Message.getJSONArray("data");
            result.setHandleType(MessageType.pvrMessage_Achievements_GetAllDefinitions);
            result.setId(requestId);
            result.setMessage_IsError(false);
            // An empty "data" array still sends a result, with an empty list.
            for (int i = 0; i < array.length(); i++) {
                JSONObject json_Entry = array.getJSONObject(i);
                Achievement data = new Achievement();
                // bitfield_length, achievement_type, api_name and target are required in every
                // entry, so one faulty entry aborts the whole page.
                data.setBitfieldLength(json_Entry.getInt("bitfield_length"));
                String type = json_Entry.getString("achievement_type");
                // Any other type string stays UNKNOWN; the match is case-sensitive, so "Count"
                // becomes UNKNOWN.
                Pvr_AchievementEnum value = Pvr_AchievementEnum.UNKNOWN;
                if (type != null && type.equals("simple")) {
                    value = Pvr_AchievementEnum.SIMPLE_TYPE;
                } else if (type != null && type.equals("count")) {
                    value = Pvr_AchievementEnum.COUNT_TYPE;
                } else if (type != null && type.equals("bitfield")) {
                    value = Pvr_AchievementEnum.BITFILED_TYPE;
                }
                data.setType(value);
                data.setName(json_Entry.getString("api_name"));
                data.setTarget(json_Entry.getInt("target"));
                // Optional keys are copied only when present, so an absent key leaves that
                // Achievement field unset.
                if (json_Entry.has("title")) {
                    data.setTitle(json_Entry.getString("title"));
                }
                if (json_Entry.has("description")) {
                    data.setDescription(json_Entry.getString("description"));
                }
                if (json_Entry.has("unlocked_description_override")) {
                    data.setUnlocked_description_override(json_Entry
                        .getString("unlocked_description_override"));
                }
                if (json_Entry.has("is_secret")) {
                    data.setSecret(json_Entry.getBoolean("is_secret"));
                }
                if (json_Entry.has("unlocked_image_file")) {
                    data.setUnlocked_image_file(json_Entry.getString("unlocked_image_file"));
                }
                if (json_Entry.has("locked_image_file")) {
                    data.setLocked_image_file(json_Entry.getString("locked_image_file"));
                }
                allData.add(data);
            }
            // There is another page only when the key exists and CommonUtil.isNull does not reject
            // its value.
            if (json_Message.has("_next_url")
                && !CommonUtil.isNull(json_Message.getString("_next_url"))) {
                result.setHaseNextPage(true);
            } else {
                result.setHaseNextPage(false);
            }
            // The URL is stored whenever the key exists, even if the check above marked it as no
            // next page.
            if (json_Message.has("_next_url")) {
                result.setNextUrl(json_Message.getString("_next_url"));
            }
            result.setAchilist(allData);
            AchievementAPI.add(result);
        } catch (JSONException e) {
            AchievementAPI.jsonerror(requestId, MessageType.pvrMessage_Achievements_GetAllDefinitions);
            e.printStackTrace();
        }
    }
}

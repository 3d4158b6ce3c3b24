/*
 * Stand-in for the game's achievement server (/pps/authorization/verify_access_token and
 * /pps/achievement/*), on 127.0.0.1. Plain and in memory: it knows the tokens and achievements it
 * is given and computes every answer from the requests: counts add up to the target and unlock,
 * bit fields are OR-ed, lists are paged two at a time through _next_url, and bad input gets a 4xx
 * with {"msg": ...}.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AchievementServer extends StubHttpServer {
    private static final int PAGE_SIZE = 2;

    private final Map<String, String> openIdsByToken = new HashMap<>();
    private final Map<String, JSONObject> definitions = new LinkedHashMap<>();
    /** Progress by open id, then api_name. */
    private final Map<String, Map<String, JSONObject>> progress = new HashMap<>();

    public AchievementServer() throws IOException {
        super();
    }

    public void addToken(String token, String openId) {
        openIdsByToken.put(token, openId);
    }

    /** type is simple, count or bitfield; target is the count, or the number of bits to set. */
    public void addAchievement(String apiName, String type, int target, int bitfieldLength, String title) throws JSONException {
        definitions.put(apiName, new JSONObject().put("api_name", apiName).put("achievement_type", type)
                .put("target", target).put("bitfield_length", bitfieldLength).put("title", title));
    }

    @Override
    protected synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.equals("/pps/authorization/verify_access_token")) {
                String openId = openIdsByToken.get(params.get("access_token"));
                boolean verified = openId != null && openId.equals(params.get("open_id"));
                send(exchange, 200, new JSONObject().put("verify_result", verified).toString());
            } else if (path.equals("/pps/achievement/get_all_definitions")) {
                sendPage(exchange, path, params, new ArrayList<>(definitions.values()));
            } else if (path.equals("/pps/achievement/get_definitions_by_name")) {
                List<JSONObject> list = new ArrayList<>();
                for (String name : names(params)) {
                    list.add(definition(name));
                }
                send(exchange, 200, new JSONObject().put("data", new JSONArray(list)).toString());
            } else {
                String openId = openIdsByToken.get(params.get("access_token"));
                if (openId == null) {
                    throw new StubError(401, "access_token is invalid");
                }
                Map<String, JSONObject> mine = progress.computeIfAbsent(openId, k -> new LinkedHashMap<>());
                if (path.equals("/pps/achievement/get_all_progress")) {
                    sendPage(exchange, path, params, new ArrayList<>(mine.values()));
                } else if (path.equals("/pps/achievement/get_progress_by_name")) {
                    List<JSONObject> list = new ArrayList<>();
                    for (String name : names(params)) {
                        definition(name);
                        list.add(progress(mine, name));
                    }
                    send(exchange, 200, new JSONObject().put("data", new JSONArray(list)).toString());
                } else {
                    String name = params.get("api_name");
                    JSONObject entry = progress(mine, name);
                    boolean wasUnlocked = entry.getBoolean("is_unlocked");
                    update(path, definition(name), entry, params);
                    boolean justUnlocked = !wasUnlocked && entry.getBoolean("is_unlocked");
                    if (justUnlocked) {
                        entry.put("unlock_time", String.valueOf(System.currentTimeMillis() / 1000));
                    }
                    send(exchange, 200, new JSONObject().put("api_name", name).put("just_unlocked", justUnlocked).toString());
                }
            }
        } catch (StubError e) {
            send(exchange, e.status, "{\"msg\":" + JSONObject.quote(e.getMessage()) + "}");
        } catch (JSONException e) {
            send(exchange, 400, "{\"msg\":" + JSONObject.quote(e.getMessage()) + "}");
        }
    }

    private void update(String path, JSONObject definition, JSONObject entry, Map<String, String> params) throws JSONException, StubError {
        String type = definition.getString("achievement_type");
        if (path.equals("/pps/achievement/add_count") && type.equals("count")) {
            String count = params.get("count");
            if (count == null || !count.matches("[0-9]+")) {
                throw new StubError(400, "count is not a number");
            }
            entry.put("count_progress", entry.getLong("count_progress") + Long.parseLong(count));
            entry.put("is_unlocked", entry.getLong("count_progress") >= definition.getInt("target"));
        } else if (path.equals("/pps/achievement/add_fields") && type.equals("bitfield")) {
            String fields = params.get("fields");
            int length = definition.getInt("bitfield_length");
            if (fields == null || !fields.matches("[01]+") || fields.length() > length) {
                throw new StubError(400, "fields must be at most " + length + " bits of 0 and 1");
            }
            char[] bits = entry.getString("bitfield_progress").toCharArray();
            int set = 0;
            for (int i = 0; i < bits.length; i++) {
                if (i < fields.length() && fields.charAt(i) == '1') {
                    bits[i] = '1';
                }
                set += bits[i] == '1' ? 1 : 0;
            }
            entry.put("bitfield_progress", new String(bits));
            entry.put("is_unlocked", set >= definition.getInt("target"));
        } else if (path.equals("/pps/achievement/unlock") && type.equals("simple")) {
            entry.put("is_unlocked", true);
        } else {
            throw new StubError(400, path.substring(path.lastIndexOf('/') + 1) + " does not fit " + type + " achievement " + definition.getString("api_name"));
        }
    }

    private JSONObject definition(String name) throws StubError {
        JSONObject definition = definitions.get(name);
        if (definition == null) {
            throw new StubError(404, "no achievement " + name);
        }
        return definition;
    }

    private JSONObject progress(Map<String, JSONObject> mine, String name) throws JSONException, StubError {
        JSONObject entry = mine.get(name);
        if (entry == null) {
            char[] bits = new char[definition(name).getInt("bitfield_length")];
            Arrays.fill(bits, '0');
            entry = new JSONObject().put("api_name", name).put("count_progress", 0)
                    .put("bitfield_progress", new String(bits)).put("is_unlocked", false).put("unlock_time", "");
            mine.put(name, entry);
        }
        return entry;
    }

    /** api_names=["a","b"] */
    private static List<String> names(Map<String, String> params) throws JSONException {
        JSONArray array = new JSONArray(params.get("api_names"));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            names.add(array.getString(i));
        }
        return names;
    }

    /** One page of PAGE_SIZE entries; _next_url asks for the next one and is empty on the last. */
    private void sendPage(HttpExchange exchange, String path, Map<String, String> params, List<JSONObject> all) throws IOException, JSONException {
        int page = params.containsKey("page") ? Integer.parseInt(params.get("page")) : 0;
        int end = Math.min(all.size(), (page + 1) * PAGE_SIZE);
        String next = "";
        if (end < all.size()) {
            String token = params.containsKey("access_token") ? "access_token=" + params.get("access_token") : "app_id=" + params.get("app_id");
            next = url() + path + "?" + token + "&page=" + (page + 1);
        }
        JSONArray data = new JSONArray(all.subList(Math.min(end, page * PAGE_SIZE), end));
        send(exchange, 200, new JSONObject().put("data", data).put("_next_url", next).toString());
    }

    private static class StubError extends Exception {
        final int status;

        StubError(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}

/*
 * A static client for an achievement web service on Android. Each pvr_Achievements_* call draws a
 * random message id and checks its context and the network. It then either starts an asynchronous
 * HttpUtils request whose callback is built with that id, or builds an AchievementError with that
 * id and passes it to add; the caller gets the id back at once. registerNetwork must run first,
 * because it sets the shared context, the SharedPrefUtil store and baseUrl, and it hooks
 * connectivity changes. While offline, add-count, unlock and add-fields calls are kept as one JSON
 * array under CATCH_KEY, which updateCatch later sends again to the same endpoints.
 */
package com.cyvarel.achievenment;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import com.quasavex.achievement.bean.AchievementError;
import com.quasavex.achievement.bean.MessageType;
import com.quasavex.achievement.bean.PvrMessage;
import com.quasavex.achievement.utils.CommonUtil;
import com.quasavex.achievement.utils.HttpUtils;
import com.quasavex.achievement.utils.NetWorkStateReceiver;
import com.quasavex.achievement.utils.SharedPrefUtil;
import com.quasavex.initserver.jar.InitServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AchievementAPI
{
    /**
     * Result codes that the request methods set on AchievementError through setCode:
     * PARAM_INVALIDE for bad arguments, a missing context or an empty service URL, and
     * NETWORK_INVALIDE when CommonUtil reports no connection.
     */
    public static final int NETWORK_OK = 0;
    public static final int PARAM_INVALIDE = -1;
    public static final int NETWORK_INVALIDE = -2;
    public static final int NOT_INTIALIZE = -3;

    /**
     * pvr_PopMessage always reads and removes index 0, so entries leave in the order they were
     * appended.
     */
    public static List handleList = Collections.synchronizedList(new ArrayList()); //消息缓存队列

    /**
     * Both are overwritten on every init. The cache writers tag entries with them, and updateCatch
     * compares a cached open_id against openId to choose which token to send.
     */
    static String openId = "";
    static String accessToken = "";

    static ReentrantLock catchLock = new ReentrantLock(true);
    public Handler mhandler = new Handler();

    /**
     * Set by init for any non-null context, but by registerNetwork only while still null. Most
     * request methods report PARAM_INVALIDE while it is null.
     */
    private static Context globalContext = null;
    private static ReentrantLock lock = new ReentrantLock(true); //消息缓存队列锁

    /**
     * Wraps the message in a DelayedMessageTask and hands it to the cached thread pool. The method
     * returns without waiting, and the pool may run separate tasks on separate threads.
     */
    public static void add(PvrMessage msg)
    {
        lock.lock();
        Log.i("AchievementAPI", "add msg " + msg.getId() + "  " + msg.getHandleType());
        executor.execute(new DelayedMessageTask(msg));
        lock.unlock();
    }


    /**
     * Returns null when the queue is empty, otherwise the oldest entry, which is removed.
     */
    public static PvrMessage pvr_PopMessage()
    {
        PvrMessage msg = null;
        if (handleList.size() > 0)
        {
            msg = (PvrMessage) handleList.get(0);
            handleList.remove(0);
        }
        return msg;
    }

    /**
     * Created once and reused across repeated registerNetwork calls.
     */
    private static NetWorkStateReceiver networkReceiver = null; //监听网络状态
    private static ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Set by registerNetwork and cleared by unregisterNetwork, so unregistering twice does nothing
     * the second time.
     */
    private static boolean receiverRegistered = false;
    /**
     * Empty until registerNetwork, pvr_Achievements_GetAllDefinitions or
     * pvr_Achievements_GetDefinitionsByName fills it from InitServer.GetUrlWithSuffix. Requests
     * built before then use a bare path.
     */
    private static String baseUrl = "";
    /**
     * Null until registerNetwork runs, and every cache method and updateCatch dereferences it.
     */
    private static SharedPrefUtil prefUtil = null; //缓存网络未通时 消息信息

    /**
     * 生成随机消息ID，失败时返回0
     **/
    public static  long pvrRequest()
    {
        try
        {
            Random random = new Random();// 定义随机类

            // nextDouble lies in [0,1), so the scaled value is below 99,999,000 and the cast
            // truncates it. Ids therefore run from 1000 to 99,999,999; for example, 0.5 gives
            // 49,999,500 + 1000 = 50,000,500.
            return 1000+ (long)(random.nextDouble()*9.9999E07);
        }
        catch (Exception e)
        {

            e.printStackTrace();
            // 0 falls below the normal range, so it marks a failed draw, and callers return it
            // unchanged as their message id.
            return 0;
        }

    }

    /**
     * Stores the credentials before any check, so they are kept even when verification is skipped.
     * Verification needs a non-empty baseUrl, so registerNetwork or a definitions lookup must come
     * first; otherwise an error with PARAM_INVALIDE is queued. The returned id tags either the
     * VerifyTokenCallback result or the queued error.
     */
    public static long init(String accessToken_,String openId_ ,Context context)
    {
        openId = openId_;
        accessToken = accessToken_;
        long id = pvrRequest();
        Log.e("AchievementAPI","Achievement version 0.0.1.1");
        if(context != null)
        {
            // Kept even when the URL or network check below fails, so later request methods can
            // still find a context.
            globalContext = context;
            if(baseUrl != null&&!baseUrl.equals(""))
            {
                Log.i("AchievementAPI", "url  " + baseUrl);
                if (CommonUtil.isNetworkAvailable(context) )
                {
                    Map params = new HashMap();
                    params.put("access_token",accessToken_);
                    params.put("open_id",openId_);

                    // The verify result arrives asynchronously through VerifyTokenCallback, which
                    // is built with the same id returned below.
                    HttpUtils.doPostAsyn(baseUrl+ "/pps/authorization/verify_access_token", params, new VerifyTokenCallback(id));
                }
                else
                {
                    AchievementError msg = new AchievementError();
                    msg.setHandleType(MessageType.pvrMessage_Achievements_verify_access_token);
                    msg.setId(id);
                    msg.setMessage_IsError(true);
                    msg.setCode(NETWORK_INVALIDE);
                    msg.setMessage("network is not available");
                    add(msg);
                }
            }
            else
            {
                AchievementError msg = new AchievementError();
                msg.setHandleType(MessageType.pvrMessage_Achievements_verify_access_token);
                msg.setId(id);
                msg.setMessage_IsError(true);
                msg.setCode(PARAM_INVALIDE);
                msg.setMessage("Achievementurl is not available");
                add(msg);
            }

        }
        else
        {
            AchievementError msg = new AchievementError();
            msg.setHandleType(MessageType.pvrMessage_Achievements_verify_access_token);
            msg.setId(id);
            msg.setMessage_IsError(true);
            msg.setCode(PARAM_INVALIDE);
            msg.setMessage("context is null");
            add(msg);
        }
        return id;
    }


    /**
     * Public so that response callbacks can report an unparseable body under the original request
     * id and type. The code is 0, equal to NETWORK_OK, so the error flag and the message carry the
     * failure.
     */
    public static void jsonerror(long id, MessageType type)
    {
        AchievementError msg = new AchievementError();
        msg.setHandleType(type);
        msg.setId(id);
        msg.setMessage_IsError(true);
        msg.setCode(0);
        msg.setHttpCode(10000);
        msg.setMessage("json data from service is incorrect format");
        add(msg);
    }


    /**
     * Online, it posts the count with the access_token argument. Offline, it caches the count
     * under the openId and token stored by init, yet still reports NETWORK_INVALIDE, because the
     * request itself did not go through.
     */
    public static long pvr_Achievements_AddCount( String api_name,  long count,  String access_token )
    {

        long id = pvrRequest();
        if(globalContext == null)
        {
            AchievementError msg = new AchievementError();
            msg.setId(id);
            msg.setHandleType(MessageType.pvrMessage_Achievements_AddCount);
            msg.setMessage_IsError(true);
            msg.setCode(PARAM_INVALIDE);
            msg.setMessage("globalContext  is null");
            add(msg);
            return id;
        }
        if(!CommonUtil.isNetworkAvailable(globalContext))
        {
            // catchCount reads prefUtil, which requires that registerNetwork has already run.
            catchCount(openId, api_name, count);//catch ：openid  apiname   count;
            AchievementError msg = new AchievementError();
            msg.setHandleType(MessageType.pvrMessage_Achievements_AddCount);
            msg.setId(id);
            msg.setMessage_IsError(true);
            msg.setCode(NETWORK_INVALIDE);
            msg.setMessage("network is not available");
            add(msg);
        }
        else
        {

            Map params = new HashMap();
            params.put("api_name",api_name);
            params.put("count",count);
            params.put("access_token",access_token);

            HttpUtils.doPostAsyn( baseUrl+"/pps/achievement/add_count", params, new AddCountCallback(id));
        }
        return id;

    }

    /**
     * Merges a pending add-count into the CATCH_KEY array and writes nothing when open_id is
     * empty. A matching entry is taken out by getCatch and appended again with the summed count: a
     * stored 3 plus a new 5 leaves one entry of 8 at the end. A new entry records the token saved
     * by init.
     */
    public static void catchCount( String open_id,  String api_name,  long count)
    {
        if(CommonUtil.isNull(open_id))
            return ;

        JSONArray catArray = null;
        JSONObject catJson = null;
        // The whole queue is one JSON string, read and written back in full on every call.
        String catVal = prefUtil.getValue("CATCH_KEY","");

        try
        {

            if(CommonUtil.isNull(catVal))
            {
                catArray = new JSONArray();
            }
            else
            {
                catArray = new JSONArray(catVal);
                // getCatch removes the match from catArray and persists that removal, so appending
                // catJson below keeps one entry per open_id, api_name and type.
                catJson = getCatch(catArray, open_id, api_name, "AddCount");
            }

            if(catJson != null)
            {
                long cou = catJson.getLong("count");
                cou += count;
                catJson.put("count", cou);
            }
            else
            {
                catJson = new JSONObject();
                catJson.put("api_name", api_name);
                catJson.put("open_id", open_id);
                catJson.put("count", count);
                catJson.put("type", "AddCount");
                catJson.put("access_token", accessToken);
            }

            catArray.put(catJson);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        prefUtil.setValue("CATCH_KEY",catArray.toString());
    }

    /**
     * Keeps at most one pending unlock per open_id and api_name. A repeated offline unlock moves
     * the existing entry to the end instead of adding a copy.
     */
    public static void catchUnlock( String open_id,  String api_name)
    {
        if(CommonUtil.isNull(open_id))
            return ;
        JSONArray catArray = null;
        JSONObject catJson = null;
        String catVal = prefUtil.getValue("CATCH_KEY", "");
        try
        {

            if(CommonUtil.isNull(catVal))
            {
                catArray = new JSONArray();
            }
            else
            {
                catArray = new JSONArray(catVal);
                catJson = getCatch(catArray, open_id, api_name, "Unlock");
            }

            // An unlock entry has no counter, so a match goes back unchanged.
            if(catJson != null)
            {

            }
            else
            {
                catJson = new JSONObject();
                catJson.put("api_name", api_name);
                catJson.put("open_id", open_id);
                catJson.put("type", "Unlock");
                catJson.put("access_token", accessToken);
            }
            catArray.put(catJson);

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        prefUtil.setValue("CATCH_KEY",catArray.toString());
    }
    /**
     * Same pattern as catchCount, with the type tag "AddFileds". updateCatch tests for exactly
     * this spelling, so the two must stay equal. An existing entry's fields string is combined
     * with the new one through CommonUtil.mergeBit.
     */
    public static void catchBitfields(String open_id,  String api_name,  String bitfields)
    {

        if(CommonUtil.isNull(open_id))
            return ;
        JSONArray catArray = null;
        JSONObject catJson = null;
        String catVal = prefUtil.getValue("CATCH_KEY", "");

        try
        {
            if(CommonUtil.isNull(catVal)){
                catArray = new JSONArray();
            }
            else
            {
                catArray = new JSONArray(catVal);
                catJson = getCatch(catArray, open_id, api_name, "AddFileds");
            }
            if(catJson != null)
            {
                String oldBit = catJson.getString("fields");
                String newBitField = CommonUtil.mergeBit(oldBit,bitfields);

                catJson.put("fields", newBitField);
            }
            else
            {
                catJson = new JSONObject();
                catJson.put("api_name", api_name);
                catJson.put("open_id", open_id);
                catJson.put("fields", bitfields);
                catJson.put("type", "AddFileds");
                catJson.put("access_token", accessToken);
            }
            catArray.put(catJson);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        prefUtil.setValue("CATCH_KEY",catArray.toString());
    }

    /**
     * Scans the array in order for the first object whose type, open_id and api_name all match. It
     * removes that object from the passed array, saves the shortened array to CATCH_KEY and
     * returns the object; otherwise it returns null, including for a null array. Because of that
     * save, a caller that does not write the entry back loses it.
     */
    public static JSONObject getCatch(JSONArray array,String open_id,String api_name,String type)
    {

        if (array != null)
        {
            int len = array.length();
            for (int i = 0; i < len; i++)
            {
                try
                {
                    // A missing type, api_name or open_id key throws a JSONException that the
                    // catch below absorbs, so that element is skipped and the scan goes on.
                    JSONObject json = array.getJSONObject(i);
                    String type_ = json.getString("type");
                    String api_name_ = json.getString("api_name");
                    String open_id_ = json.getString("open_id");
                    if (json != null && CommonUtil.isEquals(type_, type) && CommonUtil.isEquals(open_id_, open_id) && CommonUtil.isEquals(api_name_, api_name))
                    {
                        // Returning right after the removal means the shifted indices and the old
                        // len are never used again.
                        array.remove(i);
                        prefUtil.setValue("CATCH_KEY",array.toString());
                        return json;
                    }
                    Log.i("AchievementAPI","jsonarray   " + array.length());
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Fields must pass CommonUtil.isNumber before anything is cached or sent. Offline values are
     * cached through catchBitfields, and online ones are posted with the access_token argument.
     */
    public static long pvr_Achievements_AddFields(String api_name,  String fields,  String access_token )
    {

        long msgid = pvrRequest();
        if(globalContext == null)
        {
            AchievementError msg = new AchievementError();
            msg.setHandleType(MessageType.pvrMessage_Achievements_AddFields);
            msg.setId(msgid);
            msg.setMessage_IsError(true);
            msg.setCode(PARAM_INVALIDE);
            msg.setMessage("globalContext  is null");
            add(msg);
            return msgid;

        }
        // Validation comes before the network check, so a rejected fields value is never cached.
        if(!CommonUtil.isNumber(fields))
        {
            AchievementError msg = new AchievementError();
            msg.setHandleType(MessageType.pvrMessage_Achievements_AddFields);
            msg.setId(msgid);
            msg.setMessage_IsError(true);
            msg.setCode(PARAM_INVALIDE);
            msg.setMessage("fields is error");
            add(msg);
            return msgid;
        }

        if(!CommonUtil.isNetworkAvailable(globalContext))
        {
            //网络没有开启 捕获 消息 筹网络发送
            catchBitfields(openId,api_name,fields);
            AchievementError msg = new AchievementError();
            msg.setHandleType(MessageType.pvrMessage_Achievements_AddFields);
            msg.setId(msgid);
            msg.setMessage_IsError(true);
            msg.setCode(NETWORK_INVALIDE);
            msg.setMessage("network is not available");
            add(msg);
            return msgid;
        }
        Map params = new HashMap();

        params.put("api_name",api_name);
        params.put("fields",fields);
        params.put("access_token",access_token);
        HttpUtils.doPostAsyn(baseUrl+"/pps/achievement/add_fields",params, new AddFieldsListener(msgid));

        return msgid;
    }

    /**
     * Uses the passed context instead of globalContext. It refreshes baseUrl from InitServer on
     * each call, after the network check, so a successful call also gives later requests a base
     * URL. The query adds the trimmed app_id and CommonUtil.getLocalLanguage.
     */
    public static long pvr_Achievements_GetAllDefinitions( String app_id , Context context)
    {

        long msgid = pvrRequest();

        if(context == null)
        {
            AchievementError msg = new AchievementError();
            msg.setId(msgid);
            msg.setHandleType(MessageType.pvrMessage_Achievements_GetAllDefinitions);
            msg.setMessage_IsError(true);
            msg.setCode(PARAM_INVALIDE);
            msg.setMessage("globalContext  is null");
            add(msg);
            return msgid;
        }
        if(!CommonUtil.isNetworkAvailable(context))
        {
            AchievementError msg = new AchievementError();
            msg.setHandleType(MessageType.pvrMessage_Achievements_GetAllDefinitions);
            msg.setId(msgid);
            msg.setMessage_IsError(true);
            msg.setCode(NETWORK_INVALIDE);
            msg.setMessage("network is not available");
            add(msg);
            return msgid;
        }

        InitServer.init(context);
        baseUrl = InitServer.GetUrlWithSuffix("Achievement");
        if(!CommonUtil.isNull(app_id))
        {
            app_id = app_id.trim();
        }
        String url = baseUrl+"/pps/achievement/get_all_definitions"+"?app_id="+app_id+"&language_code="+CommonUtil.getLocalLanguage();
        HttpUtils.doGetAsyn(url,new GetAllDefinitionsListener(msgid));



        return msgid;
    }
    /**
     * The caller supplies the full URL, so baseUrl is neither read nor changed. Errors use the
     * GetAllDefinitions message type.
     */
    public static long pvr_Achievements_GetAllDefinitionsByUrl( String url , Context context)
    {

        long msgid = pvrRequest();
        if(context == null)
        {
            AchievementError msg = new AchievementError();
            msg.setHandleType(MessageType.pvrMessage_Achievements_GetAllDefinitions);
            msg.setId(msgid);
            msg.setMessage_IsError(true);
            msg.setCode(PARAM_INVALIDE);
            msg.setMessage("globalContext  is null");
            add(msg);
            return msgid;
        }
        if(!CommonUtil.isNetworkAvailable(context))
        {
            AchievementError msg = new AchievementError();
            msg.setHandleType(MessageType.pvrMessage_Achievements_GetAllDefinitions);
            msg.setId(msgid);
            msg.setMessage_IsError(true);
            msg.setCode(NETWORK_INVALIDE);
            msg.setMessage("network is not available");
            add(msg);
            return msgid;
        }
        HttpUtils.doGetAsyn(url,new AllDefinitionsCallback(msgid));

        return msgid;
    }

    /**
     * Uses the current baseUrl without refreshing it, and the token goes into the query string.
     */
    public static long pvr_Achievements_GetAllProgress(String access_token)
    {

        long msgid = pvrRequest();

        if(globalContext == null)
        {
            AchievementError msg = new AchievementError();
            msg.setHandleType(MessageType.pvrMessage_Achievements_GetAllProgress);
            msg.setId(msgid);
            msg.setMessage_IsError(true);
            msg.setCode(PARAM_INVALIDE);
            msg.setMessage("globalContext  is null");
            add(msg);
            return msgid;
        }
        if(!CommonUtil.isNetworkAvailable(globalContext))
        {
            AchievementError msg = new AchievementError();
            msg.setHandleType(MessageType.pvrMessage_Achievements_GetAllProgress);
            msg.setId(msgid);
            msg.setMessage_IsError(true);
            msg.setCode(NETWORK_INVALIDE);
            msg.setMessage("network is not available");
            add(msg);
            return msgid;
        }

        String url = baseUrl+"/pps/achievement/get_all_progress"+"?access_token="+access_token;
        HttpUtils.doGetAsyn(url, new AllProgressCallback(msgid));


        return msgid;
    }

    /**
     * The caller supplies the full URL. The response goes to AllProgressPageCallback, which is a
     * separate callback from the one pvr_Achievements_GetAllProgress uses.
     */
    public static long pvr_Achievements_GetAllProgressByUrl( String url )
    {

        long msgid = pvrRequest();

        if(globalContext == null)
        {
            AchievementError msg = new AchievementError();
            msg.setHandleType(MessageType.pvrMessage_Achievements_GetAllProgress);
            msg.setId(msgid);
            msg.setMessage_IsError(true);
            msg.setCode(PARAM_INVALIDE);
            msg.setMessage("globalContext  is null");
            add(msg);
            return msgid;
        }
        if(!CommonUtil.isNetworkAvailable(globalContext))
        {
            AchievementError msg = new AchievementError();
            msg.setHandleType(MessageType.pvrMessage_Achievements_GetAllProgress);
            msg.setId(msgid);
            msg.setMessage_IsError(true);
            msg.setCode(NETWORK_INVALIDE);
            msg.setMessage("network is not available");
            add(msg);
            return msgid;
        }


        HttpUtils.doGetAsyn(url, new AllProgressPageCallback(msgid));
        return msgid;
    }

    /**
     * An empty name array or a null context is reported as PARAM_INVALIDE before the network is
     * checked.
     */
    public static long pvr_Achievements_GetDefinitionsByName(String[] api_names , Context context)
    {
        long msgid = pvrRequest();
        if(api_names.length <= 0 || context == null)
        {
            AchievementError msg = new AchievementError();
            msg.setHandleType(MessageType.pvrMessage_Achievements_GetDefinitionsByName);
            msg.setId(msgid);
            msg.setMessage_IsError(true);
            msg.setCode(PARAM_INVALIDE);
            msg.setMessage("api_name array  length <=0 or globalContext is null");
            add(msg);
            return msgid;
        }
        if(!CommonUtil.isNetworkAvailable(context))
        {
            AchievementError msg = new AchievementError();
            msg.setHandleType(MessageType.pvrMessage_Achievements_GetDefinitionsByName);
            msg.setId(msgid);
            msg.setMessage_IsError(true);
            msg.setCode(NETWORK_INVALIDE);
            msg.setMessage("network is not available");
            add(msg);
            return msgid;
        }


        // Builds a JSON-style list in the query; for names {"a","b"} it yields
        // api_names=["a","b"]. The names go in unchanged between the quotes.
        String parambuffer = "api_names=[";
        if(api_names.length > 0)
        {
            for (int i = 0; i < api_names.length; i++)
            {
                if (i == api_names.length - 1)
                {
                    parambuffer = parambuffer + "\"" + api_names[i] + "\"]";
                }
                else
                {
                    parambuffer = parambuffer + "\"" + api_names[i] + "\",";
                }
            }
        }

        // Refreshes baseUrl the same way pvr_Achievements_GetAllDefinitions does.
        InitServer.init(context);
        baseUrl = InitServer.GetUrlWithSuffix("Achievement");

        String url = baseUrl+"/pps/achievement/get_definitions_by_name"+"?"+parambuffer+"&language_code="+CommonUtil.getLocalLanguage();
        HttpUtils.doGetAsyn(url, new DefinitionsByNameCallback( msgid));
        return msgid;
    }

    /**
     * Same list format as pvr_Achievements_GetDefinitionsByName, but it relies on the current
     * baseUrl and on globalContext.
     */
    public static long pvr_Achievements_GetProgressByName( String[] api_names,  String access_token)
    {
        long msgid = pvrRequest();
        if(api_names.length <= 0|| globalContext == null)
        {
            AchievementError msg = new AchievementError();
            msg.setHandleType(MessageType.pvrMessage_Achievements_GetProgressByName);
            msg.setId(msgid);
            msg.setMessage_IsError(true);
            msg.setCode(PARAM_INVALIDE);
            msg.setMessage("api_name array  length <=0 or globalContext is null");
            add(msg);
            return msgid;
        }

        if( !CommonUtil.isNetworkAvailable(globalContext))
        {
            AchievementError msg = new AchievementError();
            msg.setHandleType(MessageType.pvrMessage_Achievements_GetProgressByName);
            msg.setId(msgid);
            msg.setMessage_IsError(true);
            msg.setCode(NETWORK_INVALIDE);
            msg.setMessage("network is not available");
            add(msg);
            return msgid;
        }


        String parambuffer = "api_names=[";

        if(api_names.length > 0)
        {
            for (int i = 0; i < api_names.length; i++)
            {
                if (i == api_names.length - 1)
                {
                    parambuffer = parambuffer + "\"" + api_names[i] + "\"]";
                }
                else
                {
                    parambuffer = parambuffer + "\"" + api_names[i] + "\",";
                }
            }
        }
        String url = baseUrl+"/pps/achievement/get_progress_by_name"+"?"+parambuffer+"&access_token="+access_token;
        HttpUtils.doGetAsyn(url,new ProgressByNameCallback(msgid));
        return msgid;
    }

    /**
     * Online, it posts the unlock with the access_token argument. Offline, it caches the unlock
     * under init's openId through catchUnlock, then reports NETWORK_INVALIDE.
     */
    public static long pvr_Achievements_Unlock( String api_name,  String access_token)
    {
        long msgid = pvrRequest();

        if(globalContext == null)
        {
            AchievementError msg = new AchievementError();
            msg.setHandleType(MessageType.pvrMessage_Achievements_Unlock);
            msg.setId(msgid);
            msg.setMessage_IsError(true);
            msg.setCode(PARAM_INVALIDE);
            msg.setMessage("globalContext  is null");
            add(msg);
            return msgid;
        }

        if(!CommonUtil.isNetworkAvailable(globalContext))
        {

            catchUnlock(openId, api_name);//catch ：openid   apiname
            AchievementError msg = new AchievementError();
            msg.setHandleType(MessageType.pvrMessage_Achievements_Unlock);
            msg.setId(msgid);
            msg.setMessage_IsError(true);
            msg.setCode(NETWORK_INVALIDE);
            msg.setMessage("network is not available");
            add(msg);
            return msgid;
        }
        Map params = new HashMap();
        params.put("api_name",api_name);
        params.put("access_token",access_token);

        HttpUtils.doPostAsyn(baseUrl+ "/pps/achievement/unlock", params, new UnlockCallback(msgid));

        return msgid;
    }

    /**
     * Does nothing for a null context. It sets prefUtil and baseUrl, which the cache methods,
     * updateCatch and init's verification depend on, so it belongs at start-up. It registers for
     * connectivity broadcasts and adds a NetworkStateCallback.
     */
    public static void registerNetwork(Context context)
    {
        if(globalContext == null&&context != null)
            globalContext = context;
        if(context != null)
        {
            if(networkReceiver == null)
                networkReceiver = new NetWorkStateReceiver();
            // Rebuilt from globalContext on every call, and that keeps the first non-null context
            // seen.
            prefUtil = new SharedPrefUtil(globalContext);
            InitServer.init(context);
            baseUrl = InitServer.GetUrlWithSuffix("Achievement");
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            context.registerReceiver(networkReceiver, filter);
            networkReceiver.registerNetworkCallback(new NetworkStateCallback());
            receiverRegistered = true;
            Log.i("AchievementAPI", "registerNetwork ");
        }
    }

    /**
     * Acts only after registerNetwork has registered the receiver, and it unregisters through
     * globalContext. networkReceiver is kept, so a later registerNetwork reuses it.
     */
    public static void unregisterNetwork()
    {
        if(globalContext != null&&receiverRegistered)
        {
            Log.i("AchievementAPI", "unregisterNetwork ");
            globalContext.unregisterReceiver(networkReceiver);
            receiverRegistered = false;

        }
    }

    /**
     * Sends every cached entry again when the network is up, and does nothing when the cache, the
     * given token or openId is empty. Entries of the current openId use the accessToken argument;
     * others use the token stored in the entry. Each entry gets its own asynchronous POST. Entries
     * are not removed here, because the callbacks receive the live array and the api_name.
     */
    public static void updateCatch(String accessToken)
    {
        if (CommonUtil.isNetworkAvailable(globalContext) )
        {
            String val = prefUtil.getValue("CATCH_KEY", "");
            Log.i("AchievementAPI", "networkStateChanged: catch");
            if (CommonUtil.isNull(val) || CommonUtil.isNull(accessToken) || CommonUtil.isNull(openId))
            {
                return;
            }
            try
            {
                // The catch wraps the whole loop, so an element that is not an object, or lacks a
                // type, stops the replay of every later entry.
                JSONArray jsonArray = new JSONArray(val);
                // 长度每次重新读取，回调可能会修改数组
                for(int i = 0;i < jsonArray.length(); i++)
                {
                    JSONObject object = jsonArray.getJSONObject(i);
                    if(!object.has("open_id"))
                    {
                        // Entries without an open_id are skipped.
                        continue;
                    }
                    String type_ = object.getString("type");
                    String openid_ = object.getString("open_id");
                    String token_ = accessToken;


                    if (CommonUtil.isEquals(type_, "AddCount"))
                    {
                        if(!CommonUtil.isEquals(openid_, openId))
                        {
                            token_ = object.getString("access_token");
                        }
                        String api_name = object.getString("api_name");
                        // The stored count is a number, and getString passes its text form to the
                        // request.
                        String count = object.getString("count");
                        Map params = new HashMap();
                        params.put("api_name",api_name);
                        params.put("count",count);
                        params.put("access_token",token_);
                        Log.i("AchievementAPI", "add catch count ");
                        HttpUtils.doPostAsyn(baseUrl+"/pps/achievement/add_count", params, new AddCountCacheCallback(jsonArray,api_name));
                    }
                    else if (CommonUtil.isEquals(type_, "Unlock"))
                    {
                        if(!CommonUtil.isEquals(openid_, openId))
                        {
                            token_ = object.getString("access_token");
                        }
                        String api_name = object.getString("api_name");
                        Map params = new HashMap();
                        params.put("api_name",api_name);
                        params.put("access_token",token_);
                        HttpUtils.doPostAsyn(baseUrl+"/pps/achievement/unlock", params, new UnlockCacheCallback(jsonArray,api_name));
                    }
                    else if (CommonUtil.isEquals(type_, "AddFileds"))
                    {
                        if(!CommonUtil.isEquals(openid_, openId))
                        {
                            token_ = object.getString("access_token");
                        }
                        String api_name = object.getString("api_name");
                        String fields = object.getString("fields");
                        Map params = new HashMap();
                        params.put("api_name",api_name);
                        params.put("fields",fields);
                        params.put("access_token",token_);

                        // The "AddFileds" spelling matches the tag written by catchBitfields. An
                        // entry with any other type gets no request.
                        HttpUtils.doPostAsyn(baseUrl+"/pps/achievement/add_fields", params, new CatchFieldsListener(jsonArray,api_name));
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }
}

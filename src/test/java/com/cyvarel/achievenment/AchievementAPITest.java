/*
 * Robolectric tests for AchievementAPI against a local AchievementServer: init and token checks,
 * count, bit-field and unlock updates, paged definition and progress fetches, error reporting, and
 * the offline cache replayed when the network returns. AchievementAPI keeps its state in static
 * fields, so setUp resets them by reflection, and InitServerProvider supplies the server address
 * that setting writes. Each request returns an id at once and its result is queued later; await
 * polls pvr_PopMessage until the message with that id appears, so results are read only through
 * it. setOnline switches connectivity and, when restoring it, broadcasts the change so
 * NetWorkStateReceiver starts a replay.
 */
package com.cyvarel.achievenment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.quasavex.achievement.bean.AchievementDefinitionArray;
import com.quasavex.achievement.bean.AchievementError;
import com.quasavex.achievement.bean.AchievementProgressArray;
import com.quasavex.achievement.bean.AchievementUpdate;
import com.quasavex.achievement.bean.MessageType;
import com.quasavex.achievement.bean.PvrMessage;
import com.quasavex.achievement.utils.NetWorkStateReceiver;
import com.quasavex.achievement.utils.pvrAchievementProgressArrayHandle;
import com.quasavex.achievement.utils.pvrAchievementProgressHandle;
import com.quasavex.achievement.utils.pvrAchievementUpdateHandle;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.AchievementServer;
import stubs.InitServerProvider;
import stubs.StubHttpServer;

@RunWith(RobolectricTestRunner.class)
public class AchievementAPITest {
    private Application app;
    private AchievementServer server;
    private ConnectivityManager connectivity;
    private NetworkInfo online;

    @Before
    public void setUp() throws Exception {
        // AchievementAPI keeps its state in statics; each test starts from a fresh host.
        for (String name : new String[]{"globalContext", "prefUtil", "networkReceiver"}) {
            setStatic(name, null);
        }
        setStatic("receiverRegistered", false);
        setStatic("baseUrl", "");
        AchievementAPI.handleList.clear();
        app = RuntimeEnvironment.getApplication();
        connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so that setOnline can put the same network back after going offline.
        online = connectivity.getActiveNetworkInfo();
        server = new AchievementServer();
        // player-1 is the open id that token-1 verifies to; token-2 is unknown until a test adds
        // it.
        server.addToken("token-1", "player-1");
        server.addAchievement("first_win", "simple", 1, 0, "First win");
        // ten_kills needs a count of 10 and explorer has a four-position bit field, values the
        // definition test reads back.
        server.addAchievement("ten_kills", "count", 10, 0, "Ten kills");
        server.addAchievement("explorer", "bitfield", 3, 4, "Explorer");
        // The same provider class serves both authorities; setting writes its rows through the
        // serverSetting one.
        Robolectric.setupContentProvider(InitServerProvider.class, "com.quasavex.initserver.serverSetting");
        Robolectric.setupContentProvider(InitServerProvider.class, "com.quasavex.initserver.sncode");
    }

    @After
    public void tearDown() {
        // Undoes any registerNetwork from the test so no receiver outlives it.
        AchievementAPI.unregisterNetwork();
        server.stop();
    }

    private static void setStatic(String name, Object value) throws Exception {
        Field field = AchievementAPI.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private void setting(String name, String url) {
        ContentValues values = new ContentValues();
        values.put("settingName", name);
        values.put("settingUrl", url);
        // AchievementAPI takes its address from the row named Achievement; without it init fails
        // with "Achievementurl is not available".
        app.getContentResolver().insert(Uri.parse("content://com.quasavex.initserver.serverSetting/server_setting"), values);
    }

    /** registerNetwork with the stand-in's address, then a verified init. */
    private void start() throws Exception {
        setting("Achievement", server.url());
        AchievementAPI.registerNetwork(app);
        // Later requests need a verified init, so a failed verification stops the test here.
        assertFalse(await(AchievementAPI.init("token-1", "player-1", app)).isMessage_IsError());
    }

    private static PvrMessage await(long id) throws InterruptedException {
        // 500 tries 10 ms apart wait about five seconds before failing.
        for (int i = 0; i < 500; i++) {
            // Messages with another id are popped and dropped on the way, so a test awaits each id
            // whose result it needs before awaiting a later one.
            PvrMessage msg = AchievementAPI.pvr_PopMessage();
            if (msg != null && msg.getId() == id) {
                return msg;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no message " + id);
    }

    private static AchievementError awaitError(long id) throws InterruptedException {
        return (AchievementError) await(id);
    }

    private void setOnline(boolean on) {
        // Offline means no active network; going online puts the saved NetworkInfo back.
        shadowOf(connectivity).setActiveNetworkInfo(on ? online : null);
        if (on) {
            // Only going online broadcasts, since NetWorkStateReceiver acts only when the network
            // is available; idling the main looper runs the receiver.
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String cache() {
        // The offline cache is kept as a JSON array under CATCH_KEY; the empty default is returned
        // when nothing has been written.
        return app.getSharedPreferences("pvr_achievement", Context.MODE_PRIVATE).getString("CATCH_KEY", "");
    }

    private void awaitCache(String expected) throws InterruptedException {
        // The replay's answers arrive on OkHttp's threads, so the cache is polled for up to about
        // five seconds until it matches.
        for (int i = 0; i < 500 && !expected.equals(cache()); i++) {
            Thread.sleep(10);
        }
        assertEquals(expected, cache());
    }

    private AchievementProgressArray progress(String... names) throws InterruptedException {
        return (AchievementProgressArray) await(AchievementAPI.pvr_Achievements_GetProgressByName(names, "token-1"));
    }

    @Test
    public void registerNetworkListensAndUnregisterStops() throws Exception {
        setting("Achievement", server.url());
        AchievementAPI.registerNetwork(app);
        // registerNetwork registers a NetWorkStateReceiver with the application.
        assertTrue(shadowOf(app).getRegisteredReceivers().get(0).getBroadcastReceiver() instanceof NetWorkStateReceiver);
        AchievementAPI.unregisterNetwork();
        assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
    }

    @Test
    public void addCountUnlocksOnceTheTargetIsReached() throws Exception {
        start();
        // 6 of the 10 needed leaves ten_kills locked; adding 4 reaches 10, and that answer reports
        // justUnlocked.
        PvrMessage first = await(AchievementAPI.pvr_Achievements_AddCount("ten_kills", 6, "token-1"));
        assertEquals(MessageType.pvrMessage_Achievements_AddCount, first.getHandleType());
        assertFalse(pvrAchievementUpdateHandle.pvr_AchievementUpdate_GetJustUnlocked(first));
        PvrMessage second = await(AchievementAPI.pvr_Achievements_AddCount("ten_kills", 4, "token-1"));
        assertEquals("ten_kills", pvrAchievementUpdateHandle.pvr_AchievementUpdate_GetName(second));
        assertTrue(pvrAchievementUpdateHandle.pvr_AchievementUpdate_GetJustUnlocked(second));
    }

    @Test
    public void addFieldsAndUnlockReachTheServer() throws Exception {
        start();
        // The second update turns the field into "1101", which unlocks explorer; the last line
        // reads "1101" back.
        assertFalse(((AchievementUpdate) await(AchievementAPI.pvr_Achievements_AddFields("explorer", "0101", "token-1"))).isJustUnlocked());
        assertTrue(((AchievementUpdate) await(AchievementAPI.pvr_Achievements_AddFields("explorer", "1000", "token-1"))).isJustUnlocked());
        // A second Unlock of the same achievement reports justUnlocked false.
        assertTrue(((AchievementUpdate) await(AchievementAPI.pvr_Achievements_Unlock("first_win", "token-1"))).isJustUnlocked());
        assertFalse(((AchievementUpdate) await(AchievementAPI.pvr_Achievements_Unlock("first_win", "token-1"))).isJustUnlocked());
        assertEquals("1101", pvrAchievementProgressHandle.pvr_AchievementProgress_GetBitfield(progress("explorer").GetElement(0)));
    }

    @Test
    public void definitionsArePagedThroughNextUrlAndFoundByName() throws Exception {
        start();
        // The three achievements span two pages: two on the first with a nextUrl, explorer first
        // on the last with an empty nextUrl.
        AchievementDefinitionArray page = (AchievementDefinitionArray) await(AchievementAPI.pvr_Achievements_GetAllDefinitions("app-1", app));
        assertEquals(2, page.getAchilist().size());
        assertTrue(page.isHaseNextPage());
        AchievementDefinitionArray last = (AchievementDefinitionArray) await(AchievementAPI.pvr_Achievements_GetAllDefinitionsByUrl(page.getNextUrl(), app));
        assertEquals("explorer", last.getAchilist().get(0).getName());
        assertEquals("", last.getNextUrl());
        assertFalse(last.isHaseNextPage());
        AchievementDefinitionArray byName = (AchievementDefinitionArray) await(
                AchievementAPI.pvr_Achievements_GetDefinitionsByName(new String[]{"ten_kills", "explorer"}, app));
        // Definitions are expected in the order the names were passed.
        assertEquals(10, byName.getAchilist().get(0).getTarget());
        assertEquals(4, byName.getAchilist().get(1).getBitfieldLength());
    }

    @Test
    public void progressIsPagedThroughNextUrlAndFoundByName() throws Exception {
        start();
        // Gives each kind of achievement some progress before paging.
        await(AchievementAPI.pvr_Achievements_AddCount("ten_kills", 3, "token-1"));
        await(AchievementAPI.pvr_Achievements_Unlock("first_win", "token-1"));
        await(AchievementAPI.pvr_Achievements_AddFields("explorer", "01", "token-1"));
        PvrMessage page = await(AchievementAPI.pvr_Achievements_GetAllProgress("token-1"));
        assertEquals(2, pvrAchievementProgressArrayHandle.pvr_AchievementProgressArray_GetSize(page));
        assertTrue(pvrAchievementProgressArrayHandle.pvr_AchievementProgressArray_HasNextPage(page));
        PvrMessage last = await(AchievementAPI.pvr_Achievements_GetAllProgressByUrl(
                pvrAchievementProgressArrayHandle.pvr_AchievementProgressArray_GetNextUrl(page)));
        // "01" comes back as "0100", filled out to explorer's four positions.
        assertEquals("0100", pvrAchievementProgressHandle.pvr_AchievementProgress_GetBitfield(
                pvrAchievementProgressArrayHandle.pvr_AchievementProgressArray_GetElement(last, 0)));
        assertFalse(pvrAchievementProgressArrayHandle.pvr_AchievementProgressArray_HasNextPage(last));
        AchievementProgressArray byName = progress("first_win", "ten_kills");
        assertTrue(pvrAchievementProgressHandle.pvr_AchievementProgress_GetIsUnlocked(byName.GetElement(0)));
        // The handle turns unlockTime into a number, positive once unlocked.
        assertTrue(pvrAchievementProgressHandle.pvr_AchievementProgress_GetUnlockTime(byName.GetElement(0)) > 0);
        assertEquals(3, pvrAchievementProgressHandle.pvr_AchievementProgress_GetCount(byName.GetElement(1)));
    }

    @Test
    public void offlineRequestsAreCachedOneEntryEachAndReplayedWhenTheNetworkIsBack() throws Exception {
        start();
        setOnline(false);
        // The failed offline request is still cached: its 4 plus the next request's 6 make the
        // single cached AddCount of 10.
        AchievementError offline = awaitError(AchievementAPI.pvr_Achievements_AddCount("ten_kills", 4, "token-1"));
        assertEquals(AchievementAPI.NETWORK_INVALIDE, offline.getCode());
        AchievementAPI.pvr_Achievements_AddCount("ten_kills", 6, "token-1");
        // "1000" and "0010" merge into one AddFileds entry "1010", and the two Unlocks into one
        // entry, so the cache holds three entries.
        AchievementAPI.pvr_Achievements_AddFields("explorer", "1000", "token-1");
        AchievementAPI.pvr_Achievements_AddFields("explorer", "0010", "token-1");
        AchievementAPI.pvr_Achievements_Unlock("first_win", "token-1");
        AchievementAPI.pvr_Achievements_Unlock("first_win", "token-1");
        JSONArray cached = new JSONArray(cache());
        assertEquals(3, cached.length());
        JSONObject count = cached.getJSONObject(0);
        assertEquals("AddCount", count.getString("type"));
        assertEquals("ten_kills", count.getString("api_name"));
        // Each entry keeps the open id set by init and the token it was made with.
        assertEquals("player-1", count.getString("open_id"));
        assertEquals(10, count.getLong("count"));
        assertEquals("AddFileds", cached.getJSONObject(1).getString("type"));
        assertEquals("1010", cached.getJSONObject(1).getString("fields"));
        assertEquals("Unlock", cached.getJSONObject(2).getString("type"));

        setOnline(true);
        // The broadcast starts the replay; once every entry is accepted the cache reads "[]".
        awaitCache("[]");
        AchievementProgressArray after = progress("ten_kills", "explorer", "first_win");
        assertEquals(10, after.GetElement(0).getCount_progress());
        assertEquals("1010", after.GetElement(1).getBitfield_progress());
        assertTrue(after.GetElement(2).isIsUnlocked());
    }

    @Test
    public void initReplaysTheCacheAndKeepsEntriesTheServerRefused() throws Exception {
        start();
        setOnline(false);
        // The server does not know no_such, so its replayed entry is refused and stays cached,
        // while the accepted Unlock is removed.
        AchievementAPI.pvr_Achievements_AddCount("no_such", 1, "token-1");
        AchievementAPI.pvr_Achievements_Unlock("first_win", "token-1");
        // Connectivity is restored without a broadcast, so here only init starts the replay.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        await(AchievementAPI.init("token-1", "player-1", app));
        awaitCache("[{\"api_name\":\"no_such\",\"open_id\":\"player-1\",\"count\":1,\"type\":\"AddCount\",\"access_token\":\"token-1\"}]");
        assertTrue(progress("first_win").GetElement(0).isIsUnlocked());
    }

    @Test
    public void eachReplayedEntryOfTheCurrentOpenIdKeepsTheCurrentToken() throws Exception {
        start();
        server.addToken("token-2", "player-2");
        setOnline(false);
        // init sets the current open id even offline: the Unlock below is cached for player-2 and
        // the AddCount for player-1.
        AchievementAPI.init("token-2", "player-2", app);
        AchievementAPI.pvr_Achievements_Unlock("first_win", "token-2");
        AchievementAPI.init("token-1", "player-1", app);
        AchievementAPI.pvr_Achievements_AddCount("ten_kills", 3, "token-1");
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Only player-1's entries are replayed; player-2's Unlock stays cached with token-2.
        await(AchievementAPI.init("token-1", "player-1", app));
        awaitCache("[{\"api_name\":\"first_win\",\"open_id\":\"player-2\",\"type\":\"Unlock\",\"access_token\":\"token-2\"}]");
        assertEquals(3, progress("ten_kills").GetElement(0).getCount_progress());
    }

    @Test
    public void anEmptyOpenIdCachesNothing() throws Exception {
        start();
        // With openId cleared, offline requests leave the cache unwritten.
        AchievementAPI.openId = "";
        setOnline(false);
        AchievementAPI.pvr_Achievements_AddCount("ten_kills", 1, "token-1");
        AchievementAPI.pvr_Achievements_Unlock("first_win", "token-1");
        assertEquals("", cache());
    }

    @Test
    public void initReportsEachOfItsErrors() throws Exception {
        // A null context is refused with PARAM_INVALIDE.
        AchievementError noContext = awaitError(AchievementAPI.init("token-1", "player-1", null));
        assertEquals(AchievementAPI.PARAM_INVALIDE, noContext.getCode());
        assertEquals("context is null", noContext.getMessage());

        // Registered before any setting row exists, so init finds no Achievement address.
        AchievementAPI.registerNetwork(app);
        AchievementError noAddress = awaitError(AchievementAPI.init("token-1", "player-1", app));
        assertEquals("Achievementurl is not available", noAddress.getMessage());

        setting("Achievement", server.url());
        AchievementAPI.registerNetwork(app);
        setOnline(false);
        assertEquals(AchievementAPI.NETWORK_INVALIDE, awaitError(AchievementAPI.init("token-1", "player-1", app)).getCode());

        setOnline(true);
        // The server knows only token-1 at this point, so verification answers HTTP 200 with a
        // refusal that init reports as an error.
        AchievementError refused = awaitError(AchievementAPI.init("token-2", "player-1", app));
        assertEquals(MessageType.pvrMessage_Achievements_verify_access_token, refused.getHandleType());
        assertEquals(200, refused.getHttpCode());
        assertEquals("access_token is error", refused.getMessage());
    }

    @Test
    public void requestsWithoutAContextOrWithBadFieldsAreRefusedAtOnce() throws Exception {
        // Before any init or registerNetwork, requests fail with a message naming globalContext,
        // and definitions fail the same way when given a null context.
        assertEquals("globalContext  is null", awaitError(AchievementAPI.pvr_Achievements_AddCount("ten_kills", 1, "token-1")).getMessage());
        assertEquals("globalContext  is null", awaitError(AchievementAPI.pvr_Achievements_GetAllDefinitions("app-1", null)).getMessage());
        start();
        // A field string with a letter and an empty names array are both refused with
        // PARAM_INVALIDE.
        AchievementError badFields = awaitError(AchievementAPI.pvr_Achievements_AddFields("explorer", "12a", "token-1"));
        assertEquals(AchievementAPI.PARAM_INVALIDE, badFields.getCode());
        assertEquals("fields is error", badFields.getMessage());
        assertEquals(AchievementAPI.PARAM_INVALIDE, awaitError(AchievementAPI.pvr_Achievements_GetProgressByName(new String[0], "token-1")).getCode());
    }

    @Test
    public void messagesQueuedTogetherAreAllKept() throws Exception {
        // Without init each request fails at once, so 1000 error messages are queued in quick
        // succession.
        for (int i = 0; i < 1000; i++) {
            AchievementAPI.pvr_Achievements_Unlock("first_win", "token-1");
        }
        int popped = 0;
        // Drains the queue again and again for up to about five seconds until all 1000 have
        // arrived.
        for (int i = 0; i < 500 && popped < 1000; i++) {
            while (AchievementAPI.pvr_PopMessage() != null) {
                popped++;
            }
            Thread.sleep(10);
        }
        assertEquals(1000, popped);
    }

    @Test
    public void anHttpErrorCarriesItsStatusAndMsg() throws Exception {
        start();
        AchievementError error = awaitError(AchievementAPI.pvr_Achievements_AddCount("no_such", 1, "token-1"));
        // The server's message and its 404 status reach the error.
        assertEquals(0, error.getCode());
        assertEquals(404, error.getHttpCode());
        assertEquals("no achievement no_such", error.getMessage());
        // token-2 was never added here, so progress is refused with 401.
        AchievementError wrongToken = awaitError(AchievementAPI.pvr_Achievements_GetAllProgress("token-2"));
        assertEquals(401, wrongToken.getHttpCode());
        assertEquals("access_token is invalid", wrongToken.getMessage());
    }

    @Test
    public void aMalformedOrBlankBodyIsReportedThroughJsonerror() throws Exception {
        start();
        StubHttpServer broken = new StubHttpServer() {
            @Override
            protected void handle(HttpExchange exchange) throws IOException {
                // A blank body for add_fields and HTML for every other path, so each answer fails
                // JSON parsing.
                send(exchange, 200, exchange.getRequestURI().getPath().endsWith("add_fields") ? " " : "<html>not json</html>");
            }
        };
        AchievementError error = awaitError(AchievementAPI.pvr_Achievements_GetAllDefinitionsByUrl(broken.url() + "/page", app));
        assertEquals(MessageType.pvrMessage_Achievements_GetAllDefinitions, error.getHandleType());
        // A body that can't be parsed is reported with httpCode 10000 and a fixed message, though
        // the HTTP status was 200.
        assertEquals(10000, error.getHttpCode());
        assertEquals("json data from service is incorrect format", error.getMessage());
        // With baseUrl pointing at the broken server, the next requests go there without a new
        // init.
        setStatic("baseUrl", broken.url());
        assertEquals(10000, awaitError(AchievementAPI.pvr_Achievements_AddFields("explorer", "01", "token-1")).getHttpCode());
        assertEquals(10000, awaitError(AchievementAPI.pvr_Achievements_Unlock("first_win", "token-1")).getHttpCode());
        assertEquals(10000, awaitError(AchievementAPI.init("token-1", "player-1", app)).getHttpCode());
        broken.stop();
    }
}

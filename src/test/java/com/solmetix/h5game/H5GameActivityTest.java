/*
 * Robolectric tests of the game's start and its permission flow. A local SdkServer runs for the
 * whole class. The first test starts from the manifest's launcher intent and checks the WebView,
 * the JavaScript bridge, the loaded game URL and the channel library's app id. The second drives
 * PermissionActivity through a grant, a denial, a forced retry, a restored process, an already
 * granted set and a cancelled request, answering each request as the system would.
 */
package com.solmetix.h5game;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lorvetor.sdk.permission.OnPermissionListener;
import com.lorvetor.sdk.permission.PermissionActivity;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class H5GameActivityTest {
    /**
     * The value the game_url meta-data must hold.
     */
    static final String GAME_URL = "http://127.0.0.1:8765/game.html";
    /**
     * The same set, in the same order, that H5GameActivity asks for; the requested list is
     * compared with it.
     */
    private static final String[] PERMISSIONS = {READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE};
    private final Application mApp = RuntimeEnvironment.getApplication();

    static WebView webView(H5GameActivity activity) {
        // The WebView is the content view's only child, since the activity passes it to
        // setContentView.
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static SdkServer sServer;

    /**
     * Started before the app, as on a device, where the server is up already.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        sServer = new SdkServer();
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    /**
     * The README's start: the launcher activity of the manifest.
     */
    @Test
    public void startsFromLauncherWithSdkReady() {
        // Granted first, so the page loads during setup without a request.
        shadowOf(mApp).grantPermissions(PERMISSIONS);
        Intent launch = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
        assertEquals(H5GameActivity.class.getName(), launch.getComponent().getClassName());
        H5GameActivity activity = Robolectric.buildActivity(H5GameActivity.class, launch).setup().get();
        WebView webView = webView(activity);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf(webView).getJavascriptInterface("JsHelper") instanceof JsHelper);
        assertEquals(GAME_URL, shadowOf(webView).getLastLoadedUrl());
        // The channel library's app info must be filled in during startup.
        assertEquals("2882303761520000001", MiCommplatform.getInstance().appInfo.appId);
    }

    @Test
    public void permissionsAreAskedForAndAnswered() {
        // Not granted: the game asks through PermissionActivity and loads on a grant or a denial.
        for (int answer : new int[]{PERMISSION_GRANTED, PERMISSION_DENIED}) {
            // A new activity each round; nothing is granted yet, so each start asks.
            H5GameActivity game = Robolectric.buildActivity(H5GameActivity.class).setup().get();
            // Nothing loads while the request is open.
            assertNull(shadowOf(webView(game)).getLastLoadedUrl());
            PermissionActivity asking = startedPermissionActivity(shadowOf(game));
            assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(shadowOf(asking).getLastRequestedPermission().requestedPermissions));
            // Results follow the order of PERMISSIONS: the first is granted, the second varies by
            // round.
            answer(asking, PERMISSION_GRANTED, answer);
            assertEquals(GAME_URL, shadowOf(webView(game)).getLastLoadedUrl());
            // PermissionActivity closes after it reports.
            assertTrue(asking.isFinishing());
        }

        // Forced: a denial shows the toast and asks again after 3 s, never reporting it.
        Calls calls = new Calls();
        H5GameActivity game = Robolectric.buildActivity(H5GameActivity.class).setup().get();
        // Drops the request the activity's own start made, so the next started activity is this
        // one.
        shadowOf(game).getNextStartedActivity();
        PermissionActivity.checkAndRequestPermissions(game, PERMISSIONS, true, calls.listener(OnPermissionListener.class));
        PermissionActivity asking = startedPermissionActivity(shadowOf(game));
        Object firstRequest = shadowOf(asking).getLastRequestedPermission();
        answer(asking, PERMISSION_DENIED, PERMISSION_DENIED);
        assertEquals("应用缺少必要的权限，需要您再次授权", ShadowToast.getTextOfLatestToast());
        // 2.9 s after the denial the first request is still the last one; at 3 s a new one has
        // been made.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertSame(firstRequest, shadowOf(asking).getLastRequestedPermission());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNotSame(firstRequest, shadowOf(asking).getLastRequestedPermission());
        // One denial is still left: no report, and the activity stays open.
        answer(asking, PERMISSION_DENIED, PERMISSION_GRANTED);
        assertFalse(asking.isFinishing());
        assertEquals(List.of(), calls.list);
        // Granted in the settings before the retry: the retry reports the grant.
        shadowOf(mApp).grantPermissions(PERMISSIONS);
        // The next retry, 3 s later, finds everything granted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(asking.isFinishing());
        assertEquals(List.of("onPermissionGranted"), calls.list);

        // Restored by the system in a new process, with no request kept: it closes.
        assertTrue(Robolectric.buildActivity(PermissionActivity.class).setup(new Bundle()).get().isFinishing());

        // Everything granted: reported at once, with nothing started.
        assertEquals(List.of(), PermissionActivity.getNotGrantedPermissions(game, PERMISSIONS));
        // Clears the earlier started intents, so the null check below sees only this call.
        shadowOf(game).clearNextStartedActivities();
        PermissionActivity.checkAndRequestPermissions(game, PERMISSIONS, false, calls.listener(OnPermissionListener.class));
        // Both proxies add to the same list, so the second grant follows the first.
        assertEquals(List.of("onPermissionGranted", "onPermissionGranted"), calls.list);
        assertNull(shadowOf(game).getNextStartedActivity());

        // A request closed without an answer gives empty results: a denial.
        shadowOf(mApp).denyPermissions(PERMISSIONS);
        PermissionActivity.checkAndRequestPermissions(game, PERMISSIONS, false, calls.listener(OnPermissionListener.class));
        asking = startedPermissionActivity(shadowOf(game));
        shadowOf(asking).receiveResult(shadowOf(asking).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // Index 2, after the two grants recorded above.
        assertEquals("onPermissionDenied", calls.list.get(2));
    }

    /**
     * Answers the permission request that the activity made, as the system does.
     */
    private static void answer(PermissionActivity asking, int... results) {
        // Takes the request the activity started for a result, so the reply matches it.
        Intent request = shadowOf(asking).getNextStartedActivityForResult().intent;
        // Names and results are parallel arrays: results[i] answers PERMISSIONS[i].
        Intent result = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, PERMISSIONS)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(asking).receiveResult(request, Activity.RESULT_OK, result);
    }

    private static PermissionActivity startedPermissionActivity(ShadowActivity from) {
        Intent intent = from.getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), intent.getComponent().getClassName());
        // Builds the activity from the captured intent, since Robolectric does not start it by
        // itself.
        return Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
    }
}

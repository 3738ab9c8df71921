/*
 * Exercises BoxLockedActivity under Robolectric against a loopback LockServer whose boxes each
 * test fills. setUp runs io work on the calling thread, points the system property at the server
 * and resets the stored locked status to 0. tearDown stops the server and removes the scheduler
 * override, so no state carries from one test to the next. Tests start the activity, may press
 * Retry, drain the main looper, and then check the views, the stored status and the broadcasts
 * sent to the launcher package.
 */
package com.android.boxlocking.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.boxlocking.R;
import com.android.boxlocking.utils.BoxStatusUtils;
import com.google.gson.JsonObject;

import java.io.IOException;

import io.reactivex.Scheduler;
import io.reactivex.functions.Function;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import lockserver.LockServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

// Runs the lock screen as the manifest starts it, against the lock server stand-in, inside stubs/keystore.
@RunWith(RobolectricTestRunner.class)
public class BoxLockedActivityTest {

    /**
     * Package that the activity's broadcasts are addressed to; sentToLauncher filters on it.
     */
    private static final String LAUNCHER = "com.wetek.legacylauncher";
    private Application mApplication;
    /**
     * Bound to a free loopback port; tests add boxes to its public boxes object while it runs.
     */
    private LockServer mServer;
    private String mMacAddress;

    @Before
    public void setUp() throws IOException {
        // the requests run on the calling thread; their answers still reach the activity through the main looper
        RxJavaPlugins.setIoSchedulerHandler(new Function<Scheduler, Scheduler>() {
            @Override
            public Scheduler apply(Scheduler scheduler) {
                return Schedulers.trampoline();
            }
        });
        mApplication = RuntimeEnvironment.getApplication();
        // Starts with no boxes, so every request gets 404 until retry adds this box.
        mServer = new LockServer(new JsonObject(), 0);
        System.setProperty("boxlocking.server", mServer.getUrl());
        // The same key form the server uses: colons stripped and upper case.
        mMacAddress = BoxStatusUtils.getMacAddress("eth0").replace(":", "").toUpperCase().trim();
        // Reset to unlocked so that a status stored by an earlier test can't affect this one.
        BoxStatusUtils.setBoxLockedStatus(0, mApplication.getContentResolver());
    }

    @After
    public void tearDown() {
        mServer.stop();
        RxJavaPlugins.reset();
    }

    private BoxLockedActivity start(Intent intent) {
        BoxLockedActivity activity = Robolectric.buildActivity(BoxLockedActivity.class, intent).setup().get();
        // Clears the startup broadcasts so that sentToLauncher sees only those caused by the
        // test's own actions.
        shadowOf(mApplication).clearBroadcastIntents();
        return activity;
    }

    /**
     * A negative locked value adds no box, so the server answers 404. Otherwise the box gets
     * dataCollection 1 and the given flags; for example, retry(1, 0) stores locked 1 and banner 0.
     */
    private BoxLockedActivity retry(int locked, int banner) {
        if (locked >= 0) {
            JsonObject box = new JsonObject();
            box.addProperty("locked", locked);
            box.addProperty("dataCollection", 1);
            box.addProperty("banner", banner);
            box.addProperty("message", "Please pay your bill");
            box.addProperty("imageUrl", "http://localhost/banner.png");
            mServer.boxes.add(mMacAddress, box);
        }
        BoxLockedActivity activity = start(BoxLockedActivity.newIntent(mApplication));
        activity.findViewById(R.id.request_button).performClick();
        // With io work on the calling thread the requests finish inside performClick, and idle()
        // then runs the callbacks posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    // the last value the launcher was sent under this action and extra, or null
    private Object sentToLauncher(String action, String extra) {
        Object value = null;
        for (Intent intent : shadowOf(mApplication).getBroadcastIntents()) {
            // Later matches overwrite earlier ones; every recorded broadcast must carry an action,
            // and every match must carry extras.
            if (intent.getAction().equals(action) && LAUNCHER.equals(intent.getPackage())) {
                value = intent.getExtras().get(extra);
            }
        }
        return value;
    }

    @Test
    public void lockScreenCoversTheBox() {
        // Keeps a controller rather than calling start(), so the same activity can be recreated,
        // paused and stopped, and the startup broadcasts stay recorded.
        ActivityController<BoxLockedActivity> controller =
                Robolectric.buildActivity(BoxLockedActivity.class, BoxLockedActivity.newIntent(mApplication)).setup();
        BoxLockedActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.request_button).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.request_wifi).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.background_image).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.message_layout).getVisibility());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals("com.wetek.action.AWAKE_FROM_DREAMS",
                shadowOf(mApplication).getBroadcastIntents().get(0).getAction());
        // Pressing Back must not close the lock screen.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertTrue(BoxLockedActivity.isVisible());
        // Recreating must leave exactly one fragment view in the container.
        ViewGroup container = (ViewGroup) controller.recreate().get().findViewById(R.id.fragment_container);
        assertEquals(1, container.getChildCount());
        // isVisible turns false once the activity has paused and stopped.
        controller.pause().stop();
        assertFalse(BoxLockedActivity.isVisible());
    }

    @Test
    public void wifiButtonOpensWifiSettings() {
        BoxLockedActivity activity = start(BoxLockedActivity.newIntent(mApplication));
        activity.findViewById(R.id.request_wifi).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void alarmStartLocksTheBox() throws Exception {
        // Starting with alarmIntent true is expected to disable key events, store locked status 1
        // and send 1 to the launcher.
        Robolectric.buildActivity(BoxLockedActivity.class,
                BoxLockedActivity.newIntent(mApplication).putExtra("alarmIntent", true)).setup();
        assertEquals(1, Settings.Global.getInt(mApplication.getContentResolver(), "key_events_disabled"));
        assertEquals(1, BoxStatusUtils.getBoxLockedStatus());
        assertEquals(1, sentToLauncher("com.lockedStatus.receiver", "extra.int.lockedStatus"));
    }

    @Test
    public void retryOnLockedBoxShowsMessageAndFeedsLauncher() {
        // A nonzero failure timestamp lets the test confirm that a successful retry resets it to
        // 0.
        BoxStatusUtils.setFailedTimeStamp(5L, mApplication);
        BoxLockedActivity activity = retry(1, 1);
        assertEquals("Please pay your bill", ((TextView) activity.findViewById(R.id.text_message)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.message_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.background_image).getVisibility());
        // With banner 1, the box's imageUrl is sent to the launcher.
        assertEquals("http://localhost/banner.png", sentToLauncher("com.banner.receiver", "extra.string.bannerUrl.reach"));
        assertEquals(1, sentToLauncher("com.lockedStatus.receiver", "extra.int.lockedStatus"));
        assertEquals(1, BoxStatusUtils.getBoxLockedStatus());
        assertEquals(0L, BoxStatusUtils.getFailedTimeStamp(mApplication));
        // The server saved the data-collection form under the box's data key, so this reads what
        // the activity actually posted.
        JsonObject data = mServer.boxes.getAsJsonObject(mMacAddress).getAsJsonObject("data");
        assertEquals(Build.PRODUCT, data.get("product").getAsString());
        // installedApps is one string, and it must include this app's own package.
        assertTrue(data.get("installedApps").getAsString().contains("com.android.boxlocking"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void retryWithBannerOffSendsNoImage() {
        retry(1, 0);
        // With banner 0 the launcher gets the literal noImage instead of a URL.
        assertEquals("noImage", sentToLauncher("com.banner.receiver", "extra.string.bannerUrl.reach"));
    }

    @Test
    public void retryOnUnlockedBoxFinishes() {
        // Locked 0 sends 0 to the launcher and finishes the lock screen.
        BoxLockedActivity activity = retry(0, 0);
        assertEquals(0, sentToLauncher("com.lockedStatus.receiver", "extra.int.lockedStatus"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void retryOnUnknownBoxBroadcastsStoredStatus() {
        // When the server returns 404 for an unknown box, the activity must fall back to this
        // stored status 1.
        BoxStatusUtils.setBoxLockedStatus(1, mApplication.getContentResolver());
        BoxLockedActivity activity = retry(-1, 0);
        assertEquals(1, sentToLauncher("com.lockedStatus.receiver", "extra.int.lockedStatus"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void lockedStatusBroadcastRefreshesOrFinishes() {
        BoxLockedActivity activity = retry(1, 0);
        ((TextView) activity.findViewById(R.id.text_message)).setText("");
        mApplication.sendBroadcast(new Intent("com.lockedStatus.receiver").putExtra("extra.int.lockedStatus", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please pay your bill", ((TextView) activity.findViewById(R.id.text_message)).getText().toString());
        // The same broadcast carrying status 0 must finish the activity.
        mApplication.sendBroadcast(new Intent("com.lockedStatus.receiver").putExtra("extra.int.lockedStatus", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}

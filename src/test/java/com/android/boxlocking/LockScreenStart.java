/*
 * Drives BoxLockedActivity once, end to end, under Robolectric. It prints the activity's buttons,
 * the outcome of pressing Retry, the broadcasts sent to the launcher package and the stored locked
 * status. The server URL must be in the system property before the activity starts, because
 * ApiClient reads it whenever a request is built.
 */
package com.android.boxlocking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.boxlocking.ui.BoxLockedActivity;
import com.android.boxlocking.utils.BoxStatusUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.FileReader;
import java.time.Duration;

import lockserver.LockServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The start, not a test: runs the lock screen in Robolectric as a device would, against the server that
// -Dboxlocking.server names or else the lock server stand-in serving stubs/lockserver/boxes.json (where this
// box stands for the file's first one unless its MAC is listed), presses Retry and prints what it shows.
@RunWith(RobolectricTestRunner.class)
public class LockScreenStart {

    @Test
    public void start() throws Exception {
        // Turns the MAC into the server's key form: 00:1a:2b:3c:4d:5e becomes 001A2B3C4D5E.
        String macAddress = BoxStatusUtils.getMacAddress("eth0").replace(":", "").toUpperCase().trim();
        if (System.getProperty("boxlocking.server") == null) {
            JsonObject boxes = new Gson().fromJson(new FileReader("stubs/lockserver/boxes.json"), JsonObject.class);
            if (!boxes.has(macAddress)) {
                // Copies the first box's settings under this MAC so that the server answers
                // instead of returning 404; an empty boxes file makes next() throw here.
                boxes.add(macAddress, boxes.entrySet().iterator().next().getValue());
            }
            // Port 0 lets the system pick a free port, and getUrl reports the port actually bound.
            System.setProperty("boxlocking.server", new LockServer(boxes, 0).getUrl());
        }
        Application application = RuntimeEnvironment.getApplication();
        BoxLockedActivity activity = Robolectric.buildActivity(BoxLockedActivity.class,
                BoxLockedActivity.newIntent(application)).setup().get();
        System.out.println("Lock screen for box " + macAddress + " at " + System.getProperty("boxlocking.server")
                + ": buttons " + ((TextView) activity.findViewById(R.id.request_button)).getText()
                + ", " + ((TextView) activity.findViewById(R.id.request_wifi)).getText() + "; pressing Retry");
        activity.findViewById(R.id.request_button).performClick();
        // The requests run on a real io thread here, so each round waits 100 ms and then drains
        // the main looper; 20 rounds give the answers about two seconds to arrive.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // A visible message layout means a message was shown; otherwise the background image is
        // what the box displays.
        boolean messageShown = activity.findViewById(R.id.message_layout).getVisibility() == View.VISIBLE;
        System.out.println(activity.isFinishing() ? "Box unlocked: the lock screen finished"
                : "Box locked; message: " + (messageShown
                ? ((TextView) activity.findViewById(R.id.text_message)).getText() : "(none, background image)"));
        // Prints only the broadcasts addressed to the launcher package, with their action and
        // extras.
        for (Intent intent : shadowOf(application).getBroadcastIntents()) {
            if ("com.wetek.legacylauncher".equals(intent.getPackage())) {
                System.out.println("Launcher got " + intent.getAction() + " " + intent.getExtras());
            }
        }
        System.out.println("Stored locked status: " + BoxStatusUtils.getBoxLockedStatus());
    }
}

package com.cylefen.nes;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the app as its launcher does, the game server stand-in on this machine, and acts as its user. */
final class AppSupport {

    private static final String HOST_PROPERTY = "nes.api.host";
    private static GameServer server;
    private static final List<ActivityController<?>> started = new ArrayList<>();

    private AppSupport() {
    }

    /** Starts the game server on a loopback port, the same one each time, and points Api at it. */
    static void serverUp() throws IOException {
        serverUp(new File("stubs/gameserver/catalogue"));
    }

    /** The same, serving another catalogue folder. */
    static void serverUp(File catalogue) throws IOException {
        if (server != null) {
            return;
        }
        String host = System.getProperty(HOST_PROPERTY);
        int port = host == null ? 0 : Integer.parseInt(host.substring(host.lastIndexOf(':') + 1));
        server = new GameServer(port, catalogue);
        System.setProperty(HOST_PROPERTY, "http://127.0.0.1:" + server.getPort());
    }

    static void serverDown() throws IOException {
        serverUp();
        server.stop();
        server = null;
    }

    /** Runs MyActivity, then the game centre it opens. */
    static GameCenterActivity startApp() {
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        return start(GameCenterActivity.class, shadowOf(my).getNextStartedActivity());
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** Ends the activities a test started, as the system would, so that none leaks its databases. */
    static void finishAll() {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        started.clear();
    }

    /** Runs the main looper until the condition holds, for work that the app hands to threads. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static String points(Activity activity) {
        return ((TextView) activity.findViewById(R.id.points_text)).getText().toString();
    }

    static TableRow slots(Activity activity) {
        return activity.findViewById(R.id.my_slot);
    }

    static String alertText() {
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.alert_text)).getText().toString();
    }

    /** Taps confirm or cancel on the newest alert_dialog. */
    static void answer(boolean confirm) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getWindow().findViewById(confirm ? R.id.alert_confirm : R.id.alert_cancel).performClick();
    }

    /** A finger at the middle of the view, delivered through its window as the screen would. */
    static void touch(View view, int action) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0);
        view.getRootView().dispatchTouchEvent(event);
    }
}

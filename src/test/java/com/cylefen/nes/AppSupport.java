package com.cylefen.nes;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as its launcher does, and the game server stand-in on this machine. */
final class AppSupport {

    private static final String HOST_PROPERTY = "nes.api.host";
    private static GameServer server;

    private AppSupport() {
    }

    /** Starts the game server on a loopback port, the same one each time, and points Api at it. */
    static void serverUp() throws IOException {
        if (server != null) {
            return;
        }
        String host = System.getProperty(HOST_PROPERTY);
        int port = host == null ? 0 : Integer.parseInt(host.substring(host.lastIndexOf(':') + 1));
        server = new GameServer(port, new File("stubs/gameserver/catalogue"));
        System.setProperty(HOST_PROPERTY, "http://127.0.0.1:" + server.getPort());
    }

    static void serverDown() throws IOException {
        serverUp();
        server.stop();
        server = null;
    }

    /** Runs MyActivity, then the game centre it opens. */
    static ActivityController<GameCenterActivity> startApp() {
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        Intent next = shadowOf(my).getNextStartedActivity();
        return Robolectric.buildActivity(GameCenterActivity.class, next).setup();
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
}

package com.qihoo360.wenda;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Starts the stand-in server for a test and waits for the app's background work. */
public final class TestSupport {
    private TestSupport() {
    }

    /** The stand-in on a free port, with wenda.server pointing the app at it. */
    public static StandInServer startServer() throws IOException {
        StandInServer server = new StandInServer(0).start();
        System.setProperty("wenda.server", server.url());
        idle();
        return server;
    }

    public static void stopServer(StandInServer server) {
        server.stop();
        System.clearProperty("wenda.server");
    }

    /** Runs the main looper until the condition holds, for at most fifteen seconds. */
    public static void await(BooleanSupplier done) {
        for (int i = 0; i < 750 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            idle();
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

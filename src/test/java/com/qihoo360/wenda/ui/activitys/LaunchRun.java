/*
 * Starts a server, launches the main activity, waits for its replies plus one more second of
 * idling, then prints the activity's class and visible texts and stops the server.
 */
package com.qihoo360.wenda.ui.activitys;

import com.qihoo360.wenda.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * Not a test (the default run leaves it out): starts the app from its launcher activity in
 * Robolectric against the stand-in server and prints the screen it reached with its visible texts.
 * Run with: mvn -q test -Dtest=LaunchRun
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchRun {

    @Test
    public void run() throws Exception {
        StandInServer server = TestSupport.startServer();
        MainActivity main = StartTest.launch();
        StartTest.awaitReplies(main);
        // Sleeps a fixed second after awaitReplies and then idles the looper, so work posted late
        // still runs before the screen is read.
        Thread.sleep(1000);
        TestSupport.idle();
        System.out.println("Reached: " + main.getClass().getName());
        System.out.println("Screen: " + StartTest.texts(main.getWindow().getDecorView()));
        TestSupport.stopServer(server);
    }
}

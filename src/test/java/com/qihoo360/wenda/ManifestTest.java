/*
 * Checks the manifest through Robolectric: the application object must be GlobalContext, and the
 * launcher intent must resolve to SplashActivity. Both are compared as class name strings, so
 * renaming or moving either class fails this test.
 */
package com.qihoo360.wenda;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManifestTest {

    @Test
    public void applicationAndLauncherResolve() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("com.qihoo360.wenda.ui.utils.GlobalContext", app.getClass().getName());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals("com.qihoo360.wenda.ui.activitys.SplashActivity", launch.getComponent().getClassName());
    }
}

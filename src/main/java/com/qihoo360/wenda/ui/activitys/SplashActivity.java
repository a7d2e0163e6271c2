/*
 * Launch screen. Until a shortcut has been recorded, it broadcasts a launcher request for a
 * home-screen shortcut that opens this activity and records success. It then runs SplashJumper
 * after 1.5 seconds.
 */
package com.qihoo360.wenda.ui.activitys;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.qihoo360.wenda.R;
import com.qihoo360.wenda.common.http.ApiClient;

public class SplashActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);

        if (!ApiClient.isShortcutAdded()) {
            String title = getString(R.string.app_name);
            Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
            // Asks the launcher not to add a second copy of the shortcut.
            shortcut.putExtra("duplicate", false);
            ComponentName comp = new ComponentName(getPackageName(), getClass().getName());
            Intent shortcutIntent = new Intent(Intent.ACTION_MAIN).addCategory(
                    Intent.CATEGORY_LAUNCHER).setComponent(comp);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            Intent.ShortcutIconResource iconRes= Intent.ShortcutIconResource.fromContext(this,
                    R.drawable.ic_launcher);
            boolean action=false;
            // The shortcut counts as added only when the icon resource was found and the broadcast
            // was sent.
            if (iconRes != null) {
                shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
                sendBroadcast(shortcut);
                action=true;
            }
            if (action) {
                ApiClient.setShortcutAdded(true);
            }
        }
        // SplashJumper runs 1500 ms later on the main thread's Handler.
        new Handler().postDelayed(new SplashJumper(this), 1500);
    }

}

/*
 * Shows the startup screen. On creation it asks the launcher once for a home-screen shortcut and
 * makes sure the app's directories exist. After 1.5 seconds it opens MainTabActivity and finishes
 * itself. Back is ignored meanwhile, so the timer is the only way forward.
 */
package com.qihoo360.wenda.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.KeyEvent;

import com.qihoo360.wenda.R;
import com.qihoo360.wenda.app.AppGlobal;
import com.qihoo360.wenda.util.CommonUtils;

import java.io.File;

/**
 * 
 * 启动欢迎界面
 * 
 */
public class SplashActivity extends Activity
{
    public static final String TAG = "SplashActivity";

    /** 创建快捷方式 */
    private void createShortcut()
    {
        // The AppGlobal flag makes this a one-time request; it is set right after sending, whether
        // or not the launcher added the shortcut.
        if(!AppGlobal.getInstance(this).isShortcutCreated())
        {
            Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

            // 快捷方式名称
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
            // Asks the launcher not to add a second icon when one with this name already exists.
            shortcut.putExtra("duplicate", false);

            Intent actionIntent = new Intent(Intent.ACTION_MAIN, null);
            actionIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            String packageName = getPackageName();
            // The package name plus the class name relative to the package rebuilds this
            // activity's full class name, so the shortcut relaunches the splash screen.
            actionIntent.setComponent(new ComponentName(packageName, packageName + "."
                + getLocalClassName()));

            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, actionIntent);
            Parcelable iconRes = Intent.ShortcutIconResource.fromContext(this, R.drawable.logo);

            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);

            sendBroadcast(shortcut);

            AppGlobal.getInstance(this).setShortcutCreated(true);
        }
    }

    /** 初始化应用程序目录 */
    private void initAppDir()
    {
        // Each of the three directories is created, with its parents, only when it does not exist
        // yet.
        String appPath = CommonUtils.getAppDir();

        File file1 = new File(appPath);
        if(!file1.exists())
        {
            file1.mkdirs();
        }

        appPath = CommonUtils.getCacheDir();
        file1 = new File(appPath);
        if(!file1.exists())
        {
            file1.mkdirs();
        }

        appPath = CommonUtils.getImageDir();
        file1 = new File(appPath);
        if(!file1.exists())
        {
            file1.mkdirs();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        createShortcut();

        initAppDir();
        // The Handler posts to the thread running onCreate. After 1500 ms the next screen starts,
        // and finish() takes the splash off the back stack.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                Intent intent = new Intent(SplashActivity.this, MainTabActivity.class);
                startActivity(intent);
                finish();
            }
        }, 1500);

    }

    /**
     * Override this to detect key down events
     * 
     * @param keyCode
     *            The value in event.getKeyCode().
     * @param event
     *            Description of the key event.
     * @return If you handled the event, return true. If you want to allow the
     *         event to be handled by the next receiver, return false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Swallowing Back keeps the user on the splash until the delayed runnable moves on.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

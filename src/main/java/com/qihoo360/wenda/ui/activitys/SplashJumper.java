/*
 * Runnable that leaves the splash screen: it starts MainActivity and finishes the splash so Back
 * cannot return to it.
 */
package com.qihoo360.wenda.ui.activitys;

final class SplashJumper implements Runnable {
    private SplashActivity activity;
    
    SplashJumper(SplashActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        activity.startActivity(MainActivity.createIntent());
        activity.finish();
    }
}

/*
 * Dialog that shows a given view as a full-width panel at the bottom of the activity's screen,
 * using the popup_window animations. It closes when touched outside.
 */
package com.qihoo360.wenda.ui.libs;

import android.app.Activity;
import android.app.Dialog;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.qihoo360.wenda.R;

/**
 * 从底部弹起的Dialog.
 * 
 */
public final class PopupDialog extends Dialog {
    private Activity activity;
    private Window window;
    private View contentView;

    public PopupDialog(Activity activity, View view, int type) {
        super(activity, R.style.popup_dialog);

        this.activity = activity;
        this.contentView = view;
        setContentView(contentView);
        this.window = getWindow();
        this.window.setWindowAnimations(R.style.popup_window);

        WindowManager manager = this.activity.getWindowManager();
        Display display = manager.getDefaultDisplay();
        WindowManager.LayoutParams lParams = window.getAttributes();

        // 设置Dialog位置
        int defaultWidth = display.getWidth();
        // Width is the full display width and height wraps the content view.
        lParams.width = defaultWidth;
        lParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lParams);
        // x and y are changed after setAttributes and applied through onWindowAttributesChanged. A
        // y equal to the display height offsets the panel toward the bottom edge.
        lParams.x = 0;
        lParams.y = display.getHeight();
        this.onWindowAttributesChanged(lParams);
        setCanceledOnTouchOutside(true);
    }
}

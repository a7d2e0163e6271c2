/*
 * Dialog styled with Theme_dialog whose content is the view passed to its constructor.
 */
package com.qihoo360.wenda.ui.libs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.qihoo360.wenda.R;

public final class ThemedDialog extends Dialog {
    public ThemedDialog(Context context, View contentView, int type) {
        super(context, R.style.Theme_dialog);
        this.setContentView(contentView);
    }
}

/*
 * Tab button that shows a title, an optional numeric tip badge and a spot image. It inflates its
 * layout into itself and keeps the title and count as state. Each setter stores its value and
 * calls refresh, which redraws the title and badge together.
 */
package com.qihoo360.wenda.ui.libs.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo360.wenda.R;

/**
 * 带小数字提醒的Tab按钮
 *
 */
public class TipTabView extends RelativeLayout {
    private TextView titleView;
    private TextView tipView;
    private ImageView spotView;

    private String title = "";
    private long tipCount = 0;

    public TipTabView(Context context) {
        this(context, null);
    }

    public TipTabView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public TipTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as root attaches the layout as children, so the lookups below find
        // views inside this tab.
        View view = inflater.inflate(R.layout.tip_tab_provider, this);

        titleView = (TextView)view.findViewById(R.id.txt_title);
        tipView = (TextView)view.findViewById(R.id.txt_tip);
        spotView = (ImageView)view.findViewById(R.id.img_spot);
    }

    public final void setTitle(final String s) {
        this.title = s;
        refresh();
    }

    public final void setTipCount(final long count) {
        this.tipCount = count;
        refresh();
    }

    private void refresh() {
        titleView.setText(title);
        // Counts of zero or less hide the badge with GONE, so it takes no layout space.
        if (tipCount > 0) {
            tipView.setVisibility(View.VISIBLE);
            // Counts of 19 and above show "···" instead of the number, e.g. 18 shows "18" and 19
            // shows "···".
            if (tipCount >= 19) {
                tipView.setText("···");
            } else {
                tipView.setText(String.valueOf(tipCount));
            }
        } else {
            tipView.setVisibility(View.GONE);
        }
    }

    // 字号始终按像素设置
    public final void setTitleSize(final int unit, final int size) {
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX and the unit argument is ignored, e.g. size 24
        // gives 24 pixels whatever unit is passed.
        titleView.setTextSize(0, size);
    }

    public final TextView getTitleView() {
        return titleView;
    }

    public final void setSpotVisible(final boolean visible) {
        // A hidden spot uses GONE, so it frees its layout space.
        spotView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}

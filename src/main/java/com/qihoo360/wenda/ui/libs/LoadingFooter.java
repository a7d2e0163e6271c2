/*
 * Footer layout that inflates a loading view and adds it as a full-width, content-high child. It
 * also configures a continuous rotation animation spinning around the animated view's own centre.
 * The interpolator is linear, so the speed stays constant.
 */
package com.qihoo360.wenda.ui.libs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;

import com.qihoo360.wenda.R;

public class LoadingFooter extends RelativeLayout {

    private Animation rotateAnimation;
    /**
     * Static, so every footer shares one linear interpolator.
     */
    private static Interpolator interpolator = new LinearInterpolator();

    public LoadingFooter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingFooter(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a root, so the XML root's layout params are dropped and replaced by
        // those given to addView.
        View view = inflater.inflate(R.layout.listview_footer, null);

        view.findViewById(R.id.txt_loadingError);
        view.findViewById(R.id.layout_loading);
        view.findViewById(R.id.img_loading);

        // Pivots of 0.5 relative to self rotate around the view's centre. 720 degrees over 1200 ms
        // is one full turn every 600 ms.
        this.rotateAnimation = new RotateAnimation(0, 720,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        this.rotateAnimation.setInterpolator(interpolator);
        this.rotateAnimation.setDuration(1200);
        this.rotateAnimation.setRepeatCount(Animation.INFINITE);
        // RESTART jumps from 720 back to 0, which looks seamless because both angles face the same
        // way.
        this.rotateAnimation.setRepeatMode(Animation.RESTART);

        this.addView(view, new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}

/*
 * Builds a card page in code: a full-size FrameLayout holding a centred TextView that shows the
 * one-based position passed in the fragment's arguments.
 */
package com.qihoo360.wenda.ui.fragments;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A fragment containing a simple view.
 */
public class SuperAwesomeCardFragment extends BasicFragment {

    private int position;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with an arguments Bundle. A missing position key reads as
        // 0, which shows CARD 1.
        position = getArguments().getInt("position");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        FrameLayout fl = new FrameLayout(getActivity());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        fl.setLayoutParams(params);

        // 8 dp converted to pixels for the current screen, so at a density of 2.0 this gives 16
        // pixels.
        final int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                8, getResources().getDisplayMetrics());

        TextView v = new TextView(getActivity());
        // The margins are set on the same params object that the FrameLayout was given above.
        params.setMargins(margin, margin, margin, margin);
        v.setLayoutParams(params);
        v.setLayoutParams(params);
        v.setGravity(Gravity.CENTER);
        // The position is zero-based, so position 2 shows CARD 3.
        v.setText("CARD " + (position + 1));

        fl.addView(v);
        return fl;
    }
}

/*
 * Shows the prefecture entry screen: a clickable layout handled by PrefectureClickListener, and a
 * marker image whose visibility follows ApiClient.isEmotionEnterFirst() each time the fragment
 * starts.
 */
package com.qihoo360.wenda.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qihoo360.wenda.R;
import com.qihoo360.wenda.common.http.ApiClient;
import com.qihoo360.wenda.db.UserInfoSerivice;

public class PrefectureFragment extends BasicFragment {
    private RelativeLayout layout;
    /**
     * Package-private and created in onCreateView, so it is null until the view has been built.
     */
    UserInfoSerivice service;
    private ImageView imageView;
    private View.OnClickListener clickListener = new PrefectureClickListener(this);

    public static PrefectureFragment newInstance() {
        return new PrefectureFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.prefecture_fragment, container, false);
        layout = (RelativeLayout) view.findViewById(R.id.layout_1);
        imageView = (ImageView) view.findViewById(R.id.img_spot);
        layout.setOnClickListener(clickListener);
        service = new UserInfoSerivice(getActivity());
        return view;
    }

    @Override
    public void onStart() {
        // This is checked in onStart rather than only when the view is built, so the marker is
        // updated whenever the fragment is started again.
        if (ApiClient.isEmotionEnterFirst()) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
        super.onStart();
    }
}

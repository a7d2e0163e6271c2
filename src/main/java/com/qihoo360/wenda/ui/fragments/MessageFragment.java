/*
 * Shows the user's message list, or a login prompt when no qid is stored. onCreateView builds the
 * list with a system-message footer and registers three receivers against the activity, each with
 * a callback that holds this fragment. onDestroyView unregisters them, so their lifetime matches
 * the view's. onResume rechecks the login state and the footer's marker each time the fragment
 * comes back to the front.
 */
package com.qihoo360.wenda.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo360.wenda.R;
import com.qihoo360.wenda.common.LoginBroadcastManager;
import com.qihoo360.wenda.common.LoginListener;
import com.qihoo360.wenda.common.LoginStateBroadcaster;
import com.qihoo360.wenda.common.LoginStateListener;
import com.qihoo360.wenda.common.UnusedToken;
import com.qihoo360.wenda.common.http.ApiClient;
import com.qihoo360.wenda.client.ClientOptions;
import com.qihoo360.wenda.client.MsgListener;
import com.qihoo360.wenda.client.MsgReceiverRegistry;
import com.qihoo360.wenda.ui.adapter.MessageAdapter;

public class MessageFragment extends BasicFragment {

    public static MessageFragment newInstance() {
        return new MessageFragment();
    }

    private ListView listView;
    private View footerView;
    private TextView systemMarkView;
    MessageAdapter messageAdapter;
    /**
     * Refreshed from ApiClient.getQid() when the view is built and on each resume. An empty value
     * means the user is not logged in.
     */
    String userToken = "";
    private Button loginButton;
    private LinearLayout noLoginLayout;
    /**
     * These listeners are created when the fragment is constructed and keep a reference to it.
     * onCreateView attaches them to views and receivers.
     */
    private AdapterView.OnItemClickListener itemClickListener = new MessageItemClickListener(this);
    private MsgReceiverRegistry messageLoader;
    private final MsgListener messageLoaderCallback=new MessageDataSetListener(this);
    private LoginBroadcastManager messageCountLoader;
    private LoginListener messageCountCallback = new MessageUpdateListener(this);
    private LoginStateBroadcaster messageListLoader;
    private LoginStateListener messageListCallback = new MessageRefreshListener(this);
    private View.OnClickListener loginClickListener = new MessageLoginClickListener(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.message_fragment, container, false);
        listView = (ListView) root.findViewById(R.id.lst_message);
        loginButton = (Button) root.findViewById(R.id.btn_login);
        noLoginLayout = (LinearLayout) root.findViewById(R.id.layout_noLogin);
        // Inflated with a null parent, so the footer gets no layout parameters from a container at
        // this point.
        footerView = inflater.inflate(R.layout.systtem_message_fragment_adapter, null);
        systemMarkView = (TextView) footerView.findViewById(R.id.txt_mark);
        messageAdapter = new MessageAdapter(getActivity());

        // The footer is added before setAdapter because older platform versions reject
        // addFooterView once an adapter is set.
        listView.addFooterView(footerView);
        listView.setAdapter(messageAdapter);
        listView.setOnItemClickListener(itemClickListener);

        userToken = ApiClient.getQid();
        loginButton.setOnClickListener(loginClickListener);

        // Each receiver is registered with the current activity and must be unregistered with the
        // same activity in onDestroyView.
        messageLoader = new MsgReceiverRegistry(new ClientOptions());
        messageLoader.register(getActivity(), messageLoaderCallback);
        messageCountLoader = new LoginBroadcastManager(new UnusedToken());
        messageCountLoader.register(getActivity(), messageCountCallback);
        messageListLoader = new LoginStateBroadcaster(new UnusedToken());
        messageListLoader.register(getActivity(), messageListCallback);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        userToken = ApiClient.getQid();

        // TextUtils.isEmpty treats null and an empty string alike, so in both cases the list is
        // hidden and the login layout is shown.
        if (TextUtils.isEmpty(userToken)) {
            listView.setVisibility(View.GONE);
            noLoginLayout.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            noLoginLayout.setVisibility(View.GONE);
        }
        // Rows are redrawn on every resume, even when the adapter's data has not changed.
        messageAdapter.notifyDataSetChanged();

        // The footer's mark is visible only while ApiClient.isSystemMsgFirst() returns true, and
        // this is rechecked on each resume.
        if (ApiClient.isSystemMsgFirst()) {
            systemMarkView.setVisibility(View.VISIBLE);
        } else {
            systemMarkView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        // The receivers are unregistered before super.onDestroyView(), with the same activity that
        // was used to register them.
        messageLoader.unregister(getActivity());
        if (messageCountLoader != null) {
            messageCountLoader.unregister(getActivity());
        }

        if (messageListLoader != null) {
            messageListLoader.unregister(getActivity());
        }
        super.onDestroyView();
    }
}

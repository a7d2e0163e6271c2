/*
 * Screen for sending a question that is always anonymous (is_hide 1), with fixed cid and src
 * values and an optional to_qid taken from the export_qid extra. onCreate reads that extra into
 * exportQid, which both picks the title and decides whether to_qid is sent. submitQuestion
 * validates the trimmed text, builds the ask/add request and hands it to addComponent.
 * onComponentRemoved treats any reply as success and finishes, while onResult dismisses the dialog
 * and shows a failure toast.
 */
package com.qihoo360.wenda.ui.activitys;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.wenda.R;
import com.qihoo360.wenda.client.ClientOptions;
import com.qihoo360.wenda.client.ErrorCode;
import com.qihoo360.wenda.client.HttpRequest;
import com.qihoo360.wenda.common.http.ApiClient;
import com.qihoo360.wenda.ui.interfaces.AbstractAppActivity;
import com.qihoo360.wenda.ui.utils.GlobalContext;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * 问情绪页
 */
public class AskEmotionActivity extends AbstractAppActivity {
    /**
     * 提问内容输入
     */
    EditText contentInput;
    /**
     * 正在提交的dialog
     */
    ProgressDialog progressDialog;
    /**
     * Starts as "" but onCreate overwrites it with the extra, which is null when absent; both
     * empty and null leave out to_qid.
     */
    String exportQid = "";
    /**
     * 标题TextView
     */
    private TextView titleText;

    /**
     * 隐藏软键盘
     */
    static void hideKeyboard(AskEmotionActivity activity) {
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(activity.contentInput.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 匿名提交问题
     */
    static void submitQuestion(AskEmotionActivity activity) {
        // The rule is trimmed text of at least 8 characters. Each rejection dismisses
        // progressDialog, which this method never shows itself.
        String text = activity.contentInput.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(activity.activityContext, R.string.content_empty, Toast.LENGTH_SHORT).show();
            activity.progressDialog.dismiss();
        } else if (text.length() < 8) {
            Toast.makeText(activity.activityContext, R.string.error_content_too_short, Toast.LENGTH_SHORT).show();
            activity.progressDialog.dismiss();
        } else {
            String qid = ApiClient.getQid();
            String exportQid = activity.exportQid;
            HttpRequest request = new HttpRequest(new ClientOptions());
            request.url = "ask/add";
            request.params = new ArrayList<>();
            request.params.add(new BasicNameValuePair("qid", qid));
            // is_hide is always 1 on this screen.
            request.params.add(new BasicNameValuePair("is_hide", String.valueOf(1)));
            request.params.add(new BasicNameValuePair("content", text));
            // cid and src are fixed strings sent with every request from this screen.
            request.params.add(new BasicNameValuePair("cid", "13"));
            request.params.add(new BasicNameValuePair("src", "28"));
            // to_qid is added only when exportQid is non-empty.
            if (!TextUtils.isEmpty(exportQid)) {
                request.params.add(new BasicNameValuePair("to_qid", exportQid));
            }
            if (request != null) {
                activity.addComponent(request);
            }
        }
    }

    public static Intent createIntent() {
        return new Intent(GlobalContext.getInstance(),
                AskEmotionActivity.class);
    }

    /**
     * The export_qid extra becomes exportQid in onCreate.
     */
    public static Intent hasComponent(String exportQid) {
        Intent intent = new Intent(GlobalContext.getInstance(),
                AskEmotionActivity.class);
        intent.putExtra("export_qid", exportQid);
        return intent;
    }

    /**
     * Attached only to the action-bar ask button in onCreate.
     */
    private View.OnClickListener clickListener = new AskEmotionClickListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ask_emotion_activity);

        // show the title
        ActionBar actionBar = getSupportActionBar();
        // set the title's background to transparent
        actionBar.setIcon(new ColorDrawable(getResources().getColor(
                android.R.color.transparent)));
        // cancel the title's back effect
        actionBar.setDisplayUseLogoEnabled(false);
        // Show the Up button in the action bar.
        actionBar.setDisplayHomeAsUpEnabled(true);

        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setTitle("");

        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customNav = mInflater.inflate(
                R.layout.ask_emtion_activity_actions, null);
        customNav.findViewById(R.id.btn_ask).setOnClickListener(clickListener);

        titleText = (TextView) customNav.findViewById(R.id.txt_title);

        getSupportActionBar().setCustomView(customNav);

        // The message is set once here because this screen submits only one kind of request.
        progressDialog = new ProgressDialog(this, R.style.Theme_dialog);
        progressDialog.setMessage("请稍候");
        contentInput = (EditText) findViewById(R.id.edt_input);


        Intent intent = getIntent();
        if (intent != null) {
            exportQid = intent.getStringExtra("export_qid");
            // An empty or missing export_qid selects the generic title; otherwise the
            // title_ask_emotion string is used.
            if (TextUtils.isEmpty(exportQid)) {
                titleText.setText("我的困惑");
            } else {
                titleText.setText(getString(R.string.title_ask_emotion));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // This ID represents the Home or Up button. In the case of this
                // activity, the Up button is shown.
                finish();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public final void onComponentRemoved(String key, String response) {
        if (activityContext == null) {
            return;
        }
        // Any reply counts as success; neither the key nor the body is inspected.
        progressDialog.dismiss();
        Toast.makeText(activityContext, "提交成功", Toast.LENGTH_SHORT).show();
        //清空此页面
        finish();
    }

    @Override
    public final void onResult(String key, ErrorCode error) {
        // Any error dismisses the dialog; the toast shows only while activityContext is set.
        progressDialog.dismiss();
        if (activityContext != null) {
            Toast.makeText(activityContext, "提交失败", Toast.LENGTH_SHORT).show();
        }
    }
}

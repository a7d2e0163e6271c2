/*
 * Collects a user's typed feedback, sends it to the server and reports the outcome with toasts.
 * onCreate fetches the shared AppGlobal and binds the views. The commit button runs getFeedback,
 * which trims the text, rejects empty input, shows a progress dialog and hands a
 * FeedbackHttpGetParam to a FeedbackCommitor wrapped in a CommitListener. Replies come back
 * through onReceiveListener: a failed basic check shows an error and hides the dialog, while
 * onSaveComplete hides it, confirms success and closes the screen.
 */
package com.qihoo360.wenda.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.qihoo360.wenda.R;
import com.qihoo360.wenda.app.AppGlobal;
import com.qihoo360.wenda.commitor.FeedbackCommitor;
import com.qihoo360.wenda.commitor.httpgetparam.FeedbackHttpGetParam;
import com.qihoo360.wenda.listener.CommitListener;
import com.qihoo360.wenda.response.ResponseListener;
import com.qihoo360.wenda.util.CommonUtils;
import com.qihoo360.wenda.model.BaseResponse;

/**
 * (feedback 意见反馈)
 */

public class FeedbackActivity extends QihooBaseActivity {

    private Button btnBack;

    private Button btnCommit;

    private EditText edtContent;

    /**
     * Set in onCreate before findView wires the buttons, so it is already non-null when
     * getFeedback reads the user id from it.
     */
    private AppGlobal mAppGlobal;

    /**
     * Holds the trimmed text of the latest commit press and is overwritten on each press.
     */
    private String content;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_back:
                    finish();
                    break;

                case R.id.btn_commit:
                    getFeedback();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Passed into every CommitListener built by getFeedback, so all feedback replies end up in
     * these three callbacks.
     */
    private ResponseListener onReceiveListener = new ResponseListener() {

        // Every failure code, including ones not listed, gets the same server error toast for
        // 2000. On this path the progress dialog is dismissed after the toast.
        public void onBasicValid(boolean isValid, int result, BaseResponse baseResponse) {
            if (!isValid) {
                switch (result) {
                    case 1000001:
                        CommonUtils.showToast(FeedbackActivity.this, R.string.server_error, 2000);
                        break;
                    case 1000002:
                        CommonUtils.showToast(FeedbackActivity.this, R.string.server_error, 2000);
                        break;
                    case 1000003:
                        CommonUtils.showToast(FeedbackActivity.this, R.string.server_error, 2000);
                        break;
                    default:
                        CommonUtils.showToast(FeedbackActivity.this, R.string.server_error, 2000);
                }

                dismissProgressDialog();
            }
        }

        // On failure it only shows the toast and leaves the progress dialog as it is.
        public void onOptionValid(boolean isValid, int result, BaseResponse baseResponse) {
            if (!isValid) {
                CommonUtils.showToast(FeedbackActivity.this, R.string.server_error, 2000);
            }
        }

        // Success path: hide the dialog, confirm with a short toast, then finish so the user
        // returns to the previous screen.
        public void onSaveComplete() {
            dismissProgressDialog();

            Toast.makeText(FeedbackActivity.this, R.string.feedback_success, Toast.LENGTH_SHORT)
                    .show();

            finish();
        }
    };

    private void findView() {
        btnBack = (Button) findViewById(R.id.btn_back);
        btnCommit = (Button) findViewById(R.id.btn_commit);
        edtContent = (EditText) findViewById(R.id.edt_content);

        btnBack.setOnClickListener(onClickListener);
        btnCommit.setOnClickListener(onClickListener);
    }

    /**
     * Trimming first makes whitespace-only input count as empty. For example, "   " trims to "",
     * so only the empty-content toast appears and no request or dialog is started.
     */
    final void getFeedback() {

        content = edtContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(FeedbackActivity.this, R.string.feedback_content_empty,
                    Toast.LENGTH_SHORT).show();
        } else {
            // The dialog is shown before the request starts so it covers the whole round trip. It
            // is hidden by onBasicValid on failure or by onSaveComplete on success.
            setProgressDialogMessage(getString(R.string.sending_feedback_request));
            showProgressDialog();

            // If building or starting the request throws, only the stack trace is printed.
            try {
                // The request uses the endpoint path "misc/addfeedback", the current user id, the
                // trimmed content and a fixed final argument.
                FeedbackHttpGetParam httpGetParam = new FeedbackHttpGetParam(FeedbackActivity.this,
                        "misc/addfeedback", mAppGlobal.getUserId(), content, "\u65e0");

                CommitListener listener = new CommitListener(onReceiveListener);

                new FeedbackCommitor(FeedbackActivity.this, httpGetParam, listener).execute();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtained before findView so no button press can reach getFeedback while mAppGlobal is
        // still null.
        mAppGlobal = AppGlobal.getInstance(this);

        setContentView(R.layout.feedback_activity);
        findView();
    }
}

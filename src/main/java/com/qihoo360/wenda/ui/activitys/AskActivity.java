/*
 * Screen for writing a question or, when launched with type 1, a feedback message, and sending it
 * as an HTTP request. The static helpers take the activity and work on its fields. Picking a
 * picture by camera (request code 1000) or gallery (1001) sets pictureFile. saveCapturedImagePath
 * then writes a compressed copy whose path, imagePath, is what submitQuestion uploads and
 * previewPicture shows. Preview (1002) and speech input (1003) also return through
 * onActivityResult. Requests are handed to addComponent; onComponentRemoved looks each one up by
 * key and branches on its url, while onResult dismisses the progress dialog and reports failure.
 */
package com.qihoo360.wenda.ui.activitys;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.speechrecognition.WendaHelper;
import com.qihoo360.wenda.R;
import com.qihoo360.wenda.client.ClientOptions;
import com.qihoo360.wenda.client.ErrorCode;
import com.qihoo360.wenda.client.HttpRequest;
import com.qihoo360.wenda.common.BitmapHelper;
import com.qihoo360.wenda.common.http.ApiClient;
import com.qihoo360.wenda.model.LaunchQuestionResponse;
import com.qihoo360.wenda.response.WendaResponse;
import com.qihoo360.wenda.ui.interfaces.AbstractAppActivity;
import com.qihoo360.wenda.ui.libs.PopupDialog;
import com.qihoo360.wenda.ui.utils.GlobalContext;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class AskActivity extends AbstractAppActivity {
    /**
     * 提问内容输入
     */
    EditText contentInput;
    /**
     * 正在提交的dialog
     */
    ProgressDialog progressDialog;
    /**
     * 提问内容
     */
    String content;
    /**
     * 是否是反馈
     */
    int type = 0;
    /**
     * Checked sends is_hide "1" with a question and unchecked sends "0"; feedback never sends this
     * flag.
     */
    CheckBox anonymousCheckBox;
    /**
     * Visible while no picture is chosen; showPreviewImage hides it, and case 1002 shows it again
     * when the saved copy is gone.
     */
    private ImageView selectPictureView;
    private ImageView speechStartView;
    /**
     * 图片预览View
     */
    private ImageView previewView;
    /**
     * 标题TextView
     */
    private TextView titleText;
    /**
     * 提问or提交按钮
     */
    private Button askButton;

    /**
     * 所选图片
     */
    BitmapHelper pictureFile;


    /**
     * 照相机保存的路径
     */
    File tempImageFile;

    /**
     * 文件的上传路径
     */
    String imagePath;

    /**
     * 弹出框
     */
    PopupDialog popupDialog;


    /**
     * 底部Bar
     */
    private LinearLayout bottomBar;

    /**
     * 弹出选择图片菜单并隐藏软键盘
     */
    static void showPictureMenu(AskActivity activity) {
        // The keyboard is hidden below even when popupDialog is null.
        if (activity.popupDialog != null) {
            activity.popupDialog.show();
        }
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(activity.contentInput.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 打开语音识别页
     */
    static void startSpeechRecognition(AskActivity activity) {
        // Request code 1003 is handled in onActivityResult, which appends the returned
        // speech_content to the input.
        activity.startActivityForResult(new Intent(activity, SpeechRecognitionActivity.class), 1003);
    }

    /**
     * 提交问题，有图片时一并上传
     */
    static void submitQuestion(AskActivity activity) {
        // Text is trimmed before checking, so " abc " counts as 3 characters. Empty and under-8
        // inputs only toast and send nothing: "abcdefg" (7) is too short, while "abcdefgh" (8)
        // passes.
        String text = activity.contentInput.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(activity, R.string.content_empty, Toast.LENGTH_SHORT).show();
        } else if (text.length() < 8) {
            Toast.makeText(activity, R.string.error_content_too_short, Toast.LENGTH_SHORT).show();
        } else {
            activity.content = text;
            // The trimmed text is already stored in content even when this network check fails.
            if (!WendaHelper.isNetworkConnected(activity)) {
                Toast.makeText(activity, R.string.error_network_disconnect, Toast.LENGTH_SHORT).show();
            } else {
                // Shown before the request is built; onComponentRemoved for ask/add and onResult
                // both dismiss it.
                activity.progressDialog.setMessage(activity.getString(R.string.please_wait));
                activity.showProgressDialog();
                try {
                    HttpRequest request;
                    // A chosen picture adds img_hash and an img file entry to the same three
                    // fields. The picture flows set pictureFile just before saveCapturedImagePath
                    // sets imagePath, and case 1002 clears both together.
                    if (activity.pictureFile != null) {
                        String qid = ApiClient.getQid();
                        String isHide = activity.anonymousCheckBox.isChecked() ? "1" : "0";
                        String content = activity.content;
                        // The hash is WendaHelper.md5 of the path string itself; the file is not
                        // read here.
                        String imageHash = WendaHelper.md5(activity.imagePath);
                        String image = activity.imagePath;
                        request = new HttpRequest(new ClientOptions());
                        request.url = "ask/add";
                        request.params = new ArrayList<>();
                        request.params.add(new BasicNameValuePair("qid", qid));
                        request.params.add(new BasicNameValuePair("is_hide", isHide));
                        request.params.add(new BasicNameValuePair("content", content));
                        request.params.add(new BasicNameValuePair("img_hash", imageHash));
                        request.files = new ArrayList<>();
                        // The image goes under files rather than params, with the local path as
                        // its value.
                        request.files.add(new BasicNameValuePair("img", image));
                    } else {
                        String qid = ApiClient.getQid();
                        String isHide = activity.anonymousCheckBox.isChecked() ? "1" : "0";
                        String content = activity.content;
                        request = new HttpRequest(new ClientOptions());
                        request.url = "ask/add";
                        request.params = new ArrayList<>();
                        request.params.add(new BasicNameValuePair("qid", qid));
                        request.params.add(new BasicNameValuePair("is_hide", isHide));
                        request.params.add(new BasicNameValuePair("content", content));
                    }
                    if (request != null) {
                        // onComponentRemoved later finds this request by key through getComponent
                        // and checks its url.
                        activity.addComponent(request);
                    }
                } catch (Exception e) {
                    // An exception while building or queueing is only printed, and nothing is
                    // sent.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 提交意见反馈
     */
    static void submitFeedback(AskActivity activity) {
        // Feedback stores the trimmed text in content before validating and needs at least 6
        // characters, so "hello" (5) is rejected. No network check is made on this path.
        activity.content = activity.contentInput.getText().toString().trim();
        if (TextUtils.isEmpty(activity.content)) {
            Toast.makeText(activity, R.string.feedback_content_empty, Toast.LENGTH_SHORT).show();
        } else if (activity.content.length() < 6) {
            Toast.makeText(activity, R.string.error_content_too_short, Toast.LENGTH_SHORT).show();
        } else {
            activity.progressDialog.setMessage(activity.getString(R.string.sending_feedback_request));
            activity.showProgressDialog();
            String qid = ApiClient.getQid();
            String content = activity.content;
            HttpRequest request = new HttpRequest(new ClientOptions());
            // Sent with qid, content and a fixed contact value, with no picture and no anonymity
            // flag.
            request.url = "misc/addfeedback";
            request.params = new ArrayList<>();
            request.params.add(new BasicNameValuePair("qid", qid));
            request.params.add(new BasicNameValuePair("content", content));
            request.params.add(new BasicNameValuePair("contact", "无"));
            activity.addComponent(request);
        }
    }

    /**
     * 打开图片预览页
     */
    static void previewPicture(AskActivity activity) {
        // PreviewActivity receives imagePath as file_path; on return, case 1002 drops the picture
        // if that file no longer exists.
        Intent intent = new Intent(activity, PreviewActivity.class);
        intent.putExtra("file_path", activity.imagePath);
        activity.startActivityForResult(intent, 1002);
    }

    /**
     * 调用相机拍照
     */
    static void takePicture(AskActivity activity) {
        // The camera writes to a new tmp_<millis>.jpg in the image directory. tempImageFile points
        // at it before the camera starts, so request code 1000 can read it.
        if (!WendaHelper.isExternalStorageMounted()) {
            Toast.makeText(activity, R.string.sdcard_unmount_tips, Toast.LENGTH_SHORT).show();
        } else {
            activity.dismissPopupDialog();
            String dir = WendaHelper.getImageDir();
            String fileName = "tmp_" + System.currentTimeMillis() + ".jpg";
            activity.tempImageFile = new File(dir, fileName);
            File file = activity.tempImageFile;
            // Creates the image directory if it is absent, so the output file has a parent to be
            // written into.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT makes the camera write the image to this file, which case 1000 then
            // reads through tempImageFile.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            activity.startActivityForResult(intent, 1000);
        }
    }

    /**
     * 从相册选择图片
     */
    static void pickFromGallery(AskActivity activity) {
        // A gallery pick also needs external storage, because the chosen picture is copied into
        // the image directory afterwards.
        if (!WendaHelper.isExternalStorageMounted()) {
            Toast.makeText(activity, R.string.sdcard_unmount_tips, Toast.LENGTH_SHORT).show();
        } else {
            activity.dismissPopupDialog();
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            // Result code 1001 reads the DATA column of the picked content URI as a file path.
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            activity.startActivityForResult(intent, 1001);
        }
    }

    /**
     * 显示软键盘
     */
    static void showKeyboard(AskActivity activity) {
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(activity.contentInput, 0);
    }

    /**
     * Built on the application context from GlobalContext rather than on a calling activity.
     */
    public static Intent createIntent() {
        return new Intent(GlobalContext.getInstance(),
                AskActivity.class);
    }

    /**
     * Prefills the input: onCreate puts the content extra into contentInput when it is non-empty.
     */
    public static Intent hasComponent(String content) {
        Intent intent = new Intent(GlobalContext.getInstance(),
                AskActivity.class);
        intent.putExtra("content", content);
        return intent;
    }

    /**
     * Puts type 1 into the extras, which onCreate reads to switch the screen to feedback mode.
     */
    public static Intent createFeedbackIntent(int type) {
        Intent intent = new Intent(GlobalContext.getInstance(),
                AskActivity.class);
        intent.putExtra("type", 1);
        return intent;
    }

    /**
     * One listener instance serves the action-bar button, the checkbox, the picture, speech and
     * preview views, and the three popup buttons.
     */
    private View.OnClickListener clickListener = new AskClickListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set ahead of super.onCreate, so it already holds when the base onCreate runs.
        ssoEnabled = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ask_activity);
        // A missing extra gives 0, the question mode; only 1 changes the UI at the end of this
        // method.
        type = getIntent().getIntExtra("type", 0);
        String content = getIntent().getStringExtra("content");

        // Show the Up button in the action bar.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The default title is blanked, and a custom view with its own title and button takes its
        // place.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setTitle("");
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customNav = mInflater.inflate(
                R.layout.ask_activity_actions, null);
        askButton = (Button) customNav.findViewById(R.id.btn_ask);
        askButton.setOnClickListener(clickListener);
        titleText = (TextView) customNav.findViewById(R.id.txt_title);
        getSupportActionBar().setCustomView(customNav);

        contentInput = (EditText) findViewById(R.id.edt_input);
        selectPictureView = (ImageView) findViewById(R.id.img_select_picture);
        speechStartView = (ImageView) findViewById(R.id.img_speech_start);
        previewView = (ImageView) findViewById(R.id.img_preview);

        anonymousCheckBox = (CheckBox) findViewById(R.id.cbx_anonymous);
        anonymousCheckBox.setOnClickListener(clickListener);
        bottomBar = (LinearLayout) findViewById(R.id.layout_bottom_bar);

        // Created once here; its message is set on each submit by submitQuestion or
        // submitFeedback.
        progressDialog = new ProgressDialog(this);
        if (!TextUtils.isEmpty(content)) {
            contentInput.setText(content);
        }

        selectPictureView.setOnClickListener(clickListener);
        speechStartView.setOnClickListener(clickListener);
        previewView.setOnClickListener(clickListener);

        LayoutInflater inflater = LayoutInflater.from(this);
        // The camera, gallery and cancel buttons of this menu all go to clickListener, and the
        // popup wraps this layout.
        View layout = inflater.inflate(R.layout.popup_menu_choose_pic, null);
        Button btnCamera = (Button) layout.findViewById(R.id.btn_camera);
        Button btnGallery = (Button) layout.findViewById(R.id.btn_gallery);
        Button btnCancel = (Button) layout.findViewById(R.id.btn_cancel);
        btnCamera.setOnClickListener(clickListener);
        btnGallery.setOnClickListener(clickListener);
        btnCancel.setOnClickListener(clickListener);
        if (popupDialog == null) {
            popupDialog = new PopupDialog(AskActivity.this, layout,
                    R.style.popup_dialog);
        }

        // Feedback mode hides bottomBar and relabels the title, button and hint; the listeners set
        // above stay in place.
        if (type == 1) {
            titleText.setText("意见反馈");
            askButton.setText("提交");
            bottomBar.setVisibility(View.GONE);
            contentInput.setHint(getResources().getString(R.string.feedback_content));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up simply finishes this activity without saving the typed text.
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

    /**
     * 显示Progress
     */
    final void showProgressDialog() {
        // This guard keeps show from being called on a dialog that is already visible.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * 隐藏Popup
     */
    final void dismissPopupDialog() {
        if (popupDialog != null && popupDialog.isShowing()) {
            popupDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Posted one second later on every result, whatever the request or result code.
        new Handler().postDelayed(new AskRunnable(this), 1000);
        switch (requestCode) {
            // 拍照
            case 1000:
                // Only a successful capture is used. tempImageFile was set in takePicture before
                // the camera launched.
                if (resultCode == RESULT_OK) {
                    // A null tempImageFile shows a retry toast instead of loading a picture.
                    if (tempImageFile == null) {
                        Toast.makeText(AskActivity.this, "保存失败请重试", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        // pictureFile is set first because showPreviewImage and
                        // saveCapturedImagePath both read it.
                        pictureFile = new BitmapHelper(tempImageFile.getAbsolutePath());
                        showPreviewImage();
                        saveCapturedImagePath();
                    }
                }
                break;
            // 相册选图
            case 1001:
                if (data != null) {
                    Uri selectImageUri = data.getData();
                    if (selectImageUri != null) {
                        // The picked URI is queried, and the MediaStore DATA column of the first
                        // row gives the file path.
                        Cursor cursor = getContentResolver().query(selectImageUri, null, null, null, null);
                        if (cursor != null) {
                            String imgPath;
                            cursor.moveToFirst();
                            try {
                                imgPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                            } catch (Exception e) {
                                // A missing column or an empty cursor ends up here; the break
                                // leaves the whole switch, so no picture is set.
                                e.printStackTrace();
                                Toast.makeText(AskActivity.this, R.string.gallery_cannot_select, Toast.LENGTH_SHORT).show();
                                break;
                            }
                            pictureFile = new BitmapHelper(imgPath);
                            showPreviewImage();
                            saveCapturedImagePath();
                        }
                    }
                }
                break;
            // 图片预览
            case 1002:
                // If the file is gone after preview, the picture is dropped: the views swap back
                // and pictureFile and imagePath are both cleared, so submitQuestion sends no
                // image.
                File file = new File(imagePath);
                if (!file.exists()) {
                    previewView.setVisibility(View.GONE);
                    selectPictureView.setVisibility(View.VISIBLE);
                    pictureFile = null;
                    imagePath = null;
                }
                break;
            // 语音识别
            case 1003:
                if (data != null) {
                    String speechText = data.getStringExtra("speech_content");
                    if (!TextUtils.isEmpty(speechText)) {
                        // Speech text is appended to the trimmed current text, so " hi " plus
                        // "there" gives "hithere", and then the cursor moves to the end.
                        contentInput.setText(contentInput.getText().toString().trim() + speechText);
                        CharSequence text = contentInput.getText();
                        if (text instanceof Spannable) {
                            Spannable spanText = (Spannable) text;
                            Selection.setSelection(spanText, text.length());
                        }
                    }
                }
                break;
        }
    }

    private void showPreviewImage() {
        // The bitmap from scaleToMaxSize(220) replaces the select icon in the preview view.
        Bitmap bitmap = pictureFile.scaleToMaxSize(220);
        selectPictureView.setVisibility(View.GONE);
        previewView.setVisibility(View.VISIBLE);
        previewView.setImageBitmap(bitmap);
    }

    /**
     * Writes a compressed copy named by the md5 of the current time into the image directory,
     * which a gallery pick may find not yet made.
     * imagePath is what later gets uploaded and previewed.
     */
    private void saveCapturedImagePath() {
        new File(WendaHelper.getImageDir()).mkdirs();
        // The name is the md5 of the current millis as a string, with no extension, appended
        // directly to the directory string.
        imagePath = WendaHelper.getImageDir() + WendaHelper.md5("" + System.currentTimeMillis());
        pictureFile.saveCompressed(imagePath);
    }

    @Override
    public final void onComponentRemoved(String key, String response) {
        // With a null activityContext the reply is ignored and nothing on screen changes.
        if (activityContext == null) {
            return;
        }
        // Looks the original request up by key and branches on the url it was built with.
        HttpRequest request = this.getComponent(key);
        if (request.url.equals("ask/add")) {
            // The reply is parsed as LaunchQuestionResponse, and its ask_id opens
            // QuestionDetailActivity before this screen finishes.
            LaunchQuestionResponse launchResponse = WendaResponse.deserialize(response,
                    LaunchQuestionResponse.class);
            // 跳转前Clear掉整个页面.
            contentInput.setText("");
            progressDialog.dismiss();
            Intent intent = QuestionDetailActivity.hasComponent(
                    launchResponse.getData().getAsk_id());
            startActivity(intent);
            //清空此页面
            finish();
        } else if (request.url.equals("misc/addfeedback")) {
            // A feedback success only shows a toast and finishes.
            Toast.makeText(activityContext, "提交成功", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public final void onResult(String key, ErrorCode error) {
        // Any error, for either kind of request, dismisses the dialog; the ErrorCode is not read.
        progressDialog.dismiss();
        if (activityContext != null) {
            Toast.makeText(activityContext, "提交失败", Toast.LENGTH_SHORT).show();
        }
    }
}

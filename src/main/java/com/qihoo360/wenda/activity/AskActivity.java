package com.qihoo360.wenda.activity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.wenda.R;
import com.qihoo360.wenda.account.LoginCallback;
import com.qihoo360.wenda.account.AccountListener;
import com.qihoo360.wenda.commitor.LaunchQuestionCommitor;
import com.qihoo360.wenda.commitor.ModifyUserNameCommitor;
import com.qihoo360.wenda.commitor.httpgetparam.LaunchQuestionGetParam;
import com.qihoo360.wenda.commitor.httpgetparam.ModifyUserNameHttpGetParam;
import com.qihoo360.wenda.dao.QuestionDao;
import com.qihoo360.wenda.app.AppGlobal;
import com.qihoo360.wenda.handler.LaunchQuestionListener;
import com.qihoo360.wenda.handler.ModifyUserNameResultHandler;
import com.qihoo360.wenda.response.ResponseListener;
import com.qihoo360.wenda.model.BaseResponse;
import com.qihoo360.wenda.model.Question;
import com.qihoo360.wenda.util.CommonUtils;
import com.qihoo360.wenda.common.BitmapHelper;
import com.qihoo360.wenda.ui.libs.ThemedDialog;
import com.qihoo360.wenda.ui.libs.PopupDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 发表问题界面
 */
public class AskActivity extends QihooBaseActivity implements LoginCallback {
    /**
     * 头像键
     */
    protected static final String KEY_AVATARS = "avatar";
    /**
     * 图片最大边长
     */
    private static final int IMAGE_MAX_SIDE_LENGTH = 220;
    /**
     * 摄像头拍照的请求
     */
    private static final int REQUEST_TAKE_PICTURE = 1000;
    /**
     * 相册请求
     */
    private static final int REQUEST_PHOTO_GALLERY = 1001;
    /**
     * 预览请求
     */
    private static final int REQUEST_PREVIEW = 1002;
    /**
     * 语音输入请求
     */
    private static final int REQUEST_SPEECH_RECOGNITION = 1003;
    /**
     * 返回按钮
     */
    private Button btnBack;
    /**
     * 提交按钮
     */
    private Button btnCommit;
    /**
     * 内容编辑框
     */
    private EditText edtContent;
    /**
     * 选取照片按钮
     */
    private ImageView imgSelectPicture;
    /**
     * 语音输入按钮
     */
    private ImageView imgSpeechRecognition;
    /**
     * 预览图
     */
    private ImageView imgPreview;
    /**
     * 匿名发表复选框
     */
    private CheckBox cbxAnonymous;
    /**
     * 进度条
     */
    private ProgressDialog progressDialog;
    /**
     * Tag for every Log.i call in this activity.
     */
    private static final String TAG = "AskActivity";
    /**
     * 最近拍照的原始照片文件路径
     */
    private File originalPhotoFile;
    /**
     * 用户输入内容
     */
    protected String content;
    /**
     * 弹框
     */
    private PopupDialog mPopupDialog;
    /**
     * 草稿问题对象
     */
    private Question draftQuestion;
    /**
     * 压缩后的图片文件路径
     */
    protected String compressedPhotoFile;
    /**
     * 应用中心对象
     */
    protected AppGlobal mAppGlobal;
    /**
     * 问题数据访问层
     */
    private QuestionDao mQuestionDao;
    /**
     * Wraps the captured or picked source image. takePicture sets it before the camera starts, and
     * the gallery branch of onActivityResult sets it from the picked path. getThumbnail and
     * saveCompressedFile then read it, so setImageView and saveCompressedFile need one of those
     * assignments first.
     */
    private BitmapHelper mImageAccess;
    /**
     * 修改用户名对话框
     */
    ThemedDialog mModifyUsernameDialog;
    /**
     * Views inside the inflated rename dialog layout, looked up in findView; btnOk runs
     * modifyUsername.
     */
    private TextView txtModifyUsernameTitle;
    private EditText edtNewUsername;
    private Button btnOk;
    /**
     * 用户名已经存在对话框
     */
    ThemedDialog mUsernameAlreadyExistDialog;
    /**
     * Views of the name-already-exists dialog; btnIKnow closes it and reopens the rename dialog.
     */
    private TextView txtUsernameAlreadyExistTitle;
    private Button btnIKnow;

    /**
     * 从相册选择图片
     */
    final void choosePhoto() {
        // Storage is checked first because the picked image is later compressed into
        // CommonUtils.getImageDir(). When storage is missing, only the toast shows and the popup
        // stays open.
        if (!CommonUtils.isSdcardAvailable()) {
            Toast.makeText(this, R.string.sdcard_unmount_tips,
                    Toast.LENGTH_SHORT).show();
        } else {
            dismissPopupWindow();

            // Pick intent limited to images in external media; the chosen item's URI returns in
            // onActivityResult under REQUEST_PHOTO_GALLERY.
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    "image/*");
            startActivityForResult(intent, REQUEST_PHOTO_GALLERY);
        }
    }

    /**
     * 清空草稿
     */
    final void clearDraft() {
        // The null check makes this a no-op if initDao has not run or a subclass left the DAO
        // unset.
        if (mQuestionDao != null) {
            mQuestionDao.deleteDraftQuestion();
        }
    }

    /**
     * 发起问题
     */
    final void commitServer() {
        // The text is trimmed, so input that is only whitespace counts as empty.
        String _content = edtContent.getText().toString().trim();
        if (TextUtils.isEmpty(_content)) {
            Toast.makeText(this,
                    R.string.content_empty,
                    Toast.LENGTH_SHORT).show();
            return;
        } else if (_content.length() < 8) {
            Toast.makeText(this,
                    R.string.error_content_too_short,
                    Toast.LENGTH_SHORT).show();
            return;
        } else {
            // Stores the accepted text in the field that buildGetParam reads when the request is
            // built.
            content = _content;
            if (!CommonUtils.isNetworkAvailable(this)) {
                Toast.makeText(this, R.string.error_network_disconnect, Toast.LENGTH_SHORT)
                        .show();
            } else {
                // The draft is saved before the login redirect or the upload, so the text remains
                // after a failed request. It is cleared only in onSaveComplete.
                saveQuestion();
                /**
                 * 之前没登陆过，先去登录
                 */
                if (!mAppGlobal.isLogin()) {
                    // Not logged in: the progress dialog shows for 3000 ms and then LoginActivity
                    // starts. This branch never calls launchQuestion.
                    progressDialog.setMessage(getString(R.string.checking_is_login));
                    showProgressDialog();
                    Handler waitingLogin = new Handler();
                    waitingLogin.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            dismissProgressDialog();
                            Intent intent = new Intent(AskActivity.this,
                                    LoginActivity.class);
                            intent.putExtra("which_activity", 0);
                            startActivity(intent);
                        }
                    }, 3000);
                } else {
                    Log.i(TAG, "has login, prepare commit...");
                    progressDialog.setMessage(getString(
                            R.string.please_wait));
                    showProgressDialog();
                    // Exceptions thrown while building or starting the request are only printed
                    // here.
                    try {
                        launchQuestion();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 关闭弹窗
     */
    final void dismissPopupWindow() {
        // The isShowing check makes repeated calls harmless once the popup is closed.
        if (mPopupDialog != null && mPopupDialog.isShowing()) {
            mPopupDialog.dismiss();
        }
    }

    /**
     * 填充草稿
     */
    private void fillDraftQuestion() {
        if (mQuestionDao != null) {
            // The draft is kept under key -1, the same key and ask_id that saveQuestion writes, so
            // saving and loading refer to the same row.
            draftQuestion = mQuestionDao.selectDraftQuestion(-1);
            // Each fill step does nothing when no draft was found and draftQuestion is null.
            fillDraftQuestionContent();
            fillDraftQuestionImage();
            fillDraftQuestionAnonymous();
        }
    }

    /**
     * 填充匿名发表
     */
    private void fillDraftQuestionAnonymous() {
        if (draftQuestion != null) {
            // Only the exact string "1" checks the box; "0", null or any other value leaves it
            // unchecked. This matches the "1"/"0" that saveQuestion writes.
            boolean isAnonymous = !"1".equals(draftQuestion.getIs_hide()) ? false
                    : true;
            cbxAnonymous.setChecked(isAnonymous);
        }
    }

    /**
     * 填充内容
     */
    private void fillDraftQuestionContent() {
        if (draftQuestion != null) {
            edtContent.setText(draftQuestion.getContent());
            // Moves the caret after the restored text so typing continues at its end.
            locateCursorTextEnd(edtContent);
        }
    }

    /**
     * 初始化控件
     */
    private void findView() {
        btnBack = (Button) findViewById(R.id.btn_back);
        btnCommit = (Button) findViewById(R.id.btn_commit);
        edtContent = (EditText) findViewById(R.id.edt_content);
        imgSelectPicture = (ImageView) findViewById(R.id.img_select_picture);
        imgSpeechRecognition = (ImageView) findViewById(R.id.img_speech_start);
        imgPreview = (ImageView) findViewById(R.id.img_preview);
        cbxAnonymous = (CheckBox) findViewById(R.id.cbx_anonymous);

        // One ProgressDialog is reused for commit, the login check and renaming; each caller sets
        // its message before showing it.
        progressDialog = new ProgressDialog(this);

        /**
         * 初始化弹窗
         */
        initPopupWindow();
        /**
         * 初始化修改用户名对话框
         */
        View modifyUserNameDialogView = LayoutInflater
                .from(this)
                .inflate(R.layout.dialog_modify_username,
                        null);
        // The rename dialog wraps its inflated view in the Theme_dialog style; its child views are
        // looked up from that same view.
        mModifyUsernameDialog = new ThemedDialog(this,
                modifyUserNameDialogView, R.style.Theme_dialog);
        txtModifyUsernameTitle = (TextView) modifyUserNameDialogView
                .findViewById(R.id.txt_title);
        edtNewUsername = (EditText) modifyUserNameDialogView
                .findViewById(R.id.edt_username);
        btnOk = (Button) modifyUserNameDialogView
                .findViewById(R.id.btn_ok);

        /**
         * 初始化用户名已经存在对话框
         */
        View usernameAlreadyExistDialog = LayoutInflater
                .from(this)
                .inflate(R.layout.dialog_username_already_exist,
                        null);
        mUsernameAlreadyExistDialog = new ThemedDialog(this,
                usernameAlreadyExistDialog, R.style.Theme_dialog);
        txtUsernameAlreadyExistTitle = (TextView) usernameAlreadyExistDialog
                .findViewById(R.id.txt_title);
        btnIKnow       = (Button) usernameAlreadyExistDialog
                .findViewById(R.id.btn_i_know);
        /**
         * 绑定监听器
         */
        btnBack.setOnClickListener(onClickListener);
        btnCommit.setOnClickListener(onClickListener);
        // The keyboard's send action commits just like the commit button does. Returning false
        // leaves the event unconsumed, so default editor handling still runs.
        edtContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEND:
                        commitServer();
                        break;
                }
                return false;
            }
        });
        imgSelectPicture.setOnClickListener(onClickListener);
        imgSpeechRecognition.setOnClickListener(onClickListener);
        imgPreview.setOnClickListener(onClickListener);

        // Default message only; commitServer and modifyUsername replace it before they show the
        // dialog.
        progressDialog.setMessage(getString(R.string.commiting_tips));

        txtModifyUsernameTitle.setText(R.string.title_modify_username);
        txtUsernameAlreadyExistTitle.setText(R.string.title_username_already_exist);

        btnOk.setOnClickListener(onClickListener);
        btnIKnow.setOnClickListener(onClickListener);
    }

    /**
     * 发送修改用户名请求
     *
     * @param username 用户名
     */
    private void getModifyUserName(String username) {
        Log.i(TAG, "getModifyUserName");
        try {
            // Builds the rename request and a result handler bound to
            // onReceiveListenerForModifyUserName, then executes it; all results arrive through
            // that listener.
            ModifyUserNameHttpGetParam httpProgParam = new ModifyUserNameHttpGetParam(this, username);
            ModifyUserNameResultHandler resHandler = new ModifyUserNameResultHandler(
                    this, onReceiveListenerForModifyUserName);
            new ModifyUserNameCommitor(this, httpProgParam, resHandler)
                    .execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取最近修改的图片路径
     *
     * @return 返回图片的真实file保存路径
     */
    private String getRealFilePath() {
        // Queries every external image ordered by modification date, newest first, and returns the
        // file path (DATA column) of the first row, or "" when there are no images.
        Cursor cursor =
                getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        null, null, null,
                        MediaStore.Images.Media.DATE_MODIFIED + " desc");
        if (cursor.moveToNext()) {
            return cursor.getString(cursor
                    .getColumnIndex(MediaStore.Images.Media.DATA));
        }
        return "";
    }

    /**
     * 获得提问下边的图标
     *
     * @return 返回拍照或者相册选中缩放后的bitmap
     */
    private Bitmap getThumbnail() {
        // Scales the current source image using the IMAGE_MAX_SIDE_LENGTH limit of 220 to get the
        // small icon shown under the text.
        return mImageAccess.scaleToMaxSize(IMAGE_MAX_SIDE_LENGTH);
    }

    /**
     * 关闭软键盘
     */
    final void hideSoftInputMethod() {
        InputMethodManager imm =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // With HIDE_NOT_ALWAYS the keyboard is hidden unless it was originally shown with
        // SHOW_FORCED.
        imm.hideSoftInputFromWindow(edtContent.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 初始化弹窗
     */
    private void initPopupWindow() {
        View popupMenuView = null;
        Button btnCamera;
        Button btnGallery;
        Button btnCancel;

        // Camera, gallery and cancel buttons all use the shared onClickListener, which dispatches
        // on their view IDs.
        popupMenuView = LayoutInflater.from(this)
                .inflate(R.layout.popup_menu_ask, null);
        btnCamera = (Button) popupMenuView.findViewById(R.id.btn_camera);
        btnGallery = (Button) popupMenuView.findViewById(R.id.btn_gallery);
        btnCancel = (Button) popupMenuView.findViewById(R.id.btn_cancel);

        btnCamera.setOnClickListener(onClickListener);
        btnGallery.setOnClickListener(onClickListener);
        btnCancel.setOnClickListener(onClickListener);

        // The popup dialog is created only once; a later call keeps the existing dialog.
        if (mPopupDialog == null) {
            mPopupDialog = new PopupDialog(this, popupMenuView,
                    R.style.popup_dialog);
        }
    }

    /**
     * 提交问题
     */
    private void launchQuestion() {
        // Results of the upload are routed through onReceiveListener. compressedPhotoFile is null
        // when no picture was chosen in this session or restored from the draft.
        LaunchQuestionListener launchQuestionListener =
                new LaunchQuestionListener(this, onReceiveListener);

        new LaunchQuestionCommitor(this,
                buildGetParam(), compressedPhotoFile, launchQuestionListener).execute();
    }

    /**
     * 触发光标到最后
     *
     * @param editText 内容输入框
     */
    private void locateCursorTextEnd(EditText editText) {
        CharSequence text = editText.getText();
        // Selection needs a Spannable; if the text is not one, the caret is left where it is.
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }

    /**
     * 修改用户名请求
     */
    final void modifyUsername() {
        Log.i(TAG, "modifyUsername");
        // Checks run in this order: empty, digits only, fewer than 2 characters, more than 14,
        // starts with "360u". For example, "12345" fails as digits only, and "360Uabc" is
        // lowercased to "360uabc" and fails the prefix check. Locale.ENGLISH keeps the lowercasing
        // independent of the device locale.
        String newUsername = edtNewUsername.getText().toString().trim();
        if (TextUtils.isEmpty(newUsername)) {
            Toast.makeText(this, R.string.error_username_empty, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isDigitsOnly(newUsername)) {
            Toast.makeText(this, R.string.error_username_only_digits, Toast.LENGTH_SHORT).show();
        } else if (newUsername.length() < 2) {
            Toast.makeText(this, R.string.error_username_less_than_two_character, Toast.LENGTH_SHORT).show();
        } else if (newUsername.length() > 14) {
            Toast.makeText(this, R.string.error_username_greater_fourteen_character, Toast.LENGTH_SHORT).show();
        } else if (newUsername.toLowerCase(Locale.ENGLISH).startsWith("360u")) {
            Toast.makeText(this, R.string.error_username_start_with_360u, Toast.LENGTH_SHORT).show();
        } else {
            // The new name is stored in AppGlobal before the request is sent, not after the server
            // answers.
            mAppGlobal.setUsername(newUsername);
            progressDialog.setMessage(getString(R.string.sending_modify_username_request));
            showProgressDialog();

            getModifyUserName(newUsername);
        }
    }

    /**
     * 获取图片按钮点击响应
     */
    final void obtainPicture() {
        // Shows the camera/gallery popup and hides the keyboard so it does not cover the popup.
        showPopupWindow();
        hideSoftInputMethod();
    }

    /**
     * 图片预览
     */
    final void previewPicture() {
        Intent intent = new Intent(this, PreviewActivity.class);
        // PreviewActivity receives the compressed file path; on return, REQUEST_PREVIEW checks
        // whether that file still exists.
        intent.putExtra("file_path", compressedPhotoFile);
        startActivityForResult(intent, REQUEST_PREVIEW);
    }

    /**
     * 保存压缩后的图片
     */
    private void saveCompressedFile() {
        // The file name comes from CommonUtils.getFileName applied to the current time in
        // milliseconds, placed in the image directory; mImageAccess then writes the compressed
        // copy there.
        compressedPhotoFile = CommonUtils.getImageDir()
                + CommonUtils.getFileName(System
                .currentTimeMillis() + "");
        mImageAccess.saveCompressed(compressedPhotoFile);
    }

    /**
     * 保存问题
     */
    final void saveQuestion() {
        // If the trimmed text is empty, the stored draft is deleted instead of saved, so clearing
        // the text and leaving removes the draft.
        content = edtContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            mQuestionDao.deleteDraftQuestion();
            return;
        }
        Question question = new Question();
        // ask_id "-1" matches the -1 key passed to synchQuestion below and to selectDraftQuestion
        // on load.
        question.setAsk_id("-1");
        question.setStatus("10");
        // Creation time in whole seconds since the epoch.
        question.setCreate_time(String.valueOf(System.currentTimeMillis() / 1000));
        // Titles longer than 50 characters become the first 47 plus "..." (e.g. 60 characters give
        // 47 + 3 = 50); text of 50 or fewer is kept whole.
        question
                .setTitle(content.length() > 50 ? (content.substring(0, 47) + "...")
                        : content);
        question.setContent(content);
        // Whether the draft has an image is decided by the preview's visibility, not by whether
        // compressedPhotoFile is set.
        question.setHas_img(
                imgPreview.getVisibility() == View.VISIBLE ? 1
                        : 0);
        if (question.getHas_img() == 1) {
            List<String> imgs = new ArrayList<String>();
            imgs.add(compressedPhotoFile);
            question.setImgs(imgs);
        }
        // Written as "1"/"0" so that fillDraftQuestionAnonymous can read it back.
        question.setIs_hide(cbxAnonymous.isChecked() ? "1" : "0");
        question.setType(3 + "");
        if (mQuestionDao != null) {
            // A failure to store is only printed; the user gets no message.
            try {
                mQuestionDao.synchQuestion(question, -1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置图标
     */
    private void setImageView() {
        // Requires mImageAccess to be set. INVISIBLE keeps the picture icon's layout space while
        // the preview takes its place.
        Bitmap bmp = getThumbnail();
        imgSelectPicture.setVisibility(View.INVISIBLE);
        imgPreview.setVisibility(View.VISIBLE);
        imgPreview.setImageBitmap(bmp);
    }

    /**
     * 显示修改用户名对话框
     */
    final void showChangeUsernameDialog() {
        Log.i(TAG, "showChangeUsernameDialog");
        // Showing a dialog for an activity that is finishing can fail with a window error, so the
        // dialog is skipped then.
        if (!isFinishing()) {
            // Not cancelable, so back or an outside tap cannot close it;
            // onReceiveListenerForModifyUserName.onSaveComplete dismisses it after a successful
            // rename.
            mModifyUsernameDialog.setCancelable(false);
            mModifyUsernameDialog.show();
        }
    }

    /**
     * 显示弹窗
     */
    private void showPopupWindow() {
        if (mPopupDialog != null) {
            mPopupDialog.show();
        }
    }

    /**
     * 显示软键盘
     */
    final void showSoftInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edtContent, 0);
    }

    /**
     * 显示用户名已经存在对话框
     */
    final void showUsernameAlreadyExistDialog() {
        // Same isFinishing guard as the rename dialog.
        if (!isFinishing()) {
            mUsernameAlreadyExistDialog.show();
        }
    }

    /**
     * 开启语音识别
     */
    final void startSpeechRecognition() {
        // SpeechRecognitionActivity returns its text in the "speech_content" extra, which
        // onActivityResult appends to the editor.
        startActivityForResult(new Intent(this, SpeechRecognitionActivity.class),
                REQUEST_SPEECH_RECOGNITION);
    }

    /**
     * 拍照按钮响应
     */
    final void takePicture() {
        if (!CommonUtils.isSdcardAvailable()) {
            Toast.makeText(this,
                    R.string.sdcard_unmount_tips,
                    Toast.LENGTH_SHORT).show();
        } else {
            dismissPopupWindow();
            // The temporary name is "tmp_" plus the current time in milliseconds plus ".jpg" in
            // the image directory; the parent folders are created if missing.
            String filePath = CommonUtils.getImageDir();
            String fileName = "tmp_" + System.currentTimeMillis() + ".jpg";
            Log.i(TAG, "filePath:" + filePath + ", fileName:" + fileName);
            originalPhotoFile = new File(filePath, fileName);
            if (!originalPhotoFile.getParentFile().exists()) {
                originalPhotoFile.getParentFile().mkdirs();
            }

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // With EXTRA_OUTPUT the camera writes the full image to this file, and the result
            // branch reads it from the file through mImageAccess rather than from the returned
            // Intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(originalPhotoFile));
            // The helper is bound to the path before the camera runs, because the file only exists
            // after the capture; onActivityResult uses it on RESULT_OK.
            mImageAccess = new BitmapHelper(originalPhotoFile.getAbsolutePath());
            startActivityForResult(intent, REQUEST_TAKE_PICTURE);
        }
    }

    /**
     * 界面及弹窗按钮的点击监听器
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // One listener serves the activity's buttons, the popup's buttons and both dialogs'
            // buttons, dispatching on the view ID.
            switch (v.getId()) {
                case R.id.btn_back:
                    hideSoftInputMethod();
                    // Same draft save as onBackPressed; the keyboard is hidden first so it does
                    // not stay up as the screen closes.
                    saveQuestion();
                    finish();
                    break;
                case R.id.btn_commit:
                    commitServer();
                    break;
                case R.id.img_select_picture:
                    obtainPicture();
                    break;
                case R.id.img_speech_start:
                    startSpeechRecognition();
                    break;
                case R.id.img_preview:
                    previewPicture();
                    break;
                case R.id.btn_ok:
                    modifyUsername();
                    break;
                case R.id.btn_i_know:
                    // Closes the exists notice and reopens the rename dialog so another name can
                    // be entered.
                    mUsernameAlreadyExistDialog.dismiss();
                    showChangeUsernameDialog();
                    break;
                case R.id.btn_camera:
                    // Exceptions from preparing the camera are only printed, and the popup may
                    // stay open.
                    try {
                        takePicture();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.btn_gallery:
                    choosePhoto();
                    break;
                case R.id.btn_cancel:
                    dismissPopupWindow();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 内容发送监听器
     */
    private ResponseListener onReceiveListener = new ResponseListener() {

        @Override
        public void onSaveComplete() {
            // On success the progress dialog closes, the draft is deleted, the subclass hook runs,
            // and redirect opens the success screen and finishes this one.
            dismissProgressDialog();
            clearDraft();
            notifyLaunchQuestion();
            hideSoftInputMethod();
            redirect();
        }

        @Override
        public void onOptionValid(boolean isSuccess, int status,
                                  BaseResponse rsp) {
            // On failure every status except 100003 and 100002 shows the server-error toast; those
            // two show nothing. The progress dialog closes in all failure cases.
            if (!isSuccess) {
                switch (status) {
                    case 100003:

                        break;
                    case 100002:

                        break;
                    case 100001:
                        Toast.makeText(AskActivity.this,
                                R.string.server_error, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(AskActivity.this,
                                R.string.server_error, Toast.LENGTH_SHORT).show();
                        break;
                }
                dismissProgressDialog();
            }
        }

        @Override
        public void onBasicValid(boolean isSuccess, int status,
                                 BaseResponse rsp) {
            // The progress dialog closes first, then a status-specific toast shows; 200004 also
            // opens the rename dialog, and any unlisted status shows the server-error toast.
            if (!isSuccess) {
                dismissProgressDialog();
                switch (status) {
                    case 200010:
                        Toast.makeText(AskActivity.this,
                                R.string.error_invalid_user_id, Toast.LENGTH_SHORT).show();
                        break;
                    case 200004:
                        showChangeUsernameDialog();
                        Toast.makeText(AskActivity.this,
                                R.string.error_invalid_username, Toast.LENGTH_SHORT).show();
                        break;
                    case 200007:
                        Toast.makeText(AskActivity.this,
                                R.string.error_post_spam, Toast.LENGTH_SHORT).show();
                        break;
                    case 200028:
                        Toast.makeText(AskActivity.this,
                                R.string.error_forbidden_user, Toast.LENGTH_SHORT).show();
                        break;
                    case 210006:
                        Toast.makeText(AskActivity.this,
                                R.string.error_illegal_ask_title_len, Toast.LENGTH_SHORT).show();
                        break;
                    case 210008:
                        Toast.makeText(AskActivity.this,
                                R.string.error_invalid_user, Toast.LENGTH_SHORT).show();
                        break;
                    case 200026:
                        Toast.makeText(AskActivity.this,
                                R.string.error_post_same, Toast.LENGTH_SHORT).show();
                        break;
                    case 1000001:
                    case 1000002:
                    case 1000003:
                        Toast.makeText(AskActivity.this,
                                R.string.server_error, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(AskActivity.this,
                                R.string.server_error, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    };
    /**
     * 修改用户名发送监听器
     */
    private ResponseListener onReceiveListenerForModifyUserName = new ResponseListener() {

        @Override
        public void onSaveComplete() {
            // A successful rename closes the progress dialog and the non-cancelable rename dialog,
            // then shows a 2000 ms toast.
            Log.i(TAG, "onReceiveListenerForModifyUserName onSaveComplete");
            dismissProgressDialog();
            mModifyUsernameDialog.dismiss();
            CommonUtils.showToast(AskActivity.this, R.string.modify_username_success, 2000);
        }

        @Override
        public void onOptionValid(boolean isSuccess, int status,
                                  BaseResponse rsp) {
            // Any option failure shows the server-error message, through CommonUtils for 100001
            // and a plain Toast otherwise, then closes the progress dialog.
            if (!isSuccess) {
                switch (status) {
                    case 100001:
                        CommonUtils.showToast(AskActivity.this, R.string.server_error, 2000);
                        break;
                    default:
                        Toast.makeText(AskActivity.this,
                                R.string.server_error, Toast.LENGTH_SHORT).show();
                        break;
                }
                dismissProgressDialog();
            }
        }

        @Override
        public void onBasicValid(boolean isSuccess, int status,
                                 BaseResponse rsp) {
            // Each listed status maps to its own message; 5018 opens the exists dialog instead of
            // a toast. The rename dialog stays open so another name can be tried.
            if (!isSuccess) {
                switch (status) {
                    case 5021:
                        CommonUtils.showToast(AskActivity.this, R.string.error_username_length_too_long, 2000);
                        break;
                    case 219:
                        CommonUtils.showToast(AskActivity.this, R.string.error_user_nonexist, 2000);
                        break;
                    case 5018:
                        showUsernameAlreadyExistDialog();
                        break;
                    case 5016:
                        CommonUtils.showToast(AskActivity.this, R.string.error_user_valid_failure, 2000);
                        break;
                    case 1000001:
                    case 1000002:
                    case 1000003:
                        CommonUtils.showToast(AskActivity.this, R.string.server_error, 2000);
                        break;
                    case 5020:
                        CommonUtils.showToast(AskActivity.this, R.string.error_username_length_too_short, 2000);
                        break;
                    case 5022:
                        CommonUtils.showToast(AskActivity.this, R.string.error_username_contains_illegal_character, 2000);
                        break;
                    default:
                        Toast.makeText(AskActivity.this,
                                R.string.server_error, Toast.LENGTH_SHORT).show();
                        break;
                }
                dismissProgressDialog();
            }
        }
    };

    /**
     * 创建HttpGetParam对象，子类可复写
     *
     * @return 返回构建的LaunchQuestionGetParam对象
     */
    protected LaunchQuestionGetParam buildGetParam() {
        // Request for the "ask/add" path built from the content field set by commitServer, the
        // compressed photo path, the user ID and the anonymous flag as 1 or 0.
        return new LaunchQuestionGetParam(this, "ask/add",
                content, compressedPhotoFile, mAppGlobal.getUserId(),
                cbxAnonymous.isChecked() ? 1 : 0);
    }

    /**
     * 关闭进度框
     */
    @Override
    protected void dismissProgressDialog() {
        // Dismisses only while the dialog is showing and the activity is not finishing; otherwise
        // it does nothing.
        if (progressDialog != null && progressDialog.isShowing()
                && !isFinishing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 绑定图片
     */
    protected void fillDraftQuestionImage() {
        if (draftQuestion != null) {
            // With an image, the preview shows and the picture icon is made INVISIBLE; without
            // one, the preview is GONE and the icon visible.
            boolean hasImg = draftQuestion.getHas_img() == 1;
            imgPreview.setVisibility(hasImg ? View.VISIBLE : View.GONE);
            imgSelectPicture.setVisibility(hasImg ? View.INVISIBLE
                    : View.VISIBLE);
            if (hasImg) {
                List<String> imgs = draftQuestion.getImgs();
                // Only the first stored path is used. It also becomes compressedPhotoFile, so
                // preview and upload use the draft's image; if the list is empty the preview stays
                // visible without a bitmap.
                if (imgs != null && imgs.size() > 0) {
                    compressedPhotoFile = imgs.get(0);
                    Bitmap bmp = new BitmapHelper(compressedPhotoFile)
                            .scaleToMaxSize(IMAGE_MAX_SIDE_LENGTH);
                    imgPreview.setImageBitmap(bmp);
                }
            }
        }
    }

    /**
     * 当需要重构Dao时复写此类
     */
    protected void initDao() {
        // Called in onCreate before findView and fillDraftQuestion, so the draft can be loaded
        // when the views are ready.
        mQuestionDao = new QuestionDao(this);
    }

    /**
     * 问题发布成功后的通知，子类可复写
     */
    protected void notifyLaunchQuestion() {

    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The keyboard is shown again 1000 ms after any returned result, including a cancelled
        // one.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                showSoftInputMethod();
            }
        }, 1000);
        switch (requestCode) {
            case REQUEST_TAKE_PICTURE:
                Log.i(TAG, resultCode + "");
                // Only RESULT_OK is handled; the thumbnail is built from the captured file and
                // then a compressed copy is saved, both through mImageAccess.
                if (resultCode == RESULT_OK) {
                    setImageView();
                    saveCompressedFile();
                }
                break;
            case REQUEST_PHOTO_GALLERY:
                // Reads the file path from the picked URI's DATA column. If reading that column
                // throws, a toast shows and the image state stays unchanged.
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        ContentResolver resolver = getContentResolver();
                        Cursor cursor = resolver.query(uri, null, null, null, null);
                        if (cursor != null) {
                            cursor.moveToFirst();
                            String path = null;
                            try {
                                path = cursor.getString(cursor
                                        .getColumnIndex(MediaStore.Images.Media.DATA));
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(this, R.string.gallery_cannot_select, Toast.LENGTH_SHORT)
                                        .show();
                                break;
                            }
                            mImageAccess = new BitmapHelper(path);
                            setImageView();
                            saveCompressedFile();
                        }
                    }
                }
                break;
            case REQUEST_PREVIEW:
                // The preview screen may remove the file; if it no longer exists, the preview is
                // hidden and the picture icon returns.
                File f = new File(compressedPhotoFile);
                if (!f.exists()) {
                    imgPreview.setVisibility(View.INVISIBLE);
                    imgSelectPicture.setVisibility(View.VISIBLE);
                }
                break;
            case REQUEST_SPEECH_RECOGNITION:
                // Recognized text is appended to whatever is already in the editor, and the caret
                // is moved to the end.
                if (data != null) {
                    String contentAppend = data.getStringExtra("speech_content");
                    if (!TextUtils.isEmpty(contentAppend)) {
                        content = edtContent.getText() + contentAppend;
                        edtContent.setText(content);
                        locateCursorTextEnd(edtContent);
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Saves, or deletes when the text is empty, the draft before the default back handling
        // closes the screen.
        saveQuestion();
        super.onBackPressed();
    }

    public void onBegin() {

    }

    @Override
    public void onCheckUsername(boolean isExist) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppGlobal = AppGlobal.getInstance(this);
        initDao();
        setLayout();
        findView();
        fillDraftQuestion();

        // Registers this screen for account callbacks; onSuccess shows the anonymous checkbox and
        // onFail hides it.
        new AccountListener(this);
        AccountListener.register(this);
    }

    @Override
    public void onFail(int statusCode) {
        // statusCode is ignored; any failure hides the anonymous option.
        cbxAnonymous.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSuccess() {
        cbxAnonymous.setVisibility(View.VISIBLE);
    }

    /**
     * 跳转到提问成功页面
     */
    protected void redirect() {
        // Finishing here means back from the success screen does not return to this one.
        Intent intent = new Intent(this, AskSuccessActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 设置页面布局，子类可复写此方法
     */
    protected void setLayout() {
        // Subclasses may supply another layout, but findView needs the same view IDs in it.
        setContentView(R.layout.ask_activity);
    }

    /**
     * 显示进度框
     */
    @Override
    protected void showProgressDialog() {
        // Shows only if the dialog exists and is not already showing, so repeated calls do not
        // stack.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        // The login listeners added in onCreate hold this screen until removed.
        AccountListener.unregister(this);
        super.onDestroy();
    }
}

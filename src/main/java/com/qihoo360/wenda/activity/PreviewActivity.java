/*
 * Shows a local image file, whose path comes from the launching intent, at screen size, and lets
 * the user delete it through a confirmation popup. onCreate reads the path, inflates the layout,
 * and wires the preview, the confirm button and the popup's buttons to one shared click listener
 * before scaling the bitmap. Tapping the image closes the screen. The popup's delete button
 * removes the file, marks the current question as having no image and closes the activity.
 */
package com.qihoo360.wenda.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.qihoo360.wenda.R;
import com.qihoo360.wenda.app.AppGlobal;
import com.qihoo360.wenda.dao.QuestionDao;
import com.qihoo360.wenda.common.BitmapHelper;
import com.qihoo360.wenda.ui.libs.PopupDialog;

import java.io.File;

public class PreviewActivity extends Activity {
	private BitmapHelper mImageLoader;
	private ImageView imgPreview;

	private PopupDialog mPopupDialog;
	private Button btnDeleteConfirm;

	private String fileName;

	private AppGlobal mAppGlobal;
	private QuestionDao mQuestionDao;

	public static final String KEY_FILE_PATH = "file_path";

	/**
	 * Dispatches on view id for both the layout's views and the popup's buttons, so any new button
	 * needs its own case here.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.img_preview:
					finish();
					break;
				case R.id.btn_delete:
					deletePhoto();
					break;
				case R.id.btn_delete_confirm:
					showPopupWindow();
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
	 * Acts only when a path was given, the file is still on disk and the loader exists; otherwise
	 * the tap does nothing and the screen stays open. The question it updates is the app-wide
	 * current one.
	 */
	final void deletePhoto() {
		if (fileName != null && new File(fileName).exists() && mImageLoader != null) {
			/* 删除图片 */
			File file = new File(fileName);
			if (file.exists()) {
				file.delete();
			}

			/* 更新问题 */
			mQuestionDao.updateQuestionHasImage(false, mAppGlobal.getCurrentQuestionId());

			Toast.makeText(this, R.string.photo_delete, Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	final void dismissPopupWindow() {
		if (mPopupDialog != null && mPopupDialog.isShowing()) {
			mPopupDialog.dismiss();
		}
	}

	private void findView() {
		imgPreview = (ImageView)findViewById(R.id.img_preview);
		btnDeleteConfirm = (Button)findViewById(R.id.btn_delete_confirm);
		initPopupWindow();

		imgPreview.setOnClickListener(onClickListener);
		btnDeleteConfirm.setOnClickListener(onClickListener);
	}

	private void getIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			fileName = intent.getStringExtra(KEY_FILE_PATH);
		}
	}

	private void initPopupWindow() {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View contentView = layoutInflater.inflate(R.layout.popup_menu_delete_photo, null);
		Button btnDelete = (Button)contentView.findViewById(R.id.btn_delete);
		Button btnCancel = (Button)contentView.findViewById(R.id.btn_cancel);

		btnDelete.setOnClickListener(onClickListener);
		btnCancel.setOnClickListener(onClickListener);

		if (mPopupDialog == null) {
			mPopupDialog = new PopupDialog(this, contentView, R.style.popup_dialog);
		}
	}

	/**
	 * Scales the image to the display's pixel size, for example 1080 by 1920, using the helper
	 * built from the same path. A missing file leaves the view empty.
	 */
	private void loadPicture() {
		if (fileName != null && new File(fileName).exists() && mImageLoader != null) {
			DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
			Bitmap bitmap = mImageLoader.scaleBitmap(displayMetrics.widthPixels, displayMetrics.heightPixels);
			imgPreview.setImageBitmap(bitmap);
		}
	}

	final void showPopupWindow() {
		if (mPopupDialog != null) {
			mPopupDialog.show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Reads the path first, because the BitmapHelper built below takes fileName.
		getIntentData();

		setContentView(R.layout.preview);

		findView();
		// Built after getIntentData. fileName may be null if the intent lacked the extra, and then
		// loadPicture and deletePhoto do nothing.
		mImageLoader = new BitmapHelper(fileName);
		mAppGlobal = AppGlobal.getInstance(this);
		mQuestionDao = new QuestionDao(this);
		// A failure while decoding or scaling is only logged, which leaves a blank preview.
		try {
			loadPicture();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Shows a remote question image full screen and can copy its cached file into the camera folder on
 * external storage. onCreate reads the URL, derives the cache path from it, wires the image and
 * save button, and starts an asynchronous load sized to the display. The callback sets the bitmap
 * once it arrives. Saving needs the cached file to be on disk.
 */
package com.qihoo360.wenda.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.qihoo360.wenda.R;
import com.qihoo360.wenda.util.AvatarLoader;
import com.qihoo360.wenda.util.ImageLoadCallback;
import com.qihoo360.wenda.util.CommonUtils;

import java.io.File;

public class PreviewQuestionDetailPictureActivity extends Activity {
	ImageView imgPreview;
	private Button btnSave;
	private String imageUrl;
	private String imageFileName;

	public static final String KEY_IMAGE_URL = "image_url";
		
	/**
	 * Ignores a null bitmap, so a failed load keeps whatever the view already shows.
	 */
	private ImageLoadCallback onLoadCallback = new ImageLoadCallback() {

		@Override
		public void onComplete(Bitmap bitmap, String imageUrl) {
			if (bitmap != null) {
				imgPreview.setImageBitmap(bitmap);
			}			
		}
	};
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.img_preview:
					finish();
					break;
				case R.id.btn_cancel:
					finish();
					break;
				case R.id.btn_save:
					try {
						savePhoto();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
			}
		}
	};

	private void findView() {
		imgPreview = (ImageView)findViewById(R.id.img_preview);
		btnSave = (Button)findViewById(R.id.btn_save);

		imgPreview.setOnClickListener(onClickListener);
		btnSave.setOnClickListener(onClickListener);
	}

	private void getIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			imageUrl = intent.getStringExtra(KEY_IMAGE_URL);
			if (!TextUtils.isEmpty(imageUrl)) {
				// Stays null when the URL is empty. savePhoto tests the URL first, so it never
				// builds a File from null.
				imageFileName = CommonUtils.getCacheDir() + CommonUtils.getFileName(imageUrl);
			}
		}
	}
	
	private void loadPicture(){
		if (imageUrl != null) {
			new AvatarLoader(this, imageUrl, onLoadCallback, CommonUtils.getDisplayWidth(this), CommonUtils.getDisplayHeight(this)).load();
		}
	}

	final void savePhoto() {
		if (!TextUtils.isEmpty(imageUrl)) {
			// If the cache file is not there yet, this starts another load and returns without
			// saving, so the user must tap save again after the image arrives.
			if (!new File(imageFileName).exists()) {
				loadPicture();
				return;
			}

			// The target path is the external storage root, then /DCIM/CAMERA/, then the URL's
			// file name, then .jpg.
			String targetPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/CAMERA/";
			targetPath = targetPath + CommonUtils.getFileName(imageUrl) + ".jpg";
			CommonUtils.copyFile(imageFileName, targetPath);
			Toast.makeText(this, String.format(getString(R.string.photo_save), targetPath), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntentData();
		setContentView(R.layout.preview_question_detail_picture);
		findView();
		try {
			loadPicture();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Shows one image full-screen, either a local file scaled to the screen or a remote URL loaded at
 * a fixed request size. onCreate reads the "file_path" and "imgUrl" extras, builds the layout and
 * a popup dialog from a separately inflated view, and sends clicks on the preview, the delete icon
 * and both dialog buttons to one shared listener. Deleting only acts on a local file that still
 * exists on disk. The dialog is dismissed in onDestroy before the activity is torn down.
 */
package com.qihoo360.wenda.ui.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.qihoo360.wenda.R;
import com.qihoo360.wenda.client.ClientOptions;
import com.qihoo360.wenda.client.ImageLoadRequest;
import com.qihoo360.wenda.common.BitmapHelper;
import com.qihoo360.wenda.ui.interfaces.AbstractAppActivity;
import com.qihoo360.wenda.ui.libs.PopupDialog;
import com.qihoo360.wenda.ui.utils.GlobalContext;

import java.io.File;
import java.util.Objects;

public class PreviewActivity extends AbstractAppActivity {
    private ImageView deleteConfirmImage;
    ImageView previewImage;
    private View.OnClickListener clickListener = new PreviewClickListener(this);
    private String imageUrl = null;
    BitmapHelper localImage;
    String filePath;
    PopupDialog popupDialog;

    /**
     * Does nothing if onCreate has not yet created the dialog.
     */
    void showDeleteDialog() {
        if (popupDialog != null) {
            popupDialog.show();
        }
    }

    /**
     * All three conditions must hold or nothing happens: no toast, and the activity stays open.
     * Remote previews have a null filePath, so they can never be deleted here.
     */
    void deletePhoto() {
        if (filePath != null && new File(filePath).exists() && localImage != null) {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
            Toast.makeText(this, R.string.photo_delete, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * The isShowing check skips dismissing a dialog that is not on screen.
     */
    void dismissDeleteDialog() {
        if (popupDialog != null && popupDialog.isShowing()) {
            popupDialog.dismiss();
        }
    }

    /**
     * Only "imgUrl" is set, so the started activity takes the remote branch unless a caller also
     * adds "file_path".
     */
    public static Intent createIntent(String url) {
        Intent intent = new Intent(GlobalContext.getInstance(), PreviewActivity.class);
        intent.putExtra("imgUrl", url);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("图片预览");

        // Either extra may be missing and come back null; if both are null, no image is loaded.
        Intent intent = this.getIntent();
        if (intent != null) {
            filePath = intent.getStringExtra("file_path");
            imageUrl = intent.getStringExtra("imgUrl");
        }

        setContentView(R.layout.preview_activity);
        previewImage = (ImageView) findViewById(R.id.img_preview);
        deleteConfirmImage = (ImageView) findViewById(R.id.img_delete_confirm);

        // Inflated with no parent because the view becomes the dialog's content.
        final View deleteDialogView = LayoutInflater.from(this).inflate(R.layout.popup_menu_delete_photo, null);
        Button deletePhotoBtn = (Button) deleteDialogView.findViewById(R.id.btn_delete);
        final Button cancelBtn = (Button) deleteDialogView.findViewById(R.id.btn_cancel);
        deletePhotoBtn.setOnClickListener(clickListener);
        cancelBtn.setOnClickListener(clickListener);
        // The null check keeps one dialog per activity instance.
        if (popupDialog == null) {
            popupDialog = new PopupDialog(this, deleteDialogView, R.style.popup_dialog);
        }

        previewImage.setOnClickListener(clickListener);
        deleteConfirmImage.setOnClickListener(clickListener);

        // Built even when filePath is null; it then serves only as a guard in deletePhoto and the
        // local branch.
        localImage = new BitmapHelper(filePath);
        try {
            // Remote image: load it from the URL; there is no local file to delete
            if (filePath == null && imageUrl != null) {
                ImageLoadRequest imageLoadRequest = new ImageLoadRequest(Objects.requireNonNull(new ClientOptions()));
                imageLoadRequest.url = imageUrl;
                // The size is fixed at 500 wide by 800 tall, whatever the screen size.
                imageLoadRequest.height = 800;
                imageLoadRequest.width = 500;
                imageLoadRequest.callback = new PreviewBitmapCallback(this);

                // A null result leaves the view empty at this point; the request also carries a
                // callback.
                Bitmap bm = GlobalContext.getSettings().loadImage(imageLoadRequest);
                if (bm != null) {
                    previewImage.setImageBitmap(bm);
                }

                deleteConfirmImage.setVisibility(View.GONE);
            }

            // When both extras are present, filePath is non-null, so the remote branch is skipped
            // and the local file is shown.
            if (filePath != null && (new File(filePath)).exists()) {
                if (localImage != null) {
                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    // Scaled to the screen's pixel size, for example 1080 by 1920 on a full-HD
                    // phone.
                    Bitmap bm = localImage.scaleBitmap(dm.widthPixels, dm.heightPixels);
                    previewImage.setImageBitmap(bm);
                }
            }
        } catch (Exception e) {
            // Any failure while loading leaves the preview blank, but the activity stays open.
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate just closes this screen.
            case android.R.id.home:
                finish();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog's window does not outlive the activity.
        if (popupDialog != null && popupDialog.isShowing()) {
            popupDialog.dismiss();
        }
        super.onDestroy();
    }
}

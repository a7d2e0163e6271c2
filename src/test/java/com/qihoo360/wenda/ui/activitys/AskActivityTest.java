/*
 * Drives AskActivity through its UI against a local HTTP server. A post is refused while logged
 * out, which opens the login screen, and refused again when the text is too short. A gallery pick
 * copies the picture into the app's image directory and shows a thumbnail, and the preview screen
 * can delete it. An anonymous post with a picture then closes the screen and opens the question
 * detail. The detail is read back over HTTP and its picture is rendered. A second test reaches the
 * same screen from settings as feedback.
 */
package com.qihoo360.wenda.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.qihoo.speechrecognition.WendaHelper;
import com.qihoo360.wenda.R;
import com.qihoo360.wenda.TestSupport;
import com.qihoo360.wenda.common.http.ApiClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Asking (login, length, gallery picture, preview, anonymous) and feedback, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AskActivityTest.FileMimeShadow.class)
public class AskActivityTest {
    private StandInServer server;

    /** Robolectric's legacy decodeFile leaves outMimeType unset; its decodeStream sets it. */
    @Implements(BitmapFactory.class)
    public static class FileMimeShadow extends ShadowBitmapFactory {
        @Implementation
        protected static Bitmap decodeFile(String path, BitmapFactory.Options options) {
            try (InputStream in = new FileInputStream(path)) {
                return decodeStream(in, null, options);
            } catch (IOException e) {
                return null;
            }
        }
    }

    @Before
    public void start() throws Exception {
        server = TestSupport.startServer();
        // Reports external storage as mounted for any code that checks it before writing pictures.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void stop() {
        TestSupport.stopServer(server);
    }

    private static AskActivity open(Intent intent, String text) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the text is set.
        AskActivity ask = Robolectric.buildActivity(AskActivity.class, intent).setup().get();
        ((EditText) ask.findViewById(R.id.edt_input)).setText(text);
        return ask;
    }

    /** A gallery entry whose DATA column names a JPEG written here, as the media provider answers. */
    public static Uri galleryPicture(Activity screen) throws IOException {
        File picture = new File(screen.getCacheDir(), "gallery.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Any content URI works here: the shadow resolver answers queries for exactly this URI
        // with the cursor below.
        Uri uri = Uri.parse("content://gallery.test/images/7");
        // Every column name maps to index 0 and every getString returns the JPEG's path, so the
        // path comes back whichever column the activity reads.
        shadowOf(screen.getContentResolver()).setCursor(uri, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndex(String column) {
                return 0;
            }

            @Override
            public String getString(int column) {
                return picture.getPath();
            }
        });
        return uri;
    }

    @Test
    public void askNeedsLoginAndEightCharsThenPostsPictureAnonymously() throws Exception {
        ApiClient.setQid("");
        AskActivity ask = open(AskActivity.createIntent(), "怎样学好Java编程呢");
        ask.findViewById(R.id.btn_ask).performClick();
        assertTrue(shadowOf(ask).getNextStartedActivity().getComponent().getClassName().contains(".login."));

        // Now logged in, so the length rule alone refuses this text, which is under eight
        // characters.
        ApiClient.setQid("1001");
        ((EditText) ask.findViewById(R.id.edt_input)).setText("太短了啊 ");
        ask.findViewById(R.id.btn_ask).performClick();
        assertEquals(ask.getString(R.string.error_content_too_short), ShadowToast.getTextOfLatestToast());

        Uri uri = galleryPicture(ask);
        ask.findViewById(R.id.img_select_picture).performClick();
        ask.popupDialog.findViewById(R.id.btn_gallery).performClick();
        Intent pick = shadowOf(ask).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Delivers the pick result the way the gallery would, carrying the content URI set up
        // above.
        shadowOf(ask).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // The picture is copied into the app's image directory rather than used in place; a
        // non-zero length shows bytes were written.
        assertTrue(ask.imagePath.startsWith(WendaHelper.getImageDir()));
        assertTrue(new File(ask.imagePath).length() > 0);
        assertEquals(View.VISIBLE, ask.findViewById(R.id.img_preview).getVisibility());

        // The thumbnail opens the preview, whose delete removes the copy.
        ask.findViewById(R.id.img_preview).performClick();
        Intent previewIntent = shadowOf(ask).getNextStartedActivity();
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, previewIntent).setup().get();
        preview.findViewById(R.id.img_delete_confirm).performClick();
        preview.popupDialog.findViewById(R.id.btn_delete).performClick();
        assertTrue(preview.isFinishing());
        // The preview closed after the delete and returns RESULT_CANCELED with no data; the
        // thumbnail is hidden on that result.
        shadowOf(ask).receiveResult(previewIntent, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, ask.findViewById(R.id.img_preview).getVisibility());

        // Replays the earlier pick so the final post carries a picture again.
        shadowOf(ask).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        ((EditText) ask.findViewById(R.id.edt_input)).setText("怎样学好Java编程呢");
        ask.findViewById(R.id.cbx_anonymous).performClick();
        ask.findViewById(R.id.btn_ask).performClick();
        // Posting is asynchronous; the activity finishes only once the server accepts the
        // question.
        TestSupport.await(ask::isFinishing);
        Intent detail = shadowOf(ask).getNextStartedActivity();
        assertEquals(QuestionDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Reads the question straight from the server, using the ask_id handed to the detail
        // screen; the "\\A" delimiter returns the whole body as one token.
        String json = new Scanner(new URL(server.url() + "/ask/get?ask_id=" + detail.getStringExtra("ask_id"))
                .openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(json, json.contains("\"has_img\":1") && json.contains("\"userName\":\"匿名\""));

        // The detail shows the picture, loaded from the stand-in's /img/ address.
        assertTrue(json, json.contains("/img/"));
        ImageView picture = (ImageView) Robolectric.buildActivity(QuestionDetailActivity.class, detail).setup()
                .get().findViewById(R.id.img_pic);
        TestSupport.await(() -> picture.getDrawable() instanceof BitmapDrawable);
        // A width of 400 matches the bitmap written in galleryPicture, so the full-size upload
        // came back through the /img/ address.
        assertEquals(400, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void feedbackFromSettingsReachesTheServer() {
        ApiClient.setQid("1001");
        SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        // The feedback entry in settings starts AskActivity; that intent is opened here with five
        // characters, which the same length rule refuses.
        settings.findViewById(R.id.layout_feedback).performClick();
        AskActivity ask = open(shadowOf(settings).getNextStartedActivity(), "12345");
        ask.findViewById(R.id.btn_ask).performClick();
        assertEquals(ask.getString(R.string.error_content_too_short), ShadowToast.getTextOfLatestToast());
        ((EditText) ask.findViewById(R.id.edt_input)).setText("希望能增加夜间模式");
        ask.findViewById(R.id.btn_ask).performClick();
        TestSupport.await(ask::isFinishing);
        // The server recorded exactly one feedback entry, with this text.
        assertEquals("[希望能增加夜间模式]", server.wenda.feedback().toString());
    }
}

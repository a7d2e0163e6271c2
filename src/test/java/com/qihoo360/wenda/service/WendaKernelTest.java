/*
 * Sends requests through GlobalContext.handleEvent and waits on one shared listener that files
 * each reply or error under the request's tag. The first test uploads a question with a JPEG
 * attached, finds it in the question list with its asker, then loads its picture through the
 * settings' image loader. The second checks that a user error reported by the server and a request
 * to an unknown path map to different ErrorCode values.
 */
package com.qihoo360.wenda.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.qihoo.speechrecognition.WendaHelper;
import com.qihoo360.wenda.TestSupport;
import com.qihoo360.wenda.client.ClientOptions;
import com.qihoo360.wenda.client.ErrorCode;
import com.qihoo360.wenda.client.HttpRequest;
import com.qihoo360.wenda.client.ImageLoadRequest;
import com.qihoo360.wenda.client.ImageLoadState;
import com.qihoo360.wenda.client.RequestResultListener;
import com.qihoo360.wenda.common.http.ApiClient;
import com.qihoo360.wenda.model.LaunchQuestionResponse;
import com.qihoo360.wenda.model.QuestionInfo;
import com.qihoo360.wenda.response.WendaResponse;
import com.qihoo360.wenda.ui.utils.GlobalContext;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** Requests go from GlobalContext.handleEvent through the bound WendaKernel to the stand-in and back. */
@RunWith(RobolectricTestRunner.class)
public class WendaKernelTest {
    private StandInServer server;
    /**
     * Keyed by request tag. As instance fields they are new for each test, so replies from one
     * test cannot satisfy another's wait.
     */
    private final Map<String, String> replies = new HashMap<String, String>();
    private final Map<String, ErrorCode> errors = new HashMap<String, ErrorCode>();
    private final RequestResultListener listener = new RequestResultListener() {
        @Override
        public void onSuccess(String tag, String json) {
            replies.put(tag, json);
        }

        @Override
        public void onError(String tag, ErrorCode error) {
            errors.put(tag, error);
        }
    };

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void stopServer() {
        TestSupport.stopServer(server);
    }

    /**
     * Parameters alternate name, value, name, value; the count must be even or the last name's
     * value lookup goes past the array.
     */
    static HttpRequest request(String url, String... params) {
        HttpRequest request = new HttpRequest(new ClientOptions());
        request.url = url;
        request.params = new ArrayList<>();
        for (int i = 0; i < params.length; i += 2) {
            request.params.add(new BasicNameValuePair(params[i], params[i + 1]));
        }
        return request;
    }

    /**
     * Waits until the tag shows up in either map, so a failed request ends the wait too and the
     * caller's assertions report it.
     */
    private void send(HttpRequest request) {
        assertTrue(GlobalContext.handleEvent(request, listener));
        TestSupport.await(() -> replies.containsKey(request.tag) || errors.containsKey(request.tag));
    }

    @Test
    public void postedQuestionIsListedWithItsPicture() throws Exception {
        ApiClient.setQid("1001");
        File picture = new File(GlobalContext.getInstance().getCacheDir(), "q.jpg");
        // An 8×8 JPEG written to the cache directory gives the upload a real file to send.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90,
                new FileOutputStream(picture));
        HttpRequest add = request("ask/add", "qid", "1001", "is_hide", "0", "content", "怎样学好Java编程呢");
        add.files = new ArrayList<>();
        // A file entry pairs the form field name with a local path; the request reads the bytes
        // from that path.
        add.files.add(new BasicNameValuePair("img", picture.getPath()));
        send(add);
        String askId = WendaResponse.deserialize(replies.get(add.tag), LaunchQuestionResponse.class).getData().getAsk_id();

        HttpRequest list = request("ask/asklist", "status", "[10,", "cid", "0", "flag", "0", "offset", "", "len", "11");
        send(list);
        List<QuestionInfo> questions = WendaHelper.parseQuestionCard(replies.get(list.tag)).getData().getAsk_list();
        // Exactly one question is listed, and it carries the id the add call returned and the
        // asker 1001.
        assertEquals(1, questions.size());
        assertEquals(askId, questions.get(0).getAsk_info().getAsk_id());
        assertEquals("1001", questions.get(0).getUser_info().getQid());

        final Bitmap[] loaded = new Bitmap[1];
        ImageLoadRequest image = new ImageLoadRequest(new ClientOptions());
        image.url = questions.get(0).getAsk_info().getImgs().get(0);
        // Only the success state keeps the bitmap; any other state stores null, so the wait below
        // keeps polling until it times out.
        image.callback = (req, state, bitmap) -> loaded[0] = state == ImageLoadState.STATE_LOADED_SUCESS ? bitmap : null;
        GlobalContext.getSettings().loadImage(image);
        TestSupport.await(() -> loaded[0] != null);
        assertNotNull(loaded[0]);
    }

    @Test
    public void serverErrorReachesOnError() throws Exception {
        // An empty qid must come back as ERR_USER_INVALID, while an unknown path comes back as
        // ERR_HTTP_SERVER_ERROR.
        HttpRequest answer = request("ask/answer", "qid", "", "ask_id", "1", "content", "回答内容");
        send(answer);
        assertEquals(ErrorCode.ERR_USER_INVALID, errors.get(answer.tag));

        HttpRequest missing = request("ask/nothing");
        send(missing);
        assertEquals(ErrorCode.ERR_HTTP_SERVER_ERROR, errors.get(missing.tag));
    }
}

/*
 * Issues the emotion lists' requests through one Commitor chosen by the constructor. The list
 * constructor builds a paged GET and routes the reply through ListHandler, which checks it but
 * stores nothing. The agree constructor builds a comfort request that has no receiver. Nothing is
 * sent until DoHttp, which first checks that a network is connected.
 */
package com.qihoo360.wenda.commitor;

import android.content.Context;

import com.qihoo360.wenda.commitor.httpgetparam.AgreeAskGetParam;
import com.qihoo360.wenda.commitor.httpgetparam.BusinessHttpGetParam;
import com.qihoo360.wenda.common.http.ApiClient;
import com.qihoo360.wenda.db.DBHelper;
import com.qihoo360.wenda.model.AskListResponse;
import com.qihoo360.wenda.response.ResponseDispatcher;
import com.qihoo360.wenda.response.ResponseListener;
import com.qihoo360.wenda.util.CommonUtils;

import org.apache.http.message.BasicNameValuePair;

/**
 * The emotion lists' requests: a page of the hot (ask/hotlist) or newest (ask/asklist) questions
 * of a category, handed to the listener without storing; or "comfort" a question (ask/agreeask).
 * token is the user's qid.
 */
public class http_request_emotion_questions {
	private final Context context;
	/**
	 * Built by either constructor and started only by DoHttp.
	 */
	private final Commitor commitor;

	public http_request_emotion_questions(boolean isHot, Context context,
			ResponseListener listener, final String token, final int cid, final int flag,
			final int len, final String pagingId) {
		this.context = context;
		// isHot picks the hot list; false gives the newest list.
		final String path = isHot ? "ask/hotlist" : "ask/asklist";
		BusinessHttpGetParam param = new BusinessHttpGetParam(context, path) {
			@Override
			public void buildOptionParams() {
				params.add(new BasicNameValuePair(KEY_QID, token));
				params.add(new BasicNameValuePair("cid", cid + ""));
				params.add(new BasicNameValuePair(KEY_FLAG, flag + ""));
				// A null pagingId is sent as an empty offset.
				params.add(new BasicNameValuePair(KEY_OFFSET, pagingId == null ? "" : pagingId));
				params.add(new BasicNameValuePair(KEY_LENGTH, len + ""));
			}

			// No final parameters are added for these lists.
			@Override
			public void buildFinalParams() {
			}
		};
		commitor = new QuestionCommitor(context, param, new ListHandler(context, listener)) {
			@Override
			protected String doRequest() {
				// Overrides the commitor's request to send a GET to the base URL plus the chosen
				// path, with the parameters built above.
				return new ApiClient(BASE_URL + path).executeGet(null,
						qihooHttpGetParam.getNameValuePairs());
			}
		};
	}

	public http_request_emotion_questions(Context context, String token, String askId) {
		this.context = context;
		// token is turned into an int qid with DBHelper.toInt. The null receiver means the reply
		// is not read.
		commitor = new AgreeAskCommitor(context, new AgreeAskGetParam(context, "ask/agreeask",
				DBHelper.toInt(token), askId), null);
	}

	/** Starts the request; false when there is no network. */
	public boolean DoHttp() {
		// Without a network nothing is sent and the caller gets false.
		if (!CommonUtils.isNetworkConnected(context)) {
			return false;
		}
		commitor.execute();
		return true;
	}

	/**
	 * Checks the list reply. save is empty, so the pages go only to the listener and nothing is
	 * stored.
	 */
	private static class ListHandler extends ResponseDispatcher<AskListResponse> {
		ListHandler(Context context, ResponseListener listener) {
			super(context, listener, AskListResponse.class);
		}

		@Override
		protected int check(AskListResponse response) {
			// Missing data or a missing list is bad data, an empty list is no data, and any
			// question at all gives 0.
			if (response.getData() == null || response.getData().getAsk_list() == null) {
				return ERR_BAD_DATA;
			}
			return response.getData().getAsk_list().isEmpty() ? ERR_NO_DATA : 0;
		}

		@Override
		protected void save(AskListResponse response) {
		}
	}
}

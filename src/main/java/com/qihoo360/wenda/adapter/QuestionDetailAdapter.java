/*
 * Lists a question's answers, each row showing the answer text over its author's name, and gives
 * the detail screen binders for single answers. Agreeing sends the request in the background and
 * also records the agree locally at once. Because of that local record, bindAgreeStatus can show
 * the button checked even when the answer's agree_status is not 1. Local records are keyed by a
 * hash of the device id together with the user's qid.
 */
package com.qihoo360.wenda.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

import com.qihoo360.wenda.R;
import com.qihoo360.wenda.app.AppGlobal;
import com.qihoo360.wenda.commitor.AgreeAnsCommitor;
import com.qihoo360.wenda.commitor.httpgetparam.AgreeAnsGetParam;
import com.qihoo360.wenda.common.DateTimeUtils;
import com.qihoo360.wenda.dao.AnswerAgreeDao;
import com.qihoo360.wenda.model.AgreeAns;
import com.qihoo360.wenda.model.Answer;
import com.qihoo360.wenda.model.AnswerInfo;
import com.qihoo360.wenda.model.UserInfo;
import com.qihoo360.wenda.util.CommonUtils;

/** The answers of a question, and the binders its detail screen uses for the best and own answer. */
public class QuestionDetailAdapter extends ListDataAdapter<AnswerInfo> {
	/**
	 * The shared session. It supplies the qid both for the agree request and as the owner of local
	 * agree records.
	 */
	private final AppGlobal appGlobal;

	public QuestionDetailAdapter(Context context) {
		super(context);
		appGlobal = AppGlobal.getInstance(context);
	}

	public void setAnswers(List<AnswerInfo> answers) {
		setData(answers);
	}

	public void reset() {
		clearData();
	}

	/**
	 * MD5 of the device id. agreeAnswer writes this value and bindAgreeStatus looks it up, so both
	 * must keep computing it the same way.
	 */
	private String mid() {
		return CommonUtils.md5(CommonUtils.getDeviceId(context));
	}

	/** Sends the agree of an answer and keeps it locally. */
	public void agreeAnswer(String askId, String ansId) {
		// The logged-in qid, 0 when logged out. It is sent with the request and also stored as the
		// local record's owner.
		int qid = appGlobal.getUserId();
		// No receiver is passed, so the reply is not read here. The local record below is written
		// whether or not the request succeeds.
		new AgreeAnsCommitor(context, new AgreeAnsGetParam(context, "ask/agreeans", qid, askId, ansId), null).execute();
		AgreeAns agree = new AgreeAns();
		agree.setMid(mid());
		agree.setQid(qid);
		agree.setAsk_id(askId);
		agree.setAns_id(ansId);
		new AnswerAgreeDao(context).synchAgree(agree, qid);
	}

	public void bindUserInfo(ImageView avatar, TextView name, ImageView sex, ImageView expertTag, Answer answer,
			UserInfo user) {
		// A hidden answer (is_hide 1) shows the anonymous label instead of the name. user must
		// still be non-null, since the sex and expert lines read it either way.
		name.setText(answer.getIs_hide() == 1 ? context.getString(R.string.anonymous_user) : user.getUserName());
		// Sex 0 hides the icon. Of the shown icons, 1 is male and any other value is female.
		sex.setVisibility(user.getSex() == 0 ? View.GONE : View.VISIBLE);
		sex.setImageResource(user.getSex() == 1 ? R.drawable.sex_male : R.drawable.sex_female);
		expertTag.setVisibility(user.isExpert() ? View.VISIBLE : View.GONE);
	}

	public void bindContent(TextView view, Answer answer) {
		view.setText(answer.getContent());
	}

	public void bindCreateTime(TextView view, Answer answer) {
		// create_time is multiplied by 1000 before formatting, e.g. 1,500 becomes 1,500,000.
		view.setText(DateTimeUtils.formatRelativeTime(answer.getCreate_time() * 1000));
	}

	public void bindAgree(RadioButton view, Answer answer) {
		view.setText(String.valueOf(answer.getAgree_cnt()));
	}

	public void bindAgreeStatus(RadioButton view, Answer answer) {
		int qid = appGlobal.getUserId();
		// Checked when the server reports agree_status 1, or when a local record exists for this
		// device, user, question and answer.
		view.setChecked(answer.getAgree_status() == 1
				|| new AnswerAgreeDao(context).exist(mid(), qid, answer.getAsk_id(), answer.getAns_id(), qid));
	}

	@Override
	protected CharSequence title(AnswerInfo item) {
		return item.getAnswer_info() == null ? "" : item.getAnswer_info().getContent();
	}

	@Override
	protected CharSequence subtitle(AnswerInfo item) {
		return item.getUser_info() == null ? "" : item.getUser_info().getUserName();
	}
}

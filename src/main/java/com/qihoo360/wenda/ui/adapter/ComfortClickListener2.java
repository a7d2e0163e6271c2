/*
 * Handles taps on the comfort button of an EmotionQuestionAdapter row. It finds the question
 * through the position stored in the button tag, passes an agree request to the adapter, then
 * raises the local agree count, saves it through the adapter's questionService and redraws the
 * list. It reads the adapter's package-visible items list and questionService directly.
 */
package com.qihoo360.wenda.ui.adapter;

import android.view.View;

import com.qihoo.speechrecognition.WendaHelper;
import com.qihoo360.wenda.R;
import com.qihoo360.wenda.common.http.ApiClient;
import com.qihoo360.wenda.client.HttpRequest;
import com.qihoo360.wenda.model.QuestionInfo;

final class ComfortClickListener2 implements
        android.view.View.OnClickListener {

    private EmotionQuestionAdapter adapter;

    ComfortClickListener2(EmotionQuestionAdapter adapter) {
        this.adapter = adapter;
    }

    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_comfort:
                int pos = (Integer) view.getTag();
                QuestionInfo qa = (QuestionInfo) adapter.items.get(pos);
                // Agree status 1 means already agreed, and getView disables the button in that
                // state; otherwise the count goes up by one, e.g. 4 becomes 5, in this same click.
                if (qa.getAsk_info().getAgree_status() != 1) {
                	//请求网络
                	String askId = qa.getAsk_info().getAsk_id();
                    String qid = ApiClient.getQid();
                	HttpRequest request = WendaHelper.buildAgreeAskRequest(qid, askId);
                	adapter.registerRequest(request);
                	
                	//本地赞成功
                    qa.getAsk_info().setAgree_status(1);
                    qa.getAsk_info().setAgree_cnt(qa.getAsk_info().getAgree_cnt()+1);
                    adapter.questionService.updateAgreeCnt(qa.getAsk_info().getAsk_id(), qa.getAsk_info().getAgree_cnt());
                    adapter.notifyDataSetChanged();
                }
                break;
        }

    }

}

/*
 * Holds the shared pair list. build() fills it in a fixed order (basic, option, sign, final), so
 * the sign covers everything except what the final step changes. Nothing clears the list, so a
 * second build() appends duplicates.
 */
package com.qihoo360.wenda.commitor.httpgetparam;

import com.qihoo.speechrecognition.WendaHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;

public abstract class QihooHttpGetParam {
	protected List<NameValuePair> params;
	
	public QihooHttpGetParam() {
		params = new ArrayList<NameValuePair>();
	}
	
	public void build() {
		buildBasicParams();
		buildOptionParams();
		buildSignParams();
		buildFinalParams();
	}

	public abstract void buildBasicParams();
	public abstract void buildOptionParams();
	public abstract void buildSignParams();
	public abstract void buildFinalParams();
	
	public List<NameValuePair> getNameValuePairs() {
		return params;
	}
	
	/**
	 * Each pair becomes a "name=value" string; the strings are sorted, joined with no separator,
	 * the secret is appended, and the result is hashed. For example, qid=5 and ask_id=7 give
	 * "ask_id=7qid=5" followed by the secret.
	 */
	public String getSign(String secret) {
		
		List<String>list=new ArrayList<String>();
		for(NameValuePair kv:params){
			list.add(kv.toString());
		}
		Collections.sort(list);
		StringBuilder sb=new StringBuilder();
		for(String str:list){
			sb.append(str);
		}
		return WendaHelper.md5(sb.append(secret).toString());
	}
}

/*
 * Gson holder; field names match the reply's keys. best_time stays text, and the list getter is
 * spelled getlist.
 */
package com.qihoo360.wenda.response;

import java.util.List;

/**
 * Questions matching a search (ask/search); keywords in title and answer come wrapped in b tags.
 */
public class SearchResultResponse extends WendaResponse {
	private SearchData data;

	public SearchData getData() {
		return data;
	}

	/**
	 * A null list means no matches were sent.
	 */
	public static class SearchData {
		private List<DataList> list;

		public List<DataList> getlist() {
			return list;
		}

		public static class DataList {
			private String ask_id;
			private String title;
			private String answer;
			private String best_time;
			private int best_agree_num;

			public String getAsk_id() {
				return ask_id;
			}

			public String getTitle() {
				return title;
			}

			public String getAnswer() {
				return answer;
			}

			public String getBest_time() {
				return best_time;
			}

			public int getBest_agree_num() {
				return best_agree_num;
			}
		}
	}
}

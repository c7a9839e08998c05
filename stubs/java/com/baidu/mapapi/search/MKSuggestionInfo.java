/* Stand-in for the Baidu map SDK's MKSuggestionInfo: one suggested name. */
package com.baidu.mapapi.search;

public class MKSuggestionInfo {
	public String key;

	MKSuggestionInfo(String key) {
		this.key = key;
	}
}

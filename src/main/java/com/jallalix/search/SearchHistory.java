/*
 * Carries the search history as one @#-terminated string for JSON storage.
 */
package com.jallalix.search;

/**
 * @desc 保存搜索的历史记录
 */
public class SearchHistory {
	public String searchRecord;
}

/*
 * Two callbacks, onRefresh and onLoadMore, for a list's requests.
 */
package com.view;

public interface IXListViewListener
{
	public void onRefresh();
	public void onLoadMore();
}

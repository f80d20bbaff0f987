/*
 * Data holder for one image URL, read by the carousel's current-image lookup.
 */
package com.view;

public class ShowFile {
	/**图片url*/
	public String showpic;
}

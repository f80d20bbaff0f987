package com.view;

/**
 * 广告信息
 */
public class Advert {
	/**
	 * 后台广告ID
	 */
	public String advert_id;
	/**
	 * 广告地址
	 */
	public String advert_address;
	/**
	 * 广告模板图片
	 */
	public String showpic;
	/**
	 * 描述
	 */
	public String advert_desc;
}

/*
 * Plain data holder for a product record; every field is a String, including prices, counts and
 * times.
 */
package com.jallalix.base.entity;

public class ProductEntity {
	public String buyCount;// 购买人数
	public String highlineTime;
	public String likeCount;// 心意数量
	public String newProductId;
	public String nowTime;
	public String originalPrice;
	public String productName;
	public String productPrice;
	public String productShowImage;
}

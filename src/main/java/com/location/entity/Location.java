/*
 * Plain holder for one location fix. cityName and adCode start as "" rather than null.
 */
package com.location.entity;

/**
 * 定位结果：经纬度、城市名和区县编码（adCode，6 位行政区划代码）
 */
public class Location {
	public double lng;
	public double lat;
	public String cityName = "";
	public String adCode = "";
}

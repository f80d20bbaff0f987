package com.db.oper;

/**
 * 地区选择列表的一项：编码和全称
 */
public class Area {
	public String id;
	public String name;

	public Area(String id, String name) {
		this.id = id;
		this.name = name;
	}
}

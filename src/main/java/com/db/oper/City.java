package com.db.oper;

/**
 * region.db 表 def 的一行：编码、简称、级别（1 省，2 市，3 区县）、全称
 */
public class City {
	private String id;
	private String name;
	private String level;
	private String fullname;

	public City(String id, String name, String level, String fullname) {
		this.id = id;
		this.name = name;
		this.level = level;
		this.fullname = fullname;
	}

	public String getId() {
		return id;
	}

	public String getFullname() {
		return fullname;
	}
}

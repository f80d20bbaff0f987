package com.db.oper;

/**
 * region.db 表 link 的一行：上级编码、下级编码、级别
 */
public class link {
	private String fromId;
	private String toId;
	private String level;

	public link(String fromId, String toId, String level) {
		this.fromId = fromId;
		this.toId = toId;
		this.level = level;
	}
}

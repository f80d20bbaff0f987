/*
 * Wraps a single public String field, showpic, with no behaviour.
 */
package com.jallalix.mine.entity;

public class Showpic {
	public String showpic;
}

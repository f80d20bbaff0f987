/*
 * Pairs a symptom id with its name, both held as strings.
 */
package com.jallalix.mine.entity;

public class Sick {
	public String symptomId;
	public String symptomName;
}

/*
 * Holds one symptom group; symptomList is kept as one String.
 */
package com.jallalix.mine.entity;

public class SickGruopEntity {
	public String groupId;
	public String groupName;
	public String symptomList;
}

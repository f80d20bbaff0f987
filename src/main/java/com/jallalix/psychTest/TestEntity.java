/*
 * Serializable test description passed between screens as the "test" extra, holding name, text,
 * image, count and result fields as strings.
 */
package com.jallalix.psychTest;

import java.io.Serializable;

public class TestEntity implements Serializable{

	private static final long serialVersionUID = 1L;

	public String resultDesc;
	
	public String resultId;
	
	public String symptom;
	
	public String testCount;
	
	public String testDesc;
	
	public String testId;
	
	public String testImage;
	
	public String testName;
}

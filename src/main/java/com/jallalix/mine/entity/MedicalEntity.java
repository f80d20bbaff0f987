/*
 * Serializable holder for one medical record, with every field a String, so the whole record can
 * be put in an Intent extra.
 */
package com.jallalix.mine.entity;

import java.io.Serializable;

public class MedicalEntity implements Serializable{
	public String medicaRecordId;
	public String diseaseAge;
	public String attendHospital;
	public String attendDoctor;
	public String symptomDesc;
	public String userId;
	public String symptomName;
	public String symptomId;
}

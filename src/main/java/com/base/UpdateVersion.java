/*
 * Plain holder for an app update notice: version code, title, memo text, update URL and tenant id.
 */
package com.base;

public class UpdateVersion {
	public String versionCode;
	public String title;
	public String memo;
	public String updateurl;
	public int tenantid;
}

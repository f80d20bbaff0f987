/*
 * Carries the files for a multipart upload on top of the URL, text fields and listener of
 * RequestEntity. fileMap gives one path per form field, and fileList gives several paths sent as
 * separate parts under one field name.
 */
package com.talvovan.http;

import java.util.List;
import java.util.Map;

public class MultipartFormEntity extends RequestEntity {
	public int count;
	private Map<String,String> fileMap; //文件
	private Map<String,List<String>> fileList;

	public MultipartFormEntity()
	{

	}

	public MultipartFormEntity(String url)
	{
		super(url);
	}

	public Map<String,String> getFileMap() {
		return fileMap;
	}

	public Map<String,List<String>> getFileList() {
		return fileList;
	}

	public void setFileMap(Map<String,String> fileMap){
		this.fileMap = fileMap;
	}
	public void setFileList( Map<String,List<String>> fileList)
	{
		this.fileList=fileList;
	}
}

package com.talvovan.http;

/**
 * Codes match Volley's Request.Method, so they can be passed to StringRequest as they are.
 */
public interface HttpMethod {
	
	/** GET方式请求一个URL地址 **/
	int GET = 0;
	/** POST方式请求一个URL地址 **/
	int POST = 1;
	/** PUT方式请求 **/
    int PUT=2;
    /** DELETE方式请求 **/
  	int DELETE=3;
  	/** HEAD方式请求 **/
  	int HEAD=4;
	
}

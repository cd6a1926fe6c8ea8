package com.lorretix.ask.util;

/**
 * 请求结果类.
 * 
 */
public class DataResult {
	
	/**
	 * 请求结果状态，默认值为-1.
	 */
	public int status = -1;
	
	/**
	 * 返回错误信息.
	 */
	public String message = "";
	
	/**
	 * 数据总数.
	 */
	public int totalSize = 0;
	
	/**
	 * 返回数据.
	 */
	public Object data = null;
}

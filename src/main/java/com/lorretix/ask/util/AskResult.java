package com.lorretix.ask.util;

/**
 * 请求结果类.
 * 
 */
public class AskResult {
	
	/**
	 * 请求结果状态，默认值为-1.
	 */
	public int status = -1;
	
	/**
	 * 返回错误信息.
	 */
	public String message = "";
	
	/**
	 * 异常堆栈信息，由ExceptionUtil.printException生成.
	 */
	public String error = "";
	
	/**
	 * 数据总数.
	 */
	public int totalSize = 0;
	
	/**
	 * 返回数据.
	 */
	public Object data = null;
}

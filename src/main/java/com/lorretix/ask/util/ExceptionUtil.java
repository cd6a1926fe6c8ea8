/*
 * Exception helpers. One overload prints the stack trace, the string overload does nothing, and
 * printException renders an exception and its frames into one string.
 */
package com.lorretix.ask.util;

import android.content.Context;

/**
 * @Description:异常工具类
 */
public class ExceptionUtil
{
	/**
	 * 异常处理，打印异常堆栈
	 * @param ex异常
	 * @param context
	 */
    public static void catchException(Exception ex,Context context)
    {
    	ex.printStackTrace();
    }
    /**
     * 异常处理，当前不做任何处理
     * @param exMessage异常信息
     * @param context
     */
    public static void catchException(String exMessage,Context context)
    {
    }
    /**
     * 获取异常信息
     * @param ex异常
     */
   public static  String printException(Exception ex)   
   {   
	       StringBuffer ret = new StringBuffer();   
	       ret.append(ex.toString());   
	       StackTraceElement[] stack = ex.getStackTrace();   
	       for (StackTraceElement element : stack)   
	           ret.append("\tat " + element);
	       return ret.toString();   
   }  
}

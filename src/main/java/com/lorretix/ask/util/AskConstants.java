package com.lorretix.ask.util;

import android.os.Environment;

/**
 * 常量类.
 */
public class AskConstants {

	/**
	 * SD卡根目录，不带结尾的"/"；使用处拼接"/lorretix/ask/cache/...".
	 */
	public static final String STORAGE_PATH = Environment.getExternalStorageDirectory().getPath();

	/**
	 * 问题列表类型，QuestionListByCatHandler按此选择请求.
	 */
	public enum ListType {
		SAME_AGE, // 同龄
		WONDERFUL, // 精彩
		SELF_SAME_CITY, // 同城(本地位置)
		ALL_QUESTION, // 所有
		RESOLVED, // 已解决
		ALL_SAME_CITY // 同城 + 分类
	}
}

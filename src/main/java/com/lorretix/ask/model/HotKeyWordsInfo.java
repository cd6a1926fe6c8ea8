/*
 * Holds one hot keyword and its points (popularity) score, which defaults to 0.
 */
package com.lorretix.ask.model;

public class HotKeyWordsInfo{
	public String keyword = "";
	public int points;//热度
}

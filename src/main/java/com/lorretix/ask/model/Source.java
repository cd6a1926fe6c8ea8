/*
 * Defines four fixed source constants; their ordinals follow declaration order.
 */
package com.lorretix.ask.model;

public enum Source {
	SINA,
	RENREN,
	WEIXIN, TX;
}

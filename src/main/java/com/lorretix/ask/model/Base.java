/*
 * Serializable root of the model beans, carrying a database id that defaults to 0.
 */
package com.lorretix.ask.model;

import java.io.Serializable;

public class Base implements Serializable {
	private static final long serialVersionUID = 808186199054880205L;
	public int _id = 0; // 数据库id
}

/*
 * Plain holder for a baby's name, age and gender strings, all null until set.
 */
package com.lorretix.ask.model;

public class BabyInfo {

	public String name;
	public String age;
	public String gender;
}

/*
 * A fixed five-entry array of category labels indexed 0 to 4, where index 3 repeats 0 and index 4
 * repeats 1.
 */
package com.valritia.wuliuke.domain;

public class CourseName {
	public static final String names[] = { "物流管理", "其他", "操作", "物流管理", "其他" };
}

/*
 * Holds a flag and a list of title and colour entries as public fields.
 */
package com.valritia.wuliuke.domain;

import java.io.Serializable;
import java.util.List;

public class SerachData implements Serializable{
	public String flag;

	public class Serach implements Serializable{
	public String  title;
	public String bgcolor;
	}
	
	public List<Serach> info;
}

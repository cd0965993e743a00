/*
 * Holds a flag string and a list of id and name entries, all as public serializable fields.
 */
package com.valritia.wuliuke.domain;

import java.io.Serializable;
import java.util.List;

public class StudyClassifyData implements Serializable{
	public String flag;
	
	public class StudyClassify implements Serializable{
public String id;
public String name;
	}

	public List<StudyClassify> info;

	
}

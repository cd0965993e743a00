/*
 * Maps an occupation lookup response: a flag and a list of Info entries, each holding station
 * name, description, alias, creator, time and status as strings.
 */
package com.valritia.wuliuke.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 职业查询接口
 * 
 * 
 */
public class OccupationData implements Serializable {
	public String flag;// flag:成功|失败|异常,
	public List<Info> info;

	public class Info implements Serializable {
		public String id;
		public String creator;
		public String addtime;
		public String status;
		public String station_name;
		public String describe;
		public String alias;
	}
}

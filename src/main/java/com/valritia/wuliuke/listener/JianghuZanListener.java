package com.valritia.wuliuke.listener;

/**
 * 江湖点赞/关注状态变化的回调
 */
public interface JianghuZanListener {
	/**
	 * @param style "1" 已点赞或已关注，"0" 取消
	 */
	public void styleChange(String style);
}

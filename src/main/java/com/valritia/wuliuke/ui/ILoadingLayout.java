package com.valritia.wuliuke.ui;

/**
 * Contract for a pull-to-refresh header or footer: state tracking, content size and pull progress.
 */
public interface ILoadingLayout {

	public enum State {
		/**
		 * 无任何状态时显示
		 */
		NONE,
		/**
		 * 重置
		 */
		RESET,
		/**
		 * 下拉刷新
		 */
		PULL_TO_REFRESH,
		/**
		 * 释放刷新
		 */
		RELEASE_TO_REFRESH,
		/**
		 * 正在刷新中
		 */
		REFRESHING,
		/**
		 * 正在加载中
		 */
		@Deprecated
		LOADING,
		/**
		 * 无更多数据
		 */
		NO_MORE_DATA;
	}

	/**
	 * 获取当前状态
	 * 
	 * @return
	 */
	public State getState();

	/**
	 * 设置当前状态
	 * 
	 * @param state
	 */
	public void setState(State state);

	/**
	 * 后续内容占屏幕尺寸
	 * 
	 * @return 如果有下拉一瞬间有闪现空白内容，适当换短这个值
	 * 
	 */
	public int getContentSize();

	/**
	 * pull state ,but pull size < footer or header size*
	 * 
	 * @param scale
	 *            = 当前返回值 / self size
	 */
	public void onPull(float scale);

}

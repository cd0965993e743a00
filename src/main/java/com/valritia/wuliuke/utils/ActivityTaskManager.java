/*
 * A process-wide registry that maps names to Activities and to arbitrary objects, holding each
 * through a WeakReference so it never keeps them alive. A lookup returns null both for an unknown
 * name and for an entry that has already been collected. All methods synchronize on the single
 * instance. closeAllActivity finishes every Activity still alive and then empties only the
 * Activity map.
 */
package com.valritia.wuliuke.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 保存打开的Activity和页面对象，按名称取回，也可以一次关闭所有Activity
 * 只保存弱引用，不妨碍已关闭的对象被回收
 */
public class ActivityTaskManager {

	private static ActivityTaskManager instance;

	private final Map<String, WeakReference<Activity>> activityMap = new HashMap<String, WeakReference<Activity>>();
	private final Map<String, WeakReference<Object>> classMap = new HashMap<String, WeakReference<Object>>();

	private ActivityTaskManager() {
	}

	/**
	 * Lazy creation is synchronized on the class, so concurrent first calls still share one
	 * instance.
	 */
	public static synchronized ActivityTaskManager getInstance() {
		if (instance == null) {
			instance = new ActivityTaskManager();
		}
		return instance;
	}

	/**
	 * 保存Activity，同名的会被替换
	 */
	public synchronized void putActivity(String name, Activity activity) {
		activityMap.put(name, new WeakReference<Activity>(activity));
	}

	public synchronized Activity getActivity(String name) {
		WeakReference<Activity> ref = activityMap.get(name);
		return ref == null ? null : ref.get();
	}

	/**
	 * 保存任意对象(页面、Activity)
	 */
	public synchronized void putClass(String name, Object object) {
		classMap.put(name, new WeakReference<Object>(object));
	}

	public synchronized Object getClass(String name) {
		WeakReference<Object> ref = classMap.get(name);
		return ref == null ? null : ref.get();
	}

	/**
	 * 关闭所有保存的Activity
	 */
	public synchronized void closeAllActivity() {
		for (WeakReference<Activity> ref : activityMap.values()) {
			Activity activity = ref.get();
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activityMap.clear();
	}
}

package com.valritia.wuliuke.base;

import android.support.v4.app.FragmentActivity;

/**
 * 所有Activity的基类
 * 继承FragmentActivity，子类可以直接使用getSupportFragmentManager()
 */
public class BaseActivity extends FragmentActivity {
}

package com.valritia.wuliuke.activity;

/**
 * 联系我们：显示"url"网页
 */
public class ContactActivity extends UrlWebActivity {
}

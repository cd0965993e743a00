package com.valritia.wuliuke.activity;

/**
 * 法律条款：显示"url"网页
 */
public class LawActivity extends UrlWebActivity {
}

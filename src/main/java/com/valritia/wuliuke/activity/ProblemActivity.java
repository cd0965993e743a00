package com.valritia.wuliuke.activity;

/**
 * 常见问题：显示"url"网页
 */
public class ProblemActivity extends UrlWebActivity {
}

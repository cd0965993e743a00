package com.valritia.wuliuke.activity;

/**
 * 用户协议：显示"url"网页
 */
public class ServerActivity extends UrlWebActivity {
}

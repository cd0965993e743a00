/*
 * Shows an item's web page in a WebView, with a like toggle and a share sheet. onCreate reads the
 * url, shareUrl, title and id extras, and initData loads the page only when WifiUtils reports a
 * connection, first requesting the current like state if a token exists. The status field carries
 * the like state: getPraiseStateData sets it, and responsePraiseData sends it and stores the
 * server's reply. Share builds ShareSDK parameters and a popup in showPopup; the popup's buttons
 * route back into the same onClick, and the popup is closed by cancel, Back or a completed share.
 */
package com.valritia.wuliuke.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.valritia.wuliuke.MainActivity;
import com.valritia.wuliuke.R;
import com.valritia.wuliuke.base.BaseActivity;
import com.valritia.wuliuke.global.GlobalConstants;
import com.valritia.wuliuke.tools.WifiUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 动态详情页
 */
public class WebInformationActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.webView)
    private WebView webView;
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.fl_progress)
    private FrameLayout fl_progress;
    @ViewInject(R.id.iv_share)
    private ImageView iv_share;
    @ViewInject(R.id.iv_praise)
    private ImageView iv_praise;
    /**
     * url is what the WebView loads, shareUrl is what gets shared, and id identifies the item in
     * both like requests.
     */
    private String url;
    private String title;
    private String shareUrl;
    private String id;
    /**
     * Set to null wherever this class dismisses it, so the checks test for both null and
     * isShowing.
     */
    private PopupWindow window;
    private Platform platform;
    /**
     * Created in showPopup; the platform buttons exist only inside that popup, so sp is built
     * before any of them can be clicked.
     */
    private Platform.ShareParams sp;
    private String name;
    private boolean isPraise = false;
    /**
     * Starts at "0" and is replaced by each server reply; its current value is the third argument
     * formatted into the like URL.
     */
    private String status = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webinformation);
        ViewUtils.inject(this);
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        shareUrl = intent.getStringExtra("shareUrl");
        title = intent.getStringExtra("title");
        id = intent.getStringExtra("id");
        initData();
    }

    private void initData() {
        iv_back.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        iv_praise.setOnClickListener(this);
        //设置扩展与javascript交互
        webView.getSettings().setJavaScriptEnabled(true);
        WifiUtils wifiUtils = new WifiUtils(this);
        // With no connection the page is not loaded and no clients are set, so fl_progress stays
        // visible.
        if (!wifiUtils.isConnected()) {
            Toast.makeText(this, "亲，网络好像有些不给力,请稍后再试试", Toast.LENGTH_SHORT).show();
        } else {
            // The like state is fetched only for a logged-in user (non-empty token).
            if(!TextUtils.isEmpty(MainActivity.token)){
                getPraiseStateData(id);
            }
            webView.loadUrl(url);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Hides the loading overlay when a page finishes; nothing here shows it again
                    // for later navigations.
                    fl_progress.setVisibility(View.GONE);
                    super.onPageFinished(view, url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Loads every clicked link inside this WebView and returns true to mark the
                    // navigation as handled here.
                    view.loadUrl(url);
                    return true;
                }
            });
            //设置WebChromeClient
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                }

                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // tv_cancel and the platform buttons belong to the popup layout but share this
            // listener.
            case R.id.tv_cancel:
                if (window != null && window.isShowing()) {
                    window.dismiss();
                    window = null;
                }
                break;
            case R.id.iv_share:
                showPopup(shareUrl, title);
                break;
            case R.id.iv_praise:
                  // Without a token, tapping like opens LoginActivity with onlyLogin set and sends
                  // nothing.
                  if(TextUtils.isEmpty(MainActivity.token)){
                      Intent intent = new Intent(WebInformationActivity.this, LoginActivity.class);
                      intent.putExtra("onlyLogin", true);
                      startActivity(intent);
                  }else{
                       responsePraiseData(id);
                  }
                break;
            case R.id.tv_wechat:
                // Shares to WeChat friends as a web page using the parameters built in showPopup.
                sp.setShareType(Platform.SHARE_WEBPAGE);
                platform = ShareSDK.getPlatform(Wechat.NAME);
                platform.share(sp);
                callBack(platform);
                break;
            case R.id.tv_wechatmoments:
                // Moments replaces the fixed title with the item title; because sp is kept, a
                // later share from the same popup also carries that title.
                sp.setTitle(name);
                sp.setShareType(Platform.SHARE_WEBPAGE);
                platform = ShareSDK.getPlatform(WechatMoments.NAME);
                platform.share(sp);
                callBack(platform);
                break;
            case R.id.tv_qq:
                // QQ uses sp as it stands, with no share type set here.
                platform = ShareSDK.getPlatform(QQ.NAME);
                platform.share(sp);
                callBack(platform);
                break;
        }
    }

    /**
     * 点赞请求数据，刷新
     */
    private void responsePraiseData(final String id) {
        WifiUtils wifiUtils = new WifiUtils(this);
        if (!wifiUtils.isConnected()) {
            Toast.makeText(this, "亲，网络好像有些不给力,请稍后再试试", Toast.LENGTH_SHORT).show();
        } else {
            HttpUtils httpUtils = new HttpUtils();
            // Configures a short cache expiry for this client before the GET.
            httpUtils.configCurrentHttpCacheExpiry(10);
            // The URL is formatted with the user id, the item id and the current status; for
            // example, sending "0" and receiving status "1" selects the icon.
            httpUtils.send(HttpRequest.HttpMethod.GET, String.format(GlobalConstants.DYNAMIC_PRAISE_URL, MainActivity.userId, id, status), new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException arg0, String arg1) {

                }

                @Override
                public void onSuccess(ResponseInfo<String> response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.result);
                        String flag = jsonObject.getString("flag");
                        if ("1".equals(flag)) {
                            isPraise = !isPraise;
                            JSONObject object = jsonObject.getJSONObject("info");
                            // Storing the returned status means the next tap sends the new state.
                            status = object.getString("status");
                            if ("1".equals(status)) {
                                iv_praise.setSelected(true);
                            } else {
                                iv_praise.setSelected(false);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    /**
     * 请求获取点赞状态
     *
     * @param id
     */
    private void getPraiseStateData(String id) {
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(10);
        // Formats only the user id and item id into the like-state URL.
        httpUtils.send(HttpRequest.HttpMethod.GET, String.format(GlobalConstants.DYNAMIC_PRAISESTATE_URL, MainActivity.userId, id), new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.result);
                    String flag = jsonObject.getString("flag");
                    if ("1".equals(flag)) {
                        JSONObject object = jsonObject.getJSONObject("info");
                        // Setting status here means the first like tap sends the state the server
                        // reported.
                        status = object.getString("status");
                        if ("1".equals(status)) {
                            iv_praise.setSelected(true);
                        } else {
                            iv_praise.setSelected(false);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 显示popupwindow
     */
    private void showPopup(String url, String name) {
        // name is kept so the Moments share can reuse it as its title.
        this.name = name;
        // Initialises ShareSDK each time the popup opens; onDestroy stops it.
        ShareSDK.initSDK(this);
        sp = new Platform.ShareParams();
        sp.setTitle("物留客");
        sp.setText(name);
        sp.setTitleUrl(url);
        sp.setUrl(url);
        sp.setImageUrl("http://service.example/img/Icon120.png");
        View view = View.inflate(this, R.layout.popup_share, null);
        // The popup covers the whole screen and is placed at the bottom of iv_share's window.
        window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView tv_qq = (TextView) view.findViewById(R.id.tv_qq);
        TextView tv_wechat = (TextView) view.findViewById(R.id.tv_wechat);
        TextView tv_wechatmoments = (TextView) view.findViewById(R.id.tv_wechatmoments);
        tv_cancel.setOnClickListener(this);
        tv_qq.setOnClickListener(this);
        tv_wechat.setOnClickListener(this);
        tv_wechatmoments.setOnClickListener(this);
        window.showAtLocation(iv_share, Gravity.BOTTOM, 0, 0);

    }

    /**
     * 分享结果回调
     */
    private void callBack(Platform platform) {
        // Only onComplete acts, by closing the popup; errors and cancels leave it open.
        platform.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onError(Platform arg0, int arg1, Throwable arg2) {
            }

            @Override
            public void onComplete(Platform arg0, int arg1,
                                   HashMap<String, Object> arg2) {
                if (window != null && window.isShowing()) {
                    window.dismiss();
                    window = null;
                }
            }

            @Override
            public void onCancel(Platform arg0, int arg1) {

            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // If the popup is open, Back only closes it; super is skipped, so the activity does not
        // handle this Back press itself.
        if (keyCode == KeyEvent.KEYCODE_BACK && window != null && window.isShowing()) {
            window.dismiss();
            window = null;
            flag = false;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this page to the analytics SDK under a fixed name.
        MobclickAgent.onPageStart("动态web页面");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("动态web页面");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the initSDK call made in showPopup.
        ShareSDK.stopSDK(this);
    }
}

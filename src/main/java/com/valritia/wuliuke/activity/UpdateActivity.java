/*
 * Lets the user edit one profile field (user name, email or company name), chosen by the integer
 * "tag" extra 0, 1 or 2. The tag also picks the hint, the prefilled text, the analytics page name,
 * the checks and the POST parameter name. onCreate prefills the editor, and chackRegistColour then
 * attaches a watcher that recolours the save button as the text changes. A save click runs length
 * checks in onClick, then format checks in checkInput, then accessNetWork, which posts the trimmed
 * text with MainActivity.userId and token; on flag "1" it returns the value with result code 12
 * and finishes.
 */
package com.valritia.wuliuke.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valritia.wuliuke.MainActivity;
import com.valritia.wuliuke.R;
import com.valritia.wuliuke.base.BaseActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 手机/个人信息/点击个人名称，点击公司,修改邮箱
 */
public class UpdateActivity extends BaseActivity implements View.OnClickListener{

    @ViewInject(R.id.tv_save)
    private TextView tv_save;
    @ViewInject(R.id.et_updatemsg)
    private EditText et_updatemsg;
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_tit)
    private TextView tv_tit;
    private Intent intent;
    /**
     * nickName holds the trimmed editor text and is rewritten by the watcher and by each save
     * click; accessNetWork reads this field rather than a parameter, so it must be set before a
     * request is built.
     */
    private String title,strEms, strName, nickName,strCompany;
    private boolean flag;
    /**
     * Values other than 0, 1 or 2 match no case in any switch here, so the editor stays unfilled
     * and a save click does nothing.
     */
    private int tag;
    /**
     * Accepts 1 to 14 characters, each an ASCII letter, a digit or a CJK ideograph in
     * U+4E00–U+9FA5; for example "ab中1" matches, while "a b" fails on the space.
     */
    private String nameRegex = "^[A-Za-z0-9\u4e00-\u9fa5]{1,14}$";//修改用户名匹配表达式
    private String emailRegex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        ViewUtils.inject(this);
        iv_back.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        intent = getIntent();
        // getExtras() must be non-null, so callers have to supply extras; if "tag" is missing,
        // getInt returns 0 and the screen opens in user name mode.
        title = intent.getExtras().getString("title");
        tag = intent.getExtras().getInt("tag");
        tv_title.setText(title);
        switch(tag){
            case 0:
                strName = intent.getExtras().getString("strName");
                et_updatemsg.setHint("修改用户名");
                et_updatemsg.setText(strName);
                // Moves the cursor to the end of the prefilled value so typing appends to it.
                et_updatemsg.setSelection(et_updatemsg.getText().length());
                break;
            case 1:
                strEms = intent.getExtras().getString("strEms");
                et_updatemsg.setHint("修改邮箱");
                et_updatemsg.setText(strEms);
                et_updatemsg.setSelection(et_updatemsg.getText().length());
                // tv_tit is hidden only in email mode.
                tv_tit.setVisibility(View.GONE);
                break;
            case 2:
                strCompany = intent.getExtras().getString("strCompany");
                et_updatemsg.setHint("修改公司名");
                et_updatemsg.setText(strCompany);
                et_updatemsg.setSelection(et_updatemsg.getText().length());
                break;
        }
        // The watcher is attached after setText, so prefilling does not fire it; the save button
        // keeps its layout background until the first edit.
        chackRegistColour();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each mode reports its own page name to the analytics SDK.
        switch (tag) {
            case 0:
                MobclickAgent.onPageStart("修改用户名页面");
                break;
            case 1:
                MobclickAgent.onPageStart("修改邮箱页面");
                break;
            case 2:
                MobclickAgent.onPageStart("修改公司名页面");
                break;
        }

        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // All three modes close the analytics page under one shared name.
        MobclickAgent.onPageEnd("个人信息修改页面");
        MobclickAgent.onPause(this);
    }

    /**
     * 改变保存按钮颜色
     */
    private void chackRegistColour(){
        et_updatemsg.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-reads and trims the editor instead of using s, so whitespace-only text counts
                // as length 0.
                nickName = et_updatemsg.getText().toString().trim();
                switch (tag) {
                    case 0:
                        // Length 1 to 14 gets the active background, matching the limit enforced
                        // in onClick; with 15 characters the background becomes image_nologin.
                        // This only changes the look, and clicks are still handled.
                        if (nickName.length() > 0 && nickName.length() < 15) {
                            tv_save.setBackgroundResource(R.drawable.title_tab_bg);
                        } else {
                            tv_save.setBackgroundResource(R.drawable.image_nologin);
                        }
                        break;
                    case 1:
                        // Email mode only checks for non-empty text here; the format is checked on
                        // save.
                        if (nickName.length() > 0) {
                            tv_save.setBackgroundResource(R.drawable.title_tab_bg);
                        } else {
                            tv_save.setBackgroundResource(R.drawable.image_nologin);
                        }
                        break;
                    case 2:
                        if (nickName.length() > 0 && nickName.length() < 15) {
                            tv_save.setBackgroundResource(R.drawable.title_tab_bg);
                        } else {
                            tv_save.setBackgroundResource(R.drawable.image_nologin);
                        }
                        break;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_save:
                // Trimming means leading or trailing spaces are neither counted nor sent.
                nickName = et_updatemsg.getText().toString().trim();
                switch (tag){
                    case 0:
                        if (nickName.length() == 0){
                            Toast.makeText(UpdateActivity.this, "用户名不能为空", Toast.LENGTH_SHORT).show();
                        }else if (nickName.length() >14){
                            Toast.makeText(UpdateActivity.this, "用户名长度在14位以内", Toast.LENGTH_SHORT).show();
                        }else{
                            checkInput(nickName, tag);
                        }
                        break;
                    case 1:
                        if (nickName.length() == 0) {
                            Toast.makeText(UpdateActivity.this, "邮箱不能为空", Toast.LENGTH_SHORT).show();
                        } else {
                            checkInput(nickName,tag);
                        }
                        break;
                    case 2:
                        if (nickName.length() == 0) {
                            Toast.makeText(UpdateActivity.this, "公司不能为空", Toast.LENGTH_SHORT).show();
                        } else if (nickName.length() == 0 || nickName.length() > 14) {
                            Toast.makeText(getApplicationContext(), "公司名称必须在15位之间", Toast.LENGTH_SHORT).show();
                        }else{
                            checkInput(nickName,tag);
                        }
                        break;
                }
                break;
        }
    }
    /**
     * Second gate after the length checks: name and email must match their patterns, and company
     * text goes straight to the request.
     */
    private void checkInput(String nickName,int tag) {//用户名检测
        switch (tag) {
            case 0:
                if (!nickName.matches(nameRegex)) {
                    Toast.makeText(UpdateActivity.this, "用户名格式不对", Toast.LENGTH_SHORT).show();
                } else {
                    accessNetWork(tag);
                }
                break;
            case 1:
                if (!nickName.matches(emailRegex)) {
                    Toast.makeText(UpdateActivity.this, "邮箱格式不对", Toast.LENGTH_SHORT).show();
                } else {
                    accessNetWork(tag);
                }
                break;
            case 2:
                accessNetWork(tag);
                break;
        }
    }

    /**
     * 联网
     * @param tag
     */
    private void accessNetWork(int tag) {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams requestParams = new RequestParams();
        switch (tag){
            case 0:
                // The edited value is sent under a parameter name that depends on the mode.
                requestParams.addBodyParameter("nickname",nickName);
                break;
            case 1:
                requestParams.addBodyParameter("email",nickName);
                break;
            case 2:
                requestParams.addBodyParameter("company",nickName);
                break;
        }
        // uid and token come from static fields on MainActivity and accompany every update.
        requestParams.addBodyParameter("uid",MainActivity.userId);
        requestParams.addBodyParameter("token",MainActivity.token);
        httpUtils.send(HttpRequest.HttpMethod.POST,
                "https://dev01.service.example/edu/index.php?r=api/auth/index/type/updateuserinfo", requestParams, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            // getString throws JSONException if "flag" or "info" is absent; the
                            // exception is only logged, so the user sees no message.
                            String flag = jsonObject.getString("flag");
                            String info = jsonObject.getString("info");
                            // On flag "1", the new value goes back under the key "nickname" for
                            // all three modes; the caller distinguishes this result by code 12.
                            if(flag.equals("1")) {
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                intent.setClass(UpdateActivity.this, PerMsgActivity.class);
                                bundle.putString("nickname",nickName);
                                intent.putExtras(bundle);
                                setResult(12,intent);
                                Toast.makeText(UpdateActivity.this,"修改成功",Toast.LENGTH_SHORT).show();
                                finish();
                            } else if (flag.equals("0")) {
                                Toast.makeText(UpdateActivity.this,info,Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(HttpException arg0, String message) {
                        // Transport failures show the library's message for a long toast, and the
                        // screen stays open.
                        Toast.makeText(UpdateActivity.this,message,Toast.LENGTH_LONG).show();
                    }
                });
    }
}

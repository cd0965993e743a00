/*
 * Screen where a user enters bank card details: account holder name, card number, card type and
 * bank. Every edit in any of the four fields, and a click on the bank field, calls getInputData.
 * That method enables and highlights the next-step button only when both name and card number are
 * non-empty. Pressing next posts the name and card number, together with the user id and token
 * read from MainActivity's static fields, to GlobalConstants.ADDBACKCARD_URL. A response flag of
 * "1" opens DrawMoneyActivity and closes this screen. Card type and bank are used only for that
 * button check and are never sent.
 */
package com.valritia.wuliuke;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valritia.wuliuke.base.BaseActivity;
import com.valritia.wuliuke.domain.AndBackInfor;
import com.valritia.wuliuke.global.GlobalConstants;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class AddBackCardActivity extends BaseActivity implements View.OnClickListener {


    private TextView personal_my_nextText;
    private EditText personal_dw_BCNameEditText;
    private EditText personal_dw_BCnumEditText;
    private EditText personal_dw_BCTypeEditText;
    /**
     * Bank field; it is both watched for text changes and registered as a click target.
     */
    private EditText personal_dw_BCChoiceBackEditText;
    /**
     * Next-step button; getInputData changes its background colour and clickability as the inputs
     * change.
     */
    private LinearLayout personal_addBC2_nextLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_back_card);
        // initView must run before the two listener setups, because they call methods on the views
        // it looks up and assigns to the fields.
        initView();
        viewListener();
        backCardOptionListener();
    }

    private void backCardOptionListener() {
        bankChoiceListener();//银行选择监听
        bankCardNumListener(); //银行卡号
        bankCardUserNameListener();//银行卡的用户名
        bankCardTypeListener();//银行卡的类型
    }

    private void bankChoiceListener() {
        personal_dw_BCChoiceBackEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The bank text has no bearing on getInputData's result, but editing it still
                // re-runs the check so the button state stays current.
                getInputData();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 监听银行卡号输入
     */
    private void bankCardNumListener() {
        personal_dw_BCnumEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                getInputData();
            }

            @Override
            public void afterTextChanged(Editable s) {
                String number = s.toString();
                if (number == null) {
                    Toast.makeText(AddBackCardActivity.this, "请输入一个正确的银行卡号码！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 开户人的名字
     */
    private void bankCardUserNameListener() {
        personal_dw_BCNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                getInputData();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 银行卡的类型
     */
    private void bankCardTypeListener() {
        personal_dw_BCTypeEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                getInputData();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initView() {
        personal_my_nextText = (TextView) findViewById(R.id.personal_my_nextText);
        personal_dw_BCNameEditText = (EditText) findViewById(R.id.personal_dw_BCNameEditText);
        personal_dw_BCnumEditText = (EditText) findViewById(R.id.personal_dw_BCnumEditText);
        personal_dw_BCTypeEditText = (EditText) findViewById(R.id.personal_dw_BCTypeEditText);
        personal_dw_BCChoiceBackEditText = (EditText) findViewById(R.id.personal_dw_BCChoiceBackEditText);
        personal_addBC2_nextLayout = (LinearLayout) findViewById(R.id.personal_addBC2_nextLayout);
    }

    private void viewListener() {
        personal_dw_BCChoiceBackEditText.setOnClickListener(this);//银行类型列表选择
        personal_addBC2_nextLayout.setOnClickListener(this);//下一步
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.personal_dw_BCChoiceBackEditText:
                // Tapping the bank field only re-runs the button check; no selection list is
                // opened here.
                getInputData();
                break;

            case R.id.personal_addBC2_nextLayout:
                Toast.makeText(this,"点击了下一步",Toast.LENGTH_SHORT).show();
                // Clicks reach here only while the layout is clickable, which getInputData turns
                // off whenever the name or card number is empty.
                getBackInforsData(GlobalConstants.ADDBACKCARD_URL);
                break;

            default:
                break;
        }
    }

    /**
     * 提交银行卡信息到服务器
     */
    private void getBackInforsData(String url) {
        HttpUtils utils = new HttpUtils();
        String username = personal_dw_BCNameEditText.getText().toString();

        String userCardNum = personal_dw_BCnumEditText.getText().toString();
        // This is the only check before sending. An empty card number sends nothing, but an empty
        // name is still sent, and a card number of spaces counts as length > 0.
        if (userCardNum.length() <= 0) {
            Toast.makeText(AddBackCardActivity.this, "请输入一个正确的银行卡号码！", Toast.LENGTH_SHORT).show();
        } else {

            RequestParams params = new RequestParams();
            params.addBodyParameter("relname", username);
            params.addBodyParameter("cardno", userCardNum);
            // uid and token are read from MainActivity's static fields at the moment of sending.
            params.addBodyParameter("uid", MainActivity.userId);
            params.addBodyParameter("token", MainActivity.token);
            // The POST runs asynchronously, so this method returns before any response arrives and
            // the outcome is handled only in the callbacks below.
            utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    Gson gson = new Gson();
                    // The response body is parsed as JSON into AndBackInfor, whose flag decides
                    // the outcome.
                    AndBackInfor andBackInfor = gson.fromJson(responseInfo.result, AndBackInfor.class);
                    String flag = andBackInfor.getFlag();
                    // Flag "0" only shows the server's message and leaves the user on this screen
                    // to retry. Any flag other than "0" or "1", including null, does nothing.
                    if ("0".equals(flag)) {
                        Toast.makeText(AddBackCardActivity.this, andBackInfor.getInfo(), Toast.LENGTH_SHORT).show();
                    }else if ("1".equals(flag)){
                        Toast.makeText(AddBackCardActivity.this,andBackInfor.getInfo(),Toast.LENGTH_SHORT).show();
                        Intent intent =new Intent(AddBackCardActivity.this,DrawMoneyActivity.class);
                        startActivity(intent);
                        // Closing this activity after starting DrawMoneyActivity means pressing
                        // back there does not return to the card form.
                        finish();
                    }


                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // Any transport failure shows the same generic retry message; the server's
                    // error text is not shown.
                    Toast.makeText(AddBackCardActivity.this, "添加银行卡失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                }
            });
        }

    }


    /**
     * 判断输入框里面的内容
     */
    private void getInputData() {
        String username = personal_dw_BCNameEditText.getText().toString();
        String userCardNum = personal_dw_BCnumEditText.getText().toString();

        // Only name and card number decide the state. For example, name "A" with an empty card
        // number gives a gray, unclickable button; once both are non-empty it turns main_color,
        // clickable, with white text.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(userCardNum)) {
            personal_addBC2_nextLayout.setBackgroundColor(getResources().getColor(R.color.gray));
            // Making the layout unclickable blocks onClick from ever reaching the submit branch
            // while input is incomplete.
            personal_addBC2_nextLayout.setClickable(false);
            personal_my_nextText.setTextColor(getResources().getColor(R.color.text_color));

        } else {
            personal_addBC2_nextLayout.setBackgroundColor(getResources().getColor(R.color.main_color));
            personal_addBC2_nextLayout.setClickable(true);
            personal_my_nextText.setTextColor(Color.WHITE);
        }

    }
}

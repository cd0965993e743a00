/*
 * Drives the withdrawal screen. On creation it binds the views and sends two POST requests
 * carrying the uid and token held in MainActivity's static fields. One request fetches the gold
 * balance, exchange rate and earnings; the other fetches the bound bank cards. Their callbacks
 * fill the numeric fields, set isSuccess, and fill the list with either card rows or an add-card
 * row. Typing re-evaluates the next button, and tapping it checks the amount and those fields,
 * requests a verification code, then opens the dialog activity with the amount and rate.
 */
package com.valritia.wuliuke;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valritia.wuliuke.adapter.AddBackCardAdapter;
import com.valritia.wuliuke.base.BaseActivity;
import com.valritia.wuliuke.domain.AndBackInfor;
import com.valritia.wuliuke.domain.PersonalBackInfo;
import com.valritia.wuliuke.global.GlobalConstants;
import com.valritia.wuliuke.page.ShowBackCardInforAdapter;
import com.valritia.wuliuke.ui.TitleBarView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现界面
 */
public class DrawMoneyActivity extends BaseActivity implements View.OnClickListener {
    private TitleBarView titleBar;
    private TextView title;
    /**
     * 添加银行卡的整体布局
     */
    private LinearLayout personal_addbankCardAllLayout;

    /**
     * 添加银行卡布局
     */
    private LinearLayout personal_addbankCardLayout;

    /**
     * “规则”显示
     */
    private TextView personal_addBC_RuleText;
    /**
     * 显示“下一步”这个字符
     */
    private TextView personal_dw_nextText;
    /**
     * 输入的金额个数
     */
    private EditText personal_addBC_EditText;

    /**
     * 下一步
     */
    private LinearLayout personal_addBC_nextLayout;
    /**
     * 用户拥有的金币数量
     */
    private double userGoldsNum;

    /**
     * 输入的字符串
     */
    private String userInput;
    /**
     * 银行金币汇率
     */
    private double parities;
    /**
     * 用户收益
     */
    private double earnings;
    /**
     * 代表是否成功获取银行卡信息，true=成功，false=失败
     */
    private boolean isSuccess = false;
    private boolean isFirst;

    /**
     * 用来显示银行卡信息的ListView
     */
    private ListView personal_my_showBCInfoListView;
    /**
     * Progress frame that covers the list until the bank-card response arrives; both outcomes of
     * that response hide it.
     */
    private FrameLayout fl_progress;
    /**用户唯一的银行卡信息id*/
    private String userBackCardNumID;
    /**
     * initView must bind every view before viewListener attaches listeners to them. initView also
     * starts both requests, so their callbacks can land at any time after onCreate returns.
     */
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draw_money);
        isFirst = true;
        initView();
        viewListener();
    }

    /**
     * 显示银行卡信息
     * @param infoEntities 银行信息
     */
    private void showBackInforView(final List<PersonalBackInfo.InfoEntity> infoEntities) {
        // Shows the list and hides the progress frame, then binds one row per card. The same
        // ListView hosts the add-card row in openAddBackView, so the adapter that was set last
        // decides which mode is shown.
        personal_my_showBCInfoListView.setVisibility(View.VISIBLE);
        fl_progress.setVisibility(View.GONE);
        ShowBackCardInforAdapter showInforAdapter = new ShowBackCardInforAdapter(
                this, infoEntities);
        personal_my_showBCInfoListView.setAdapter(showInforAdapter);
        personal_my_showBCInfoListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                //长按时询问是否解除绑定
                AlertDialog.Builder builder = new AlertDialog.Builder(DrawMoneyActivity.this);
                builder.setMessage("确定要解除银行卡绑定吗？");
                builder.setTitle("解除绑定");
                builder.setNegativeButton("暂不", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(DrawMoneyActivity.this, "已经取消解除", Toast.LENGTH_SHORT).show();
                    }
                });
                builder.setPositiveButton("解绑", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uses the id of the long-pressed row rather than the stored
                        // userBackCardNumID, then starts the unbind request.
                        removeBackInforData(GlobalConstants.REMOVEBACKINFOR_URL, infoEntities.get(position).getId());
                    }

                });
                builder.create().show();
                return false;
            }
        });
    }

    /**
     * 如果没有银行卡信息，就添加
     */
    private void openAddBackView() {
        // Swaps in the adapter that shows the add-card entry; tapping any row starts
        // AddBackCardActivity with request code 0. The caller has already made the list visible
        // and hidden the progress frame.
        AddBackCardAdapter addBackAdapter = new AddBackCardAdapter(this);
        personal_my_showBCInfoListView.setAdapter(addBackAdapter);
        personal_my_showBCInfoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent addBCIntent = new Intent(DrawMoneyActivity.this, AddBackCardActivity.class);
                startActivityForResult(addBCIntent, 0);
            }
        });
    }

    /**
     * 获取用户拥有的金币数量、银行汇率、和用户收益
     */
    private void getUserGoldsData(String url) {
        // All four requests in this class share one shape: a fresh HttpUtils, uid and token as
        // POST body fields, and a callback that handles the response text.
        HttpUtils utils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", MainActivity.userId);
        params.addBodyParameter("token", MainActivity.token);
        utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject MainObj = new JSONObject(responseInfo.result);
                    JSONObject info = MainObj.getJSONObject("info");
                    // A missing key throws JSONException, which is only printed. The three fields
                    // then keep their earlier values, which are 0.0 on first load.
                    userGoldsNum = info.getDouble("num");
                    parities = info.getDouble("parities");
                    earnings = info.getDouble("earnings");
                    // A zero in any of the three values counts as bad data. Example: num 150 gives
                    // the not-yet-eligible hint and an unclickable next button; num 500 with
                    // earnings 320 gives the hint offering up to 320.0 gold.
                    if (parities != 0 && userGoldsNum != 0 && earnings != 0) {
                        if (userGoldsNum < 200) {
                            personal_addBC_EditText.setHint("您还没达到提现标准，快去江湖赚金币");
                            personal_addBC_nextLayout.setClickable(false);
                        } else {
                            personal_addBC_EditText.setHint("您目前最多可提现" + earnings + "金币");
                            personal_addBC_nextLayout.setClickable(true);
                        }
                    } else {
                        Toast.makeText(DrawMoneyActivity.this, "数据出错，请重试", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });
    }

    /**
     * 解除银行卡绑定
     * @param url
     * @param userBackCardNumID 用户拥有的银行卡信息的id
     */
    private void removeBackInforData(String url, final String userBackCardNumID) {
        HttpUtils utils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", MainActivity.userId);
        params.addBodyParameter("token", MainActivity.token);
        utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                // Gson maps the reply onto AndBackInfor. Flag "0" only shows the server message;
                // flag "1" shows it and opens RemoveBackDialogActivity with the card id under the
                // extra BackCardNumID. Any other flag does nothing.
                AndBackInfor backInfor = new Gson().fromJson(responseInfo.result, AndBackInfor.class);
                if ("0".equals(backInfor.getFlag())) {  //操作失败
                    Toast.makeText(DrawMoneyActivity.this, backInfor.getInfo(), Toast.LENGTH_SHORT).show();
                } else if ("1".equals(backInfor.getFlag())) {    //操作成功，打开解绑界面
                    Toast.makeText(DrawMoneyActivity.this, backInfor.getInfo(), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(DrawMoneyActivity.this, RemoveBackDialogActivity.class);
                    intent.putExtra("BackCardNumID", userBackCardNumID);
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });
    }

    /**
     * 获取用户验证码
     * @param url
     */
    private void getUserYanZhengData(String url) {
        HttpUtils utils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", MainActivity.userId);
        params.addBodyParameter("token", MainActivity.token);
        utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject MainObj = new JSONObject(responseInfo.result);
                    // Flag "0" means the code was not sent, and the server message is shown. Any
                    // other flag counts as sent and moves on to setVcodeInfoToDialog, which checks
                    // the amount again.
                    if (MainObj.getString("flag").equals("0")) {
                        Toast.makeText(DrawMoneyActivity.this, MainObj.getString("info"), Toast.LENGTH_SHORT).show();
                    } else {
                        setVcodeInfoToDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(DrawMoneyActivity.this, "发送验证码失败，请稍后重试！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 获取用户银行卡信息
     * @param url
     */
    private void getBackCardData(String url) {
        HttpUtils utils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", MainActivity.userId);
        params.addBodyParameter("token", MainActivity.token);
        utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                try {
                    JSONObject MainObj = new JSONObject(responseInfo.result);
                    // Flag "0" means no card is bound, so the list switches to the add-card row.
                    // isSuccess stays false, and the next button later refuses with the bank-card
                    // toast.
                    String flag = MainObj.getString("flag");
                    if ("0".equals(flag)) {
                        //用户无银行卡
                        AndBackInfor infor = new Gson().fromJson(responseInfo.result, AndBackInfor.class);
                        infor.getInfo();
                        personal_my_showBCInfoListView.setVisibility(View.VISIBLE);
                        fl_progress.setVisibility(View.GONE);
                        openAddBackView();
                    } else {
                        // Any other flag marks the cards as loaded, which onClick requires before
                        // it requests a verification code.
                        isSuccess = true;
                        PersonalBackInfo personalBackInfo = new Gson().fromJson(responseInfo.result, PersonalBackInfo.class);
                        // Only the first card's id is kept here; the long-press dialog unbinds
                        // the card of the row that was pressed.
                        PersonalBackInfo.InfoEntity infoEntity = personalBackInfo.getInfo().get(0);
                        userBackCardNumID = infoEntity.getId();
                        showBackInforView(personalBackInfo.getInfo());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A network failure also blocks withdrawal, because onClick checks isSuccess.
                isSuccess = false;
                Toast.makeText(DrawMoneyActivity.this, "获取银行信息失败，请稍后重试！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Taps on the three layouts all route to onClick in this class; the outer layout has no case
     * there and falls to default. The watcher recomputes the button state on every edit.
     */
    private void viewListener() {
        personal_addBC_nextLayout.setOnClickListener(this);
        personal_addbankCardLayout.setOnClickListener(this);
        personal_addbankCardAllLayout.setOnClickListener(this);
        personal_addBC_EditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                allWidthDrawInforWritedListener();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Enables the next button only when all three server values are non-zero, the field is
     * non-empty and the balance is at least 200. Otherwise it greys the text, swaps the background
     * and disables clicks. Before the gold response arrives the fields are still 0.0, so each
     * keystroke shows the error toast instead.
     */
    private void allWidthDrawInforWritedListener() {
        userInput = personal_addBC_EditText.getText().toString();
        if (parities != 0 && userGoldsNum != 0 && earnings != 0) {
            if (!TextUtils.isEmpty(userInput) && userGoldsNum >= 200) {
                personal_dw_nextText.setTextColor(Color.WHITE);
                personal_addBC_nextLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_next_background_maincolor));
                personal_addBC_nextLayout.setClickable(true);
            } else {
                personal_dw_nextText.setTextColor(getResources().getColor(R.color.text_color));
                personal_addBC_nextLayout.setClickable(false);
                personal_addBC_nextLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_next_background));
            }
        } else {
            Toast.makeText(DrawMoneyActivity.this, "数据出错，请重试", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Both requests start only after every view is bound, so their callbacks can touch the views.
     * They run independently and may complete in either order.
     */
    private void initView() {
        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        title = (TextView) titleBar.getTitleTextView();
        title.setText("提现");
        personal_dw_nextText = (TextView) findViewById(R.id.personal_dw_nextText);
        personal_addbankCardAllLayout = (LinearLayout) findViewById(R.id.personal_addbankCardAllLayout);
        fl_progress = (FrameLayout) findViewById(R.id.fl_progress);
        personal_addBC_RuleText = (TextView) findViewById(R.id.personal_addBC_RuleText);
        personal_addBC_EditText = (EditText) findViewById(R.id.personal_addBC_EditText);
        personal_addbankCardLayout = (LinearLayout) findViewById(R.id.personal_addbankCardLayout);
        personal_addBC_nextLayout = (LinearLayout) findViewById(R.id.personal_addBC_nextLayout);
        personal_my_showBCInfoListView = (ListView) findViewById(R.id.personal_my_showBCInfoListView);
        getUserGoldsData(GlobalConstants.USERGOLD_URL);
        getBackCardData(GlobalConstants.BACKCARDINFOR_URL);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.personal_addbankCardLayout:
                //添加银行卡
                Intent addBCIntent = new Intent(this, AddBackCardActivity.class);
                startActivityForResult(addBCIntent, 0);
                break;
            case R.id.personal_addBC_nextLayout:
                // 提现有两步：1=提现金额，2=对话框验证码
                boolean isValidInput;
                try {
                    // The amount must parse as an int below the gold balance. Empty text, letters
                    // or values beyond the int range throw NumberFormatException and count as
                    // invalid. Example: with a balance of 500, "300" passes, while "500" and "abc"
                    // fail.
                    isValidInput = userInput != null && Integer.parseInt(userInput) < userGoldsNum;
                } catch (NumberFormatException e) {
                    isValidInput = false;
                }
                if (!isValidInput) {
                    Toast.makeText(DrawMoneyActivity.this, "请输入一个合适的提现金额！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The remaining checks run in order: server data present, balance of at least 200,
                // field non-empty, cards loaded. The first one that fails shows its toast and
                // stops the tap.
                if (parities == 0 || userGoldsNum == 0 || earnings == 0) {
                    Toast.makeText(DrawMoneyActivity.this, "数据出错，请重试", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (userGoldsNum < 200) {
                    Toast.makeText(DrawMoneyActivity.this, "抱歉，您的金币数额不足200，不能提现！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (personal_addBC_EditText.length() <= 0) {
                    Toast.makeText(DrawMoneyActivity.this, "请输入提现金额！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (isSuccess) {
                    //触发验证码接口
                    getUserYanZhengData(GlobalConstants.GETVCODE_URL);
                } else {
                    Toast.makeText(DrawMoneyActivity.this, "获取银行卡信息失败,请稍后重试！", Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 检查输入的金额，弹出对话框，输入验证码
     */
    private void setVcodeInfoToDialog() {
        // userInput here is a local value read fresh from the field, shadowing the field. The
        // pattern accepts a positive integer with an optional leading plus and no leading zero:
        // "300" and "+300" pass, "0300" and "3.5" fail. The amount and the rate, converted with
        // String.valueOf, are passed as string extras.
        Intent intent = new Intent(this, WidthDrawDialogActivity.class);
        String userInput = personal_addBC_EditText.getText().toString();
        if (userInput.matches("^\\+?[1-9][0-9]*$")) {
            intent.putExtra("inputGoldNums", userInput);
            intent.putExtra("parities", String.valueOf(parities));
            startActivityForResult(intent, 0);
        } else {
            Toast.makeText(DrawMoneyActivity.this, "请输入一个数字！", Toast.LENGTH_SHORT).show();
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

/*
 * Requests the current user's profile by POSTing the uid and token held in MainActivity's static
 * fields to the given url, parsing a reply into UserInfor with Gson, and showing a short toast on
 * failure.
 */
package com.valritia.wuliuke.domain;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valritia.wuliuke.MainActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

//获取用户信息
public class GetUserInfor {
private Context context;
	public GetUserInfor(Context context){
		this.context = context;
	}
	private UserInfor userInfor;
	public UserInfor getUsetInfor(String url){
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", MainActivity.userId);
		params.addBodyParameter("token", MainActivity.token);
		// The callback runs later, after this method has returned, and only then stores its result
		// in the userInfor field.
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if(responseInfo != null){
					// Gson fills UserInfor fields by matching JSON keys to field names; keys
					// without a matching field are ignored.
					userInfor = new Gson().fromJson(responseInfo.result, UserInfor.class);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(context, "获取用户信息失败！", Toast.LENGTH_SHORT).show();
			}
		});
		return userInfor;
	}
}

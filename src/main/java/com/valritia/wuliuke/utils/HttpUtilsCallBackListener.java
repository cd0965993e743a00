/*
 * Parses a string HTTP response into the runtime class of a sample object and hands the result to
 * a Handler under a caller-chosen message code; failures only show a toast.
 */
package com.valritia.wuliuke.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 *  xUtils请求回调监听
 */
public class HttpUtilsCallBackListener extends RequestCallBack<String> {

	/**
	 * Must be non-null because its class picks the Gson target type; it is replaced by the parsed
	 * result.
	 */
	private Object object;
	private Context context;
	private Handler handler;
	private int what;

	public HttpUtilsCallBackListener(Object object, Context context, Handler handler, int what){
		this.object = object;
		this.context = context;
		this.handler = handler;
		this.what = what;
	}

	@Override
	public void onFailure(HttpException arg0, String arg1) {
		Toast.makeText(context, "网络有一点小问题，请求数据失败！", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onSuccess(ResponseInfo<String> result) {
		// 成功回调
		object = new Gson().fromJson(result.result, object.getClass());
		Message message = handler.obtainMessage();
		message.obj = object;
		message.what = what;
		// dispatchMessage runs the handler at once on the current thread instead of queuing the
		// message.
		handler.dispatchMessage(message);
	}
}

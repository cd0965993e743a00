// Stand-in for xUtils 2's ResponseInfo: the reply handed to RequestCallBack.onSuccess
// (the body as a String, or the downloaded File).
package com.lidroid.xutils.http;

/**
 * Carries only the result; xUtils' ResponseInfo also carries the status code.
 */
public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}

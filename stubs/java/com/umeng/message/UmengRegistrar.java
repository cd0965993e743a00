// Stand-in for UMeng's UmengRegistrar, an outside push service: no network; the registration id is made
// once per install and kept in the app's preferences.
package com.umeng.message;

import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;

public class UmengRegistrar {

	public static String getRegistrationId(Context context) {
		SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PushAgent.PREFS,
				Context.MODE_PRIVATE);
		String id = prefs.getString("registration_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("registration_id", id).commit();
		}
		return id;
	}
}

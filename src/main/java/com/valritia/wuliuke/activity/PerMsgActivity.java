/*
 * Shows and edits the signed-in user's profile: nickname, company, position, email and avatar. On
 * create and resume it fetches the profile over HTTP, caches the raw JSON under "userinfo",
 * normalises it, binds it into text views and keeps trimmed copies to pass to UpdateActivity. Row
 * clicks either open an edit screen with request codes 9, 10 or 11, or build a dialog stored in
 * the shared `dialog` field: a logout prompt, a photo-source choice, or a wall of position tags
 * loaded from the network whose click POSTs the chosen position. The avatar flow chains three
 * results: camera or gallery, then a 250x250 crop, then a JPEG written to head.jpg on external
 * storage and uploaded.
 */
package com.valritia.wuliuke.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valritia.wuliuke.MainActivity;
import com.valritia.wuliuke.R;
import com.valritia.wuliuke.base.BaseActivity;
import com.valritia.wuliuke.domain.OccupationData;
import com.valritia.wuliuke.domain.UserDataInfo;
import com.valritia.wuliuke.fragment.ContentFragment;
import com.valritia.wuliuke.page.PersonalPage;
import com.valritia.wuliuke.tools.WifiUtils;
import com.valritia.wuliuke.ui.CircleImageView;
import com.valritia.wuliuke.ui.TextWallLayout;
import com.valritia.wuliuke.utils.ActivityTaskManager;
import com.valritia.wuliuke.utils.CacheUtils;
import com.valritia.wuliuke.utils.PrefUtils;
import com.valritia.wuliuke.utils.Utils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PerMsgActivity extends BaseActivity implements View.OnClickListener{

	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	
	@ViewInject(R.id.image_user)
	private CircleImageView image_user;
	
	@ViewInject(R.id.tv_sign)
	private TextView tv_sign;
	
	@ViewInject(R.id.rl_photo)
	private RelativeLayout rl_photo;
	
	@ViewInject(R.id.rl_user)
	private RelativeLayout rl_user;
	
	@ViewInject(R.id.rl_company)
	private RelativeLayout rl_company;
	
	@ViewInject(R.id.rl_position)
	private RelativeLayout rl_position;
	
	@ViewInject(R.id.rl_ems)
	private RelativeLayout rl_ems;
	
	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	
	@ViewInject(R.id.tv_cpname)
	private TextView tv_cpname;
	
	@ViewInject(R.id.tv_posname)
	private TextView tv_posname;
	
	@ViewInject(R.id.tv_emsname)
	private TextView tv_emsname;
	
	@ViewInject(R.id.fl_progress)
	private FrameLayout fl_progress;
	
	/**
	 * Copied from MainActivity.token only in onCreate; the sign-out row checks it to decide
	 * between the logout dialog and a login prompt.
	 */
	private String token;
	
	private BitmapUtils bitmapUtils;
	
	//拍照
	private String imageDir="head.jpg";
	
	/** 从照相获取  */
	public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
	/** 从相册中获取  */
	public static final int SELECT_PIC_BY_PICK_PHOTO = 2;	
	/** 裁剪照片  */
	private static final int CUT_PHOTO = 3;
	public static final String IMAGE_UNSPECIFIED = "image/*";
	private UserDataInfo dataInfo;
	
	private Boolean mflag=true;
	
	/**
	 * Trimmed texts read back from the views in processData, handed to UpdateActivity as extras.
	 */
	private String strName,strCompany,strEms;
	
	/**
	 * One handle shared by every dialog; each showSelectDialog call replaces it, and listeners
	 * dismiss whatever it holds when they fire.
	 */
	AlertDialog dialog = null;
	
	/**
	 * Last position list parsed by processDataPosition; setOcc reads its entries to build the tag
	 * views.
	 */
	private OccupationData occupationData;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg);
		ViewUtils.inject(this);
		
		// The static session token is captured here once; later changes to MainActivity.token are
		// not seen by this field.
		if(MainActivity.token!=null){
			token = MainActivity.token;
			getUserInfoData();
		}
		
		// Runs whether or not a token exists, building the request URL from whatever MainActivity
		// currently holds; with a token this is a second request alongside the one above.
		getUserInfoData();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetches on every return to the screen, so edits made in UpdateActivity show up after
		// it closes.
		if(MainActivity.token!=null){
			getUserInfoData();
		}
		// Analytics page tracking, paired with onPageEnd in onPause.
		MobclickAgent.onPageStart("个人信息页面"); // 统计页面
		MobclickAgent.onResume(this);
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("个人信息页面");
		MobclickAgent.onPause(this);
	}
	
	private void initData(){
		// Wires all clickable views to onClick; the views must already be injected, which onCreate
		// does first.
		iv_back.setOnClickListener(this);
		tv_sign.setOnClickListener(this);
		rl_photo.setOnClickListener(this);
		rl_user.setOnClickListener(this);
		rl_company.setOnClickListener(this);
		rl_position.setOnClickListener(this);
		rl_ems.setOnClickListener(this);
	}
	/**
	 * 设置id的子节点展示
	 * @param twl_content 
	 */
	private void setOcc(TextWallLayout twl_content) {
		
		// Padding of 13dp on every side of the tag wall, converted to pixels.
		int layoutPadding = Utils.dip2px(13, PerMsgActivity.this);
		twl_content.setPadding(layoutPadding, layoutPadding, layoutPadding,
				layoutPadding);

		// One styled TextView per station entry, added in list order; the wall arranges them.
		for (int i = 0; i < occupationData.info.size(); i++) {
			final TextView tv = new TextView(PerMsgActivity.this);
			tv.setText(occupationData.info.get(i).station_name);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			tv.setTextColor(Color.BLACK);
			tv.setGravity(Gravity.CENTER);

			tv.setBackgroundResource(R.drawable.grid_item_bg_normal);

			int padding_lr = Utils.dip2px(7, PerMsgActivity.this);
			int padding_tb = Utils.dip2px(4, PerMsgActivity.this);
			tv.setPadding(padding_lr, padding_tb, padding_lr, padding_tb);
			tv.setClickable(true);
			tv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Takes the trimmed displayed text, not the list entry, as the value to send.
					String positionName = tv.getText().toString().trim();
					accessNetWork(positionName);
					// At this point the shared field holds the position dialog created in
					// showSelectDialog(2), so the dialog closes before the server replies.
					dialog.dismiss();
				}
			});
			twl_content.addView(tv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}
	
	/**
	 * 更改职位
	 * @param positionName 职位名称
	 */
	private void accessNetWork(final String positionName) {
		// POSTs position, uid and token from MainActivity's statics. The label changes only when
		// the reply's flag is "1"; failures and other flags leave the old text.
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("position", positionName);
		params.addBodyParameter("uid", MainActivity.userId);
		params.addBodyParameter("token", MainActivity.token);
		utils.send(HttpMethod.POST, "https://dev01.edu-portal.example/edu/index.php?r=api/auth/index/type/updateuserinfo", params, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					String flag = jsonObject.getString("flag");
					// getString throws when "info" is absent, so a reply without it skips the
					// label update even with flag "1".
					jsonObject.getString("info");
					if(flag.equals("1")){
						tv_posname.setText(positionName);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}
		});
	}

	private void getUserInfoData(){
		HttpUtils utils = new HttpUtils();
		utils.configCurrentHttpCacheExpiry(10);
		utils.send(HttpMethod.GET, "https://dev01.edu-portal.example/edu/index.php?r=api/auth/index/type/getuserinfo/uid/"+MainActivity.userId+"/token/"+MainActivity.token,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// The raw, unnormalised reply is cached; logout writes null under the same
						// key.
						CacheUtils.setCache(PerMsgActivity.this, "userinfo", result);
						processData(result, 1);
						// The progress overlay is hidden only on success; a failed request leaves
						// it visible.
						fl_progress.setVisibility(View.GONE);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}
	
	private void processData(String cache,int flag) {
		bitmapUtils = new BitmapUtils(this);
		// Turns empty-string education and experience values, with or without a space after the
		// colon, into empty JSON arrays before Gson parses them; e.g. "education": "" becomes
		// "education":[].
		String s = cache.replaceAll("\"education\": \"\"", "\"education\":[]");
		String s1 = s.replaceAll("\"education\":\"\"", "\"education\":[]");
		String s2 = s1.replaceAll("\"experience\": \"\"", "\"experience\":[]");
		String s3 = s2.replaceAll("\"experience\":\"\"", "\"experience\":[]");
		
		Gson gson = new Gson();
		// Only flag 1 binds data; any other flag does nothing after normalising.
		switch (flag) {
		case 1:
			mflag = true;
			
			dataInfo = gson.fromJson(s3, UserDataInfo.class);
			// face holds a path appended to the host prefix; an empty or null value shows the bg
			// drawable instead.
			if(!TextUtils.isEmpty(dataInfo.info.face)){
				bitmapUtils.configDefaultCacheExpiry(10); 
				bitmapUtils.display(image_user, "http://dev01.edu-portal.example/edu" + dataInfo.info.face);
			}else{
				image_user.setImageResource(R.drawable.bg);
			}
			
			tv_name.setText(dataInfo.info.nickname);
			tv_cpname.setText(dataInfo.info.company);
			tv_posname.setText(dataInfo.info.position);
			tv_emsname.setText(dataInfo.info.email);
			
			// Read back from the views after trimming, so the values sent to UpdateActivity match
			// what is shown without surrounding whitespace.
			strName = tv_name.getText().toString().trim();
			strCompany = tv_cpname.getText().toString().trim();
			strEms = tv_emsname.getText().toString().trim();
			break;
		}
	}

	private void initPosition(TextWallLayout twl_content) {
		setOcc(twl_content);
	}
	

	public void onClick(View v) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.iv_back:
			// Looks up MainActivity by name in the task manager and refreshes the page at index 3
			// of its pagers before closing; this needs MainActivity to be registered there.
			MainActivity activity = (MainActivity) ActivityTaskManager.getInstance().getActivity("MainActivity");
			ContentFragment contentFragment = activity.getContentFragment();
			PersonalPage page = (PersonalPage) contentFragment.mPagers.get(3);
			page.realTime();
			finish();
			break;
		case R.id.rl_photo:
			showSelectDialog(1);
			break;
		case R.id.rl_user:
			intent.setClass(this, UpdateActivity.class);
			bundle.putString("title", "修改用户名");
			bundle.putString("strName", strName);
			bundle.putInt("tag", 0);
			intent.putExtras(bundle);
			// Request codes 9, 11 and 10 pair with tags 0, 2 and 1. onActivityResult here acts
			// only on codes 1 to 3, so these results go only to the superclass.
			startActivityForResult(intent, 9);
			break;
		case R.id.rl_company:
			intent.setClass(this, UpdateActivity.class);
			bundle.putInt("tag", 2);
			bundle.putString("title", "修改公司名");
			bundle.putString("strCompany", strCompany);
			intent.putExtras(bundle);
			startActivityForResult(intent, 11);
			break;
		case R.id.rl_position:
			showSelectDialog(2);
			break;
		case R.id.rl_ems:
			intent.setClass(this, UpdateActivity.class);
			bundle.putInt("tag", 1);
			bundle.putString("title", "修改邮箱");
			bundle.putString("strEms", strEms);
			intent.putExtras(bundle);
			startActivityForResult(intent, 10);
			break;
		case R.id.tv_sign:
			// Uses the token captured at onCreate; an empty or null one shows a login prompt
			// instead of the logout dialog.
			if(!TextUtils.isEmpty(token)){
				showSelectDialog(0);
			}else{
				Toast.makeText(PerMsgActivity.this, "亲，您还没有登录吆;快去登录吧,有惊喜啊。", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	
	/**
	 * @param flag 选择弹窗
	 */
	private void showSelectDialog(int flag) {
		// Each case inflates its own layout, stores the built dialog in the shared field and shows
		// it; the listeners reach the dialog through that field.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (flag) {
		case 0:
			View view = View.inflate(this, R.layout.activity_dialog, null);
			TextView tv_cancel_btn = (TextView) view.findViewById(R.id.tv_cancel_btn);
			TextView tv_ok_btn = (TextView) view.findViewById(R.id.tv_ok_btn);
			
			tv_cancel_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			tv_ok_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					HttpUtils utils = new HttpUtils();
					// Logout sends token and uid as path segments of a GET.
					utils.send(HttpMethod.GET, "https://dev01.edu-portal.example/edu/index.php?r=api/public/logout/token/"+token+"/uid/"+MainActivity.userId,
       		    		new RequestCallBack<String>() {
   						
   						@Override
   						public void onSuccess(ResponseInfo<String> responseInfo) {
   							String info = null;
   							try {
   								JSONObject jsonObject = new JSONObject(responseInfo.result);
   								jsonObject.getString("flag");
   								info = jsonObject.getString("info");
   							} catch (JSONException e) {
   								e.printStackTrace();
   							}
   							
   							// info stays null if parsing failed before it was read.
   							Toast.makeText(PerMsgActivity.this, info, Toast.LENGTH_SHORT).show();
   							
   							// Session teardown runs only on success: static ids, the cached
   							// profile, stored prefs and the filename.xml prefs file are cleared,
   							// then the personal page rechecks login and this screen finishes. A
   							// failed call leaves the user signed in.
   							MainActivity.userId = null;
           				    MainActivity.token = null;
           				
           					//清除缓存
       	    				CacheUtils.setCache(PerMsgActivity.this, "userinfo", null);
       	    				//清除存储用户信息
       	    				PrefUtils.putString(PerMsgActivity.this, "userId", null);
       	    				PrefUtils.putString(PerMsgActivity.this, "token", null);
       	    				//清除文件
       	    				File prefsFile= new File("/data/data/" + PerMsgActivity.this.getPackageName().toString() + "/shared_prefs", "filename.xml");
       	    				if(prefsFile.exists()){
       	    					prefsFile.delete();
       	    				}
       	    				MainActivity activity = (MainActivity) ActivityTaskManager.getInstance().getActivity("MainActivity");
       						ContentFragment contentFragment = activity.getContentFragment();
       						PersonalPage page = (PersonalPage) contentFragment.mPagers.get(3);
       						page.whetherLogin();
       						 finish();
   						}
   						
   						@Override
   						public void onFailure(HttpException error, String msg) {
   						}
   					});
					// Dismissed as soon as the request is sent, before any reply arrives.
					dialog.dismiss();
				}
			});
			
			dialog = builder.create();
			dialog.setCanceledOnTouchOutside(true);
			// Zero spacing lets the custom layout fill the dialog.
			dialog.setView(view, 0, 0, 0, 0);
			dialog.show();
			break;
		case 1:
			View view2 = View.inflate(this, R.layout.dialog_xml, null);
			TextView tv_photo = (TextView) view2.findViewById(R.id.tv_photo);
			TextView tv_select = (TextView) view2.findViewById(R.id.tv_Selection);
			
			tv_photo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					takePhoto();
					dialog.dismiss();
				}
			});
			
			tv_select.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					photoSelect();
					dialog.dismiss();
				}
			});
			
			dialog = builder.create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.setView(view2, 0, 0, 0, 0);
			dialog.show();
			break;
		case 2:
			View view3 = View.inflate(this, R.layout.position_dialog, null);
			// The dialog is shown at once and empty; tags are added later when the network reply
			// comes back.
			twl_content=(TextWallLayout) view3.findViewById(R.id.twl_content);
			uri = "http://dev01.edu-portal.example/edu/index.php?r=api/public/index/type/getstationtag";
			getDataFromNet(uri, 4,twl_content);
			
			dialog = builder.create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.setView(view3, 0, 0, 0, 0);
			dialog.show();
			
			break;
		}
		
	}
	
	private String uri;
	private TextWallLayout twl_content;
	/**
	 * Skips the request with a toast when WifiUtils reports no connection, leaving the dialog
	 * empty. The uid and token come from stored prefs, not MainActivity's statics.
	 */
	private void getDataFromNet(String uri, final int flag,final  TextWallLayout twl_content) {

		WifiUtils wifiUtils = new WifiUtils(this);
		if (!wifiUtils.isConnected()) {
			Toast.makeText(this, "亲，网络好像有些不给力吆,请稍后再试试", Toast.LENGTH_SHORT).show();
		} else {

			HttpUtils utils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid",
					PrefUtils.getString(this, "userId", null));
			params.addBodyParameter("token",
					PrefUtils.getString(this, "token", null));
			utils.send(HttpMethod.POST, uri, params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							processDataPosition(responseInfo.result, flag,twl_content);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
						}
					});
		}
	}
	
	/**
	 * Only flag 4 is handled; views are added only when the reply's flag is "1" and the list has
	 * at least one entry.
	 */
	private void processDataPosition(String cache, int flag,TextWallLayout twl_content) {
		bitmapUtils = new BitmapUtils(this);
		Gson gson = new Gson();
		switch (flag) {
		case 4:
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(cache);
				String flag1 = jsonObject.getString("flag");
				if ("1".equals(flag1)) {
					occupationData = gson.fromJson(cache, OccupationData.class);
					if (occupationData.info.size() != 0) {
						initPosition(twl_content);
					} 
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	
	//从相册选择
	private void photoSelect(){
		// The chosen image's URI comes back as data and goes straight to cropping.
		Intent intentFromGallery = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intentFromGallery, SELECT_PIC_BY_PICK_PHOTO);
	}
	
	/** 从照相机获取相片 */
	private void takePhoto() {
		// Does nothing, without a message, when external storage is not mounted.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			try{
				imageDir= "head.jpg" ;
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				// The camera writes the full-size photo to head.jpg rather than returning it in
				// the result.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment .getExternalStorageDirectory(), imageDir)));
				startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);
			}catch (Exception e) {
					e.printStackTrace();
			}
	    }
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored. The camera result is read from the file path,
		// the gallery result from the returned URI, and the crop result from its extras.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SELECT_PIC_BY_TACK_PHOTO:
				File picture = new File(Environment
						.getExternalStorageDirectory() + "/" + imageDir);
				beginCrop(Uri.fromFile(picture));
				break;
			case SELECT_PIC_BY_PICK_PHOTO:
				beginCrop(data.getData());
				break;
			case CUT_PHOTO:
				handleCrop(data);
				break;
			}
		}
	}
	
	//裁剪
	public void beginCrop(Uri source) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		// Square crop with a 250x250 output; return-data true puts the bitmap in the "data" extra
		// that handleCrop reads.
		intent.setDataAndType(source, IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CUT_PHOTO);
	}
	
	private void handleCrop(Intent result) {
		Bundle extras = result.getExtras();
		// With no extras nothing is saved or uploaded.
		if (extras != null) {
			final Bitmap photo = extras.getParcelable("data");
			new ByteArrayOutputStream();
			
			FileOutputStream fos = null;
			
			File file = new File(Environment.getExternalStorageDirectory() + "/" + imageDir);
			try {
				// Overwrites head.jpg with the cropped bitmap at JPEG quality 50; on an
				// IOException the trace is printed and the upload still runs with whatever the
				// file holds.
				file.createNewFile();
				fos = new FileOutputStream(file);
				photo.compress(Bitmap.CompressFormat.JPEG, 50, fos);
				fos.flush();
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			HttpUtils utils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", MainActivity.userId);
			params.addBodyParameter("token", MainActivity.token);
			// Passing a File makes this a file-upload body alongside uid and token.
			params.addBodyParameter("file", new File(Environment.getExternalStorageDirectory() + "/" + imageDir));
			utils.send(HttpMethod.POST, "https://dev01.edu-portal.example/edu/index.php?r=api/auth/index/type/uploadface",params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String info = null;
							try {
								JSONObject jsonObject = new JSONObject(responseInfo.result);
								jsonObject.getString("flag");
								info = jsonObject.getString("info");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// On any successful reply the server's info text is toasted and the
							// local bitmap is shown, whatever the flag value.
							Toast.makeText(PerMsgActivity.this, info, Toast.LENGTH_SHORT).show();
							image_user.setImageBitmap(photo);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// Only network failure shows the error toast; the avatar keeps its
							// previous image.
							Toast.makeText(PerMsgActivity.this, "亲，网络好像有些不给力吆,请稍后再试试", Toast.LENGTH_SHORT).show();
						}
					});
		}
	}
}

/*
 * Builds one of three tabs of the current user's own list area, chosen by the constructor's id,
 * each showing a paged list fetched over HTTP for MainActivity.userId in a pull-to-refresh list.
 * Without a token, initView shows a login button and initData only wires it to LoginActivity. With
 * a token, the tab's setup method loads page 0 and installs a refresh listener: pull-down reloads
 * page 0, and pull-up fetches the next page while one remains. The shared fields page, pageCount
 * and isPullUpRefresh tell each response whether to replace the adapter or append to the current
 * list.
 */
package com.valritia.wuliuke.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valritia.wuliuke.MainActivity;
import com.valritia.wuliuke.MyReleaseMessage;
import com.valritia.wuliuke.MyReplayActivity;
import com.valritia.wuliuke.R;
import com.valritia.wuliuke.activity.JianghuReplyActivity;
import com.valritia.wuliuke.activity.LoginActivity;
import com.valritia.wuliuke.adapter.MyListAdapter;
import com.valritia.wuliuke.adapter.MyReceiveAdapter;
import com.valritia.wuliuke.adapter.MyReplayAttAdapter;
import com.valritia.wuliuke.base.BasePage;
import com.valritia.wuliuke.domain.AllMyReplay2;
import com.valritia.wuliuke.domain.MyObtain2;
import com.valritia.wuliuke.domain.ReplayAndFocus;
import com.valritia.wuliuke.global.GlobalConstants;
import com.valritia.wuliuke.ui.PullToRefreshBase;
import com.valritia.wuliuke.ui.PullToRefreshListView;
import com.valritia.wuliuke.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 我的----》1、发表的提问    2、回复与关注
 *            3、收到的
 */
public class MyJiangHuPage extends BasePage {
	/**
	 * Adapters for tabs 0, 1 and 2. Each is rebuilt on a replacing load and reused when a pull-up
	 * page is appended.
	 */
	private MyListAdapter fbAdapter;
	private MyReplayAttAdapter replayAdapter;
	private MyReceiveAdapter recAdapter;
	private Button myLogin;
	private String token;
	private LinearLayout my_page_nodata_LinerLayout;
	private ListView listView;
	private Context context;
	private MyReleaseMessage myReleaseMessage;
	private List<MyReleaseMessage.InfoEntity> myReleaseList;
	private ReplayAndFocus replayAndFocus;
	private List<ReplayAndFocus.InfoEntity> replayAndFocusList;
	private MyObtain2 myObtain;
	private List<MyObtain2.InfoEntity> myObtainList;
	/**
	 * Picks the tab in setDataToListView: 0, 1 or 2. Any other value starts no request and leaves
	 * the list without an adapter.
	 */
	private int id;
	private PullToRefreshListView lv_listView;
	/**
	 * One client shared by the three list requests; getData builds its own.
	 */
	private HttpUtils httpUtils;
	/**
	 * Taken from the "count" field of every parsed list response, even one with flag "0", and used
	 * as the page bound for pull-up.
	 */
	private int pageCount;
	/**
	 * Zero-based index of the page most recently requested on the current tab.
	 */
	private int page;
	private int selectedPage;
	/**
	 * Set while a pull-up's page is pending; a successful flag "1" response appends instead of
	 * replacing, then clears it.
	 */
	private boolean isPullUpRefresh=false;

	/**
	 * context holds the same activity and is used for toasts, intents and one adapter.
	 */
	public MyJiangHuPage(Activity activity,int id) {
		super(activity);
		context = activity;
		this.id=id;
		httpUtils=new HttpUtils();
	}

	@Override
	public View initView() {
		// MainActivity.token is read once, here, and kept in token; initData branches on the same
		// value, so it must run after initView. A login later needs the views to be rebuilt.
		token = MainActivity.token;
		View view = null;
		// Only the views of the inflated layout are looked up, so myLogin stays null in the list
		// layout and the list fields stay null in the login layout; initData's matching branch
		// relies on this.
		if (TextUtils.isEmpty(token)) {
			view = View.inflate(mActivity, R.layout.jianghu_my_gologin, null);
			myLogin = (Button) view.findViewById(R.id.jianghu_my_gologin_Button);
		} else if (!TextUtils.isEmpty(token)) {
			view = View.inflate(mActivity, R.layout.page_jianghu_my_list,null);
			my_page_nodata_LinerLayout = (LinearLayout) view.findViewById(R.id.my_page_nodata_LinerLayout);
			lv_listView = (PullToRefreshListView) view.findViewById(R.id.my_page_listview);
			// The inner ListView gets the adapters and item clicks, while lv_listView drives the
			// refresh gestures and labels.
			listView = lv_listView.getRefreshableView();
			lv_listView.setPullRefreshEnabled(true);// 设置下拉刷新可用
			lv_listView.setPullLoadEnabled(true);// 设置上拉加载可用
		}
		return view;
	}

	@Override
	public void initData() {
		super.initData();
		if (TextUtils.isEmpty(token)) {
			setDataBeforeUserLogin();
		} else if (!TextUtils.isEmpty(token)) {
			setDataToListView();
		}
	}

	/**
	 * The result for request code 4 is delivered to mActivity's onActivityResult, not to this
	 * page.
	 */
	private void setDataBeforeUserLogin() {
		myLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, LoginActivity.class);
				intent.putExtra("ability_value", "4");
				intent.putExtra("onlyLogin", false);
				mActivity.startActivityForResult(intent, 4);
			}
		});
	}

	/**
	 * Each case starts the tab's first load, then logs an analytics event named for that tab.
	 */
	private void setDataToListView() {
		switch (id) {
		case 0:
			setDataToFaBuPager();
			MobclickAgent.onEvent(mActivity, "JH_wode_fabu") ;
			break;
		case 1:
			setDataToReplayPager();
			MobclickAgent.onEvent(mActivity, "JH_wode_huifu_guanzhu") ;
			break;
		case 2:
			setDataToReceive();
			MobclickAgent.onEvent(mActivity, "JH_wode_shoudao") ;
			break;

		}

	}

	/**
	 * Tab 2 only forwards to setDataToObtainPager.
	 */
	private void setDataToReceive() {
		setDataToObtainPager();
	}

	private void setDataToObtainPager() {
		// Pages are zero-based. The first load always replaces the list, because isPullUpRefresh
		// is cleared here, also when the tab comes back after a pull-up whose page never came.
		isPullUpRefresh=false;
		page = 0;
		httpUtilsRequestToReceive(page);
		// Each setup call replaces the listener, so gestures on this view reach only the current
		// tab's request method.
		lv_listView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull-down resets to page 0. isPullUpRefresh is cleared, also after a
						// pull-up whose page never came, so the response replaces the list instead
						// of appending to it.
						isPullUpRefresh=false;
						page = 0;
						httpUtilsRequestToReceive(page);
						// The label records when the pull-down began, not when its response
						// arrived.
						lv_listView.setLastUpdatedLabel(new Utils()
								.getFormatDate());
						lv_listView.onPullUpRefreshComplete();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
								isPullUpRefresh=true;
						// With count 1 or 0, page 0 is already the last, so a pull-up only closes
						// the footer and clears the flag without a request.
						if (page < pageCount - 1) {
							page++;
							httpUtilsRequestToReceive(page);
						} else {
							lv_listView.onPullUpRefreshComplete();
							isPullUpRefresh=false;
						}

					}
				});
	}

	private void httpUtilsRequestToReceive(int mpage) {
		// Path is userId, then "/num/", then the page. For example, userId 42 and page 1 end in
		// "42/num/1".
		String my_obtain_url = GlobalConstants.MY_OBTAIN_URL
				+ MainActivity.userId + "/" + "num/" + mpage;
		httpUtils.send(HttpRequest.HttpMethod.GET, my_obtain_url,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(context, "可能网络不太好，请求数据失败",
								Toast.LENGTH_SHORT).show();
						// Both indicators are closed because the same request serves the first
						// load, pull-down and pull-up.
						lv_listView.onPullDownRefreshComplete();
						lv_listView.onPullUpRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							// A missing "count" or "flag" throws JSONException. Neither branch
							// then runs, the catch only logs, and the indicators are still closed
							// after it.
							pageCount = jsonObject.getInt("count");
							// Flag "0" shows the empty-state layout and leaves the current adapter
							// and rows as they were. Any flag other than "0" or "1" changes only
							// pageCount.
							if ("0".equals(jsonObject.getString("flag"))) {
								my_page_nodata_LinerLayout
										.setVisibility(View.VISIBLE);
							} else if ("1".equals(jsonObject.getString("flag"))) {
								my_page_nodata_LinerLayout
										.setVisibility(View.INVISIBLE);
								myObtain = new Gson().fromJson(
										responseInfo.result, MyObtain2.class);
								// A replacing load makes a fresh adapter and reattaches the click
								// listener to the new list. An appended page is added to the same
								// list object that the adapter and the click listener already
								// hold.
								if (!isPullUpRefresh) {
									myObtainList = myObtain.getInfo();
									recAdapter = new MyReceiveAdapter(
											mActivity, myObtainList);
									setDataToObtainList(myObtainList,
											recAdapter);
								} else {
									myObtainList.addAll(myObtain.getInfo());
									recAdapter.setObtainListData(myObtainList);
									recAdapter.notifyDataSetChanged();
									isPullUpRefresh = false;
								}

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						lv_listView.onPullDownRefreshComplete();
						lv_listView.onPullUpRefreshComplete();

					}
				});
	}
/*
 * 我的  -》 回复与关注---》这边设置监听
 */
	private void setDataToReplayPager() {
		isPullUpRefresh=false;
		page = 0;
		httpUtilsRequestToReplyFocus(page);
		lv_listView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						isPullUpRefresh=false;
						page = 0;
						httpUtilsRequestToReplyFocus(page);
						lv_listView.setLastUpdatedLabel(new Utils()
								.getFormatDate());
						lv_listView.onPullUpRefreshComplete();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						isPullUpRefresh=true;
						if (page < pageCount - 1) {
							page++;
							httpUtilsRequestToReplyFocus(page);
						} else {
							lv_listView.onPullUpRefreshComplete();
							isPullUpRefresh=false;
						}

					}
				});
	}

	private void httpUtilsRequestToReplyFocus(int mpage) {
		// Same path shape as tab 2: userId, "/num/", then the page.
		String my_replayFocus_url = GlobalConstants.REPLAY_FOCUS_URL
				+ MainActivity.userId + "/" + "num/" + mpage;
		httpUtils.send(HttpRequest.HttpMethod.GET, my_replayFocus_url,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(context, "可能网络不太好，请求数据失败",
								Toast.LENGTH_SHORT).show();
						lv_listView.onPullDownRefreshComplete();
						lv_listView.onPullUpRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							pageCount = jsonObject.getInt("count");
							if ("0".equals(jsonObject.getString("flag"))) {
								my_page_nodata_LinerLayout
										.setVisibility(View.VISIBLE);
							} else if ("1".equals(jsonObject.getString("flag"))) {
								my_page_nodata_LinerLayout
										.setVisibility(View.INVISIBLE);
								replayAndFocus = new Gson().fromJson(
										responseInfo.result,
										ReplayAndFocus.class);
								// The branch mirrors tab 2. Here the pull-up indicator is also
								// closed inside the append branch, before the adapter is notified.
								if (!isPullUpRefresh) {
									replayAndFocusList = replayAndFocus
											.getInfo();
									replayAdapter = new MyReplayAttAdapter(
											mActivity, replayAndFocusList);
									setDataToReplayAndFocusList(
											replayAndFocusList,replayAdapter);
								} else {
									replayAndFocusList.addAll(replayAndFocus
											.getInfo());
									replayAdapter
											.setReplyFocusListData(replayAndFocusList);
									lv_listView.onPullUpRefreshComplete();
									replayAdapter.notifyDataSetChanged();
									isPullUpRefresh = false;
								}

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						lv_listView.onPullDownRefreshComplete();
						lv_listView.onPullUpRefreshComplete();

					}
				});
	}

	/**
	 * A row click does not open a screen directly. It first posts uid and token to
	 * REQUEST_QUESTION_URL plus the row's id, and getData opens the screen when the answer
	 * arrives.
	 */
	private void setDataToObtainList(final List<MyObtain2.InfoEntity> myObtainList,
			MyReceiveAdapter recAdapter) {
		listView.setAdapter(recAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					// The list is the one captured when the adapter was attached, which is the
					// same object that later pull-ups append to.
					String qid=myObtainList.get(position).getId();
					getData(GlobalConstants.REQUEST_QUESTION_URL+qid);
					
			}
		});

	}

	/**
	 * Uses its own HttpUtils with a POST body. On success the whole response is parsed with Gson,
	 * and its info field is handed to JianghuReplyActivity as the extra "JiangHuAllList".
	 */
	private void getData(final String url) {
		HttpUtils utils=new HttpUtils();
		RequestParams params=new RequestParams();
		params.addBodyParameter("uid", MainActivity.userId);
		params.addBodyParameter("token", MainActivity.token);
		utils.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (responseInfo!=null) {
					AllMyReplay2 jianghuAllData = new Gson().fromJson(responseInfo.result,AllMyReplay2.class);
						Intent intent=new Intent(context,JianghuReplyActivity.class);
						intent.putExtra("JiangHuAllList", jianghuAllData.info);
						context.startActivity(intent);
				}
				
			}
		});
	}

	/**
	 * Tab 1 rows open MyReplayActivity at once, passing the row's qid and title as the extras
	 * REQUESTID and TITLE.
	 */
	private void setDataToReplayAndFocusList(final List<ReplayAndFocus.InfoEntity> replayAndFocusList,
			MyReplayAttAdapter replayAdapter) {
		listView.setAdapter(replayAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String qid = replayAndFocusList.get(position).getQid();// 得到提问Id
				String title=replayAndFocusList.get(position).getTitle();
				Intent intent = new Intent(context, MyReplayActivity.class);
				intent.putExtra("REQUESTID", qid);// 传递提问ID
				intent.putExtra("TITLE", title);
				context.startActivity(intent);
			}
		});

	}

	/**
	 * Tab 0 follows the same load and refresh pattern against JIANGHU_MY_BUFA_URL.
	 */
	private void setDataToFaBuPager() {
		isPullUpRefresh=false;
		page = 0;
		httpUtilsRequestToFaBu(page);
		lv_listView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						isPullUpRefresh=false;
						page = 0;
						httpUtilsRequestToFaBu(page);
						lv_listView.setLastUpdatedLabel(new Utils()
								.getFormatDate());
						lv_listView.onPullUpRefreshComplete();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						isPullUpRefresh=true;
						// As on the other two tabs, with count 3 only pages 1 and 2 are requested
						// on pull-up.
						if (page < pageCount - 1) {
							page++;
							httpUtilsRequestToFaBu(page);
						} else {
							lv_listView.onPullUpRefreshComplete();
							isPullUpRefresh=false;
						}
					}

				});

	}

	private void httpUtilsRequestToFaBu(int mpage) {
		// Unlike the other two lists, this path also carries the token: base, "/uid/", userId,
		// "/token/", token, "/num/", page.
		String my_fabu_url = GlobalConstants.JIANGHU_MY_BUFA_URL + "/" + "uid"
				+ "/" + MainActivity.userId + "/" + "token" + "/"
				+ MainActivity.token + "/" + "num/" + mpage;
		httpUtils.send(HttpRequest.HttpMethod.GET, my_fabu_url,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(context, "可能网络不太好，请求数据失败",
								Toast.LENGTH_SHORT).show();
						lv_listView.onPullDownRefreshComplete();
						lv_listView.onPullUpRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> respondInfo) {
						try {
							JSONObject jsonObject = new JSONObject(respondInfo.result);
							// The parsing and flag handling match the other tabs, and only the
							// list type differs.
							pageCount = jsonObject.getInt("count");
							if ("0".equals(jsonObject.getString("flag"))) {
								my_page_nodata_LinerLayout
										.setVisibility(View.VISIBLE);
							} else if ("1".equals(jsonObject.getString("flag"))) {
								my_page_nodata_LinerLayout
										.setVisibility(View.INVISIBLE);
								myReleaseMessage = new Gson().fromJson(
										respondInfo.result,
										MyReleaseMessage.class);
								// A replacing load also resets the rows the click listener reads,
								// because setDataToFabuListViewAdapter captures the new list.
								if (!isPullUpRefresh) {
									myReleaseList = myReleaseMessage.getInfo();
									fbAdapter = new MyListAdapter(context,
											myReleaseList);
									setDataToFabuListViewAdapter(myReleaseList,
											fbAdapter);
								} else {
									myReleaseList.addAll(myReleaseMessage
											.getInfo());
									fbAdapter.setListData(myReleaseList);
									fbAdapter.notifyDataSetChanged();
									isPullUpRefresh = false;
								}

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						lv_listView.onPullDownRefreshComplete();
						lv_listView.onPullUpRefreshComplete();
					}

				});
	}

	/**
	 * Uses the same extras as tab 1 rows, so MyReplayActivity serves both. Here the question id
	 * comes from getId, while tab 1 uses getQid.
	 */
	private void setDataToFabuListViewAdapter(
			final List<MyReleaseMessage.InfoEntity> myReleaseList, MyListAdapter fbAdapter) {
		listView.setAdapter(fbAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String questionID = myReleaseList.get(position).getId();// 得到提问Id
				String title=myReleaseList.get(position).getTitle();
				Intent intent = new Intent(mActivity, MyReplayActivity.class);
				intent.putExtra("REQUESTID", questionID);// 传递提问ID
				intent.putExtra("TITLE", title);
				context.startActivity(intent);
			}
		});

	}

}

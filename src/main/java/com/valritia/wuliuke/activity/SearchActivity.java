/*
 * Runs a course search screen: on creation it fetches hot-word tags into a grid and wires up the
 * search box, tag grid, history list and pull-up result list. Each search path (tag tap, keyboard
 * action, history tap, typing) sets search and resets pageNum to 0 before calling
 * getSearchResultData. Responses go through processSearchData, which replaces mList on page 0 and
 * appends on later pages, then hands the list to setSearchAdapter. Search history lives in a
 * SQLite table named history, read newest first by _id and written by insertHistory. ll_Couser and
 * ll_listview are shown as alternatives: the first holds the tags and history, the second the
 * results.
 */
package com.valritia.wuliuke.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valritia.wuliuke.R;
import com.valritia.wuliuke.adapter.GvAdapter;
import com.valritia.wuliuke.adapter.SearchAdapter;
import com.valritia.wuliuke.adapter.SearchHistoryAdapter;
import com.valritia.wuliuke.base.BaseActivity;
import com.valritia.wuliuke.domain.CatalogueData;
import com.valritia.wuliuke.domain.HistoryShowBean;
import com.valritia.wuliuke.domain.SerachData;
import com.valritia.wuliuke.sqliteOpenHelper.HistoryHelper;
import com.valritia.wuliuke.ui.PullToRefreshBase;
import com.valritia.wuliuke.ui.PullToRefreshListView;
import com.valritia.wuliuke.utils.CommonUtil;
import com.valritia.wuliuke.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索界面
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
	@ViewInject(R.id.et_search) private EditText et_search;
	@ViewInject(R.id.gv_tag) private GridView gv_tag;
	@ViewInject(R.id.progressBar) private ProgressBar progressBar;
	@ViewInject(R.id.iv_back) private ImageView iv_back;
	@ViewInject(R.id.ll_Couser) private LinearLayout ll_Couser;
	@ViewInject(R.id.ll_listview) private LinearLayout ll_listview;
	@ViewInject(R.id.ll_delete) private LinearLayout ll_delete;
	@ViewInject(R.id.tv_history) private TextView tv_history;
	
	@ViewInject(R.id.lv_search) private PullToRefreshListView lv_search;
	private ListView lv_content;

	/**
	 * Request kinds passed to processSearchData to choose which model the JSON is parsed into.
	 */
	private final int SEARCH_HOT_WORD=0x0;
	private final int SEARCH_RESULT=0x1;
	private HttpUtils httpUtils;
	private GvAdapter gvAdapter;
	private SerachData serachData;
	private CatalogueData courseData;
	private String content;
	private String info;
	/**
	 * Set to 1 by listViewJump before it sets the box text, so the text watcher takes its
	 * searching branch for that one change and then resets it to 0.
	 */
	private int historyFlag=0;
	private JSONObject jsonObject;
	/**
	 * Zero-based page index sent as num; 0 means a fresh search whose results replace mList.
	 */
	private int pageNum=0;
	private String search;
	private SearchAdapter lvAdapter;
	/**
	 * Results currently shown; the result list's click handler indexes it by row position.
	 */
	private ArrayList<CatalogueData.Catalogue> mList;
	/**
	 * Starts true and is set false only in the watcher's searching branch, which is reached only
	 * while tag is false or historyFlag is 1; once false, each non-empty edit runs a search until
	 * the box is emptied, which sets it back to true.
	 */
	private boolean tag=true;
	/**
	 * Tracks whether the box holds text; the back button and back key clear the search when true
	 * and finish the activity when false.
	 */
	private boolean isSearch=true;
	
	private ListView lv_search_history;
	private List<HistoryShowBean> his_data;//这是listview展示的数据的集合
	HistoryHelper helper;
	private SearchHistoryAdapter searchAdapter;
	private String flString;
	
	static List<String> list=new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_course);
		ViewUtils.inject(this);
		
		// The hot-word callback touches gv_tag and progressBar, so it relies on ViewUtils.inject
		// having run first.
		getSearchHotWordData();
		initData();
	}


	/**
	 * 获取热门搜索热词的标签数据
	 */
	private void getSearchHotWordData() {
		// Created lazily and shared with getSearchResultData, so both requests use one HttpUtils
		// instance.
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}
		httpUtils.send(HttpRequest.HttpMethod.GET,
				"http://dev01.edu-app.example/edu/index.php?r=api/public/index/type/gethotkey/", new RequestCallBack<String>() {

					// On failure nothing changes, so the progress bar stays visible and the grid
					// stays empty.
					@Override
					public void onFailure(HttpException arg0, String arg1) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						processSearchData(arg0.result, SEARCH_HOT_WORD);
					}
				});
	}

	/**
	 * 解析热门搜索数据或搜索结果数据
	 * 
	 * @param result 服务器返回的JSON
	 * @param dataType 数据类型
	 */
	private void processSearchData(String result, int dataType) {
		try {
			JSONObject object = new JSONObject(result);
			String flag = object.getString("flag");
			// Only a flag of "1" is parsed further; any other flag, or a missing one that makes
			// getString throw JSONException, leaves the screen as it was.
			if("1".equals(flag)){
				Gson gson = new Gson();
				switch (dataType) {
				case SEARCH_HOT_WORD:
					serachData = gson.fromJson(result, SerachData.class);
					gvAdapter = new GvAdapter(this, serachData);
					gv_tag.setAdapter(gvAdapter);
					progressBar.setVisibility(View.GONE);
					break;
				case SEARCH_RESULT:
					courseData = gson.fromJson(result, CatalogueData.class);
						// Page 0 takes the parsed list as the new mList; later pages append, e.g.
						// after pages 0 and 1 with 10 items each mList holds 20 in request order.
						if (pageNum == 0) {
							mList = courseData.info;
						} else {
							mList.addAll(courseData.info);
						}
						setSearchAdapter(mList);
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	
	
	@Override
	public void onResume() {
		super.onResume();
		// History is reloaded on every resume so keywords saved during this visit appear; on first
		// start this follows the load already done in initData.
		showHistoryListview();
		MobclickAgent.onPageStart("搜索页面"); // 统计页面
	    MobclickAgent.onResume(this);          // 统计时长
	}
	
	
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("搜索页面");
	    MobclickAgent.onPause(this);
	}
	
	
	private void showHistoryListview() {
		his_data=queryHistoryData();//这是listview展示的数据的集合
		searchAdapter=new SearchHistoryAdapter(his_data, this);
		lv_search_history.setAdapter(searchAdapter);
	}

	
	/**
	 * 初始化数据
	 */
	private void initData() {
		//获取搜索结果的ListView控件
		lv_content = lv_search.getRefreshableView();
		lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			//listView条目的点击监听事件
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent=new Intent();
				intent.setClass(getApplicationContext(), CurriculumActivity.class);
				// The row position indexes mList directly, so mList must be the list the adapter
				// is showing.
				intent.putExtra("catalogueId", mList.get(position).id);
				startActivity(intent);
			}
		});
		
		//搜索框的点击监听事件
		et_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Moves the cursor to the end of the text on each tap.
				et_search.setSelection(et_search.getText().length());
			}
		});
		
		// Only pull-up paging is active; the pull-down handler just completes and stamps the
		// label.
		lv_search.setPullRefreshEnabled(false);
		lv_search.setPullLoadEnabled(true);
		lv_search.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				lv_search.onPullDownRefreshComplete();
				lv_search.setLastUpdatedLabel(CommonUtil.getStringDate());
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!Utils.isConnected(SearchActivity.this)) {
					Toast.makeText(SearchActivity.this, "亲，网络好像有些不给力吆,请稍后再试试", Toast.LENGTH_SHORT).show();
					lv_search.onPullUpRefreshComplete();
				}else{
					// pageNum is raised before the check: with courseData.count of 3, pages 0 to 2
					// load and the pull that makes pageNum 3 shows the no-more-data toast.
					pageNum++;
					if (courseData == null
							|| pageNum >= courseData.count) {
						Toast.makeText(SearchActivity.this, "没有数据了...", Toast.LENGTH_SHORT)
								.show();
						lv_search.onPullUpRefreshComplete();
					} else {
						getSearchResultData(search, pageNum + "");
					}
				}
			}
		});
		// Looked up by id rather than injected, and must be assigned before showHistoryListview
		// below sets its adapter.
		lv_search_history = (ListView) findViewById(R.id.search_history_lv);
		//返回/清空搜索的监听事件
		iv_back.setOnClickListener(this);
		//搜索记录删除
		ll_delete.setOnClickListener(this);
		
		// A transparent selector removes the default press highlight on tags.
		gv_tag.setSelector(new ColorDrawable(Color.TRANSPARENT));

		showHistoryListview();
		lv_search_history.setOnItemClickListener(this);
		
		gv_tag.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// serachData is set only when the hot-word request succeeds, which is also when
				// the grid gets its items.
				content = serachData.info.get(position).title;
				// setText runs the text watcher first; the visibility lines that follow are what
				// leave the results panel showing when the watcher chose the tag panel.
				et_search.setText(content);
				ll_Couser.setVisibility(View.GONE);
				ll_listview.setVisibility(View.VISIBLE);
				et_search.setSelection(content.length());				
				insertHistory(content);//加入历史
				search = content;
				pageNum = 0;
				getSearchResultData(content, pageNum + "");
			}
		});

		 et_search.addTextChangedListener(new TextWatcher() {     
	         @Override     
	         public void onTextChanged(CharSequence s, int start, int before,     
	                 int count) {  
	        	 // Keeps isSearch in step with whether the box is empty, for the back handlers.
	        	 if (s.length() > 0) {
					isSearch=true;
	        	 }else{
	        		 isSearch=false;
	        	 }
	             // While tag is true and no history jump is pending, any edit, empty or not, shows
	             // the tag panel and runs no search.
	             if (tag && historyFlag == 0) {  
	                 if (TextUtils.isEmpty(s)) {     
	                     ll_Couser.setVisibility(View.VISIBLE);     
	                     ll_listview.setVisibility(View.GONE);     
	                     tag = true;     
	                 } else {     
	                 	ll_Couser.setVisibility(View.VISIBLE);     
	                     ll_listview.setVisibility(View.GONE);     
	                 	tag = true;
	                 }     
	             } else {     
	                 // Otherwise empty text returns to the tag panel and re-arms tag, while
	                 // non-empty text searches page 0 for the whole current text.
	                 if (TextUtils.isEmpty(s)) {     
	                 	ll_Couser.setVisibility(View.VISIBLE);     
	                    ll_listview.setVisibility(View.GONE);     
	                    tag = true;     
	                 } else {     
	                    ll_listview.setVisibility(View.VISIBLE);     
	                    ll_Couser.setVisibility(View.GONE);     
	                    search = s.toString();
	                    pageNum = 0;
	                    getSearchResultData(s.toString(), pageNum + "");  
	                    tag = false;     
	                 }     
	             }     
	             // The history flag is consumed by a single text change.
	             if (historyFlag == 1) {     
	                 historyFlag = 0;     
	             } 
	         }       
	         @Override     
	         public void beforeTextChanged(CharSequence s, int start, int count,     
	                 int after) { }
	         @Override     
	         public void afterTextChanged(Editable s) {}  
	                 });
		
		 et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {     
	            @Override     
	            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {     
	                // Whitespace-only input counts as empty; in both cases the keyboard is closed
	                // and true is returned, so the action is consumed.
	                if (et_search.getText().toString().trim().equals("")) {  
	                	Toast.makeText(SearchActivity.this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
	                } else {     
	                    // The trimmed text is both the query and the stored history keyword.
	                    search = et_search.getText().toString().trim();     
	                    insertHistory(search);//加入历史
	                    ll_Couser.setVisibility(View.GONE);     
	                    ll_listview.setVisibility(View.VISIBLE);     
	                    pageNum = 0;     
	                    getSearchResultData(search, pageNum + "");     
	                }
	                Utils.closeKeyboard(SearchActivity.this);
	                return true;  
	            }     
	        });     
	 }

	/**
	 * 获取搜索结果的课程列表
	 * 
	 * @param keyword
	 *            关键字
	 * @param num
	 *            第几页
	 */
	protected void getSearchResultData(String keyword, String num) {
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}
		RequestParams params = new RequestParams();
		// The keyword and page are sent as POST body fields named keyword and num.
		params.addBodyParameter("keyword", keyword);
		params.addBodyParameter("num", num);
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://dev01.edu-app.example/edu/index.php?r=api/public/index/type/returnsearch/", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(SearchActivity.this, "亲，网络好像有些不给力吆,请稍后再试试", Toast.LENGTH_SHORT).show();
						// the page did not come: the next pull-up asks for it again
						if (pageNum > 0) {
							pageNum--;
						}
						// The pull-up indicator is ended even when the request came from a fresh
						// search rather than a pull.
						lv_search.onPullUpRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						processSearchData(arg0.result, SEARCH_RESULT);
						// Runs after processSearchData, which catches JSONException, so the
						// indicator ends even when the response is rejected or cannot be parsed.
						lv_search.onPullUpRefreshComplete();
					}
				});

	}
	
	
	/**
	 * The parameter shadows the field; the adapter is built once from the first list passed, and
	 * later calls go through notifyData.
	 */
	public void setSearchAdapter(ArrayList<CatalogueData.Catalogue> mList){
		if (lvAdapter == null) {
			lvAdapter = new SearchAdapter(this, mList);
			lv_content.setAdapter(lvAdapter);
		} else {
			lvAdapter.notifyData(mList);
		}
	}
	
	/**
	 * 查询数据
	 */
	private List<HistoryShowBean> queryHistoryData() {
		// 建立数据库对象
		helper=new HistoryHelper(getApplicationContext());
		// Builds one row per stored keyword, newest first, each with the same search icon.
		List<HistoryShowBean> his_list=new ArrayList<HistoryShowBean>();
		SQLiteDatabase db = helper.getReadableDatabase();
		// 查询数据库内所有数据
		Cursor his_c=db.rawQuery("select * from history order by _id desc", null);

		// 创建循环
		his_c.moveToFirst();
		while (!his_c.isAfterLast()) {
			his_c.getInt(his_c.getColumnIndex("_id"));
			String h_name=his_c.getString(his_c.getColumnIndex("h_name"));

			HistoryShowBean his_bean=new HistoryShowBean();
			
			his_bean.setKeyword(h_name);
			his_bean.setImage(getResources().getDrawable(R.drawable.lvsearch));

			his_list.add(his_bean);
			// 移动到下一条数据
			his_c.moveToNext();
		}
		// Empty history hides the delete control and the history heading.
		if(his_list.size()==0){
			ll_delete.setVisibility(View.GONE);
			tv_history.setVisibility(View.GONE);
		}else{
			ll_delete.setVisibility(View.VISIBLE);
			tv_history.setVisibility(View.VISIBLE);
		}
		// 释放db
		db.close();
		return his_list;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// With text present it clears the box, which runs the watcher and shows the tag panel,
			// then empties the results and reloads history; with no text it closes the screen.
			if (isSearch) {
				et_search.setText("");
				mList=new ArrayList<CatalogueData.Catalogue>();
				setSearchAdapter(mList);
				showHistoryListview();
			}else{
				finish();
			}
			break;
		case R.id.ll_delete:
			deleteHistory();
			break;
		}
	}
	
	
	/**
	 * Message 1 re-queries history and refreshes the existing history adapter on the thread that
	 * built this handler.
	 */
	Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				searchAdapter.refresh(queryHistoryData());
				break;
			default:
				break;
			}
			
		}
		
	};
	
	/**
	 * 删除历史记录操作
	 */
	private void deleteHistory() {
		helper=new HistoryHelper(getApplicationContext());
		//新建删除数据库对象
		SQLiteDatabase db=helper.getWritableDatabase();
		// Every row is removed before the message is posted, so the refresh reads an empty table.
		db.execSQL("delete from history");
		// The background thread only posts the message; the list refresh itself runs in
		// handleMessage.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// 通知主线程更新UI
				Message msg=new Message();
				msg.what=1;
				handler.sendMessage(msg);
			}
		}).start();
		//释放
		db.close();
		
	}

	//用于吧数据插入数据库的方法
		private void insertHistory(String search) {
			helper=new HistoryHelper(getApplicationContext());
			SQLiteDatabase db=helper.getWritableDatabase();
			
			//查询数据库的所有历史记录
			List<String> list=queryHistorySql();
					boolean tag=false;//表示这个节点字段没有相同的数据
			// Only the four newest keywords are checked for a duplicate: with five stored and the
			// keyword only as the fifth-newest, it is inserted again.
			if(list.size()>3){
				for (int i = 0; i <4; i++) {
					if(list.get(i).equals(search)){
						tag=true;
					}
				}
			}else{
				for (int i = 0; i <list.size(); i++) {
					if(list.get(i).equals(search)){
						tag=true;
					}
				}	
			}
			
					//执行插入操作
			if(tag==false){		
				// Two values fill the row in column order: null first, then the keyword.
				db.execSQL("insert into history values(?,?)", new Object[]{null,search});
			}
			//释放
			db.close();	
		}

		//查询数据库的所有历史记录
		private List<String> queryHistorySql() {
			// Returns only the keyword strings, newest first, for the duplicate check in
			// insertHistory.
			helper=new HistoryHelper(getApplicationContext());
			List<String> list = new ArrayList<String>();
			// 获取到一个SQLiteDatabase对象
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor=db.rawQuery("select * from history order by _id desc", null);

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// 获取到对应数据
				String name = cursor.getString(cursor.getColumnIndex("h_name"));
				list.add(name);
				// 移动到下一条数据
				cursor.moveToNext();
			}
			//释放
			db.close();
			return list;
		}

		
		

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
			// Dispatches on the parent's id; only the history list registers this activity as its
			// item listener.
			switch (parent.getId()) {
			case R.id.search_history_lv:
				// The keyword is read from the tapped row's text view and trimmed.
				TextView tv_c = (TextView) view.findViewById(R.id.tv_content);
				String keyword = tv_c.getText().toString().trim();
				listViewJump(keyword);
				break;
			}
		}
		
		private void listViewJump(String str){
			ll_Couser.setVisibility(View.GONE);
			ll_listview.setVisibility(View.VISIBLE);
			// Set before setText so the text watcher runs a search instead of showing the tag
			// panel; history taps are not stored again.
			historyFlag=1;
			search = str;
			pageNum = 0;
			et_search.setText(str);
			et_search.setSelection(str.length());
			getSearchResultData(str, pageNum + "");
		}
		
		
		@Override   
	    public boolean onKeyDown(int keyCode, KeyEvent event)   
	    {   
	        // The back key mirrors the back button and returns false without calling
	        // super.onKeyDown; other keys go to the default handling.
	        if (keyCode == KeyEvent.KEYCODE_BACK)   
	        {    
	        	if (isSearch) {
					et_search.setText("");
					mList=new ArrayList<CatalogueData.Catalogue>();
					setSearchAdapter(mList);
					showHistoryListview();
				}else{
					finish();
				}
	            return false;   
	        }   
	            return super.onKeyDown(keyCode, event);   
	    } 
		
		
	
}

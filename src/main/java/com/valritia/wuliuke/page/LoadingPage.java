/*
 * Shows the unfinished downloads as a list and lets the user pause or resume one file or all of
 * them, or pick files and delete them. initData reads each url's segment records through Dao, sums
 * them into one FileState per url, and initUi attaches the adapter and click listener. An
 * "updateUI" broadcast updates the completed size of the matching FileState and redraws the
 * visible rows through upDataView. When isShow is true, rows show checkboxes, and deleteMap
 * collects the checked row positions for deleteSelected. The constructor creates dao before any
 * data load and registers the receiver; deleteSelected unregisters it, and notifyAdapter registers
 * it again.
 */
package com.valritia.wuliuke.page;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valritia.wuliuke.R;
import com.valritia.wuliuke.base.BasePage;
import com.valritia.wuliuke.load.Dao;
import com.valritia.wuliuke.load.DownloadInfo;
import com.valritia.wuliuke.load.DownloadService;
import com.valritia.wuliuke.load.Downloader;
import com.valritia.wuliuke.load.FileState;
import com.valritia.wuliuke.load.ListState;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 正在下载
 */
public class LoadingPage extends BasePage {
	// 定义需要的变量//待删除的文件信息
	// 查找正在下载的所有文件列表
	public ArrayList<FileState> fileList;
	/**
	 * Holds the segment records of one url at a time; each pass of initData's loop overwrites it,
	 * so afterwards it keeps only the last url's segments.
	 */
	private List<DownloadInfo> infos;
	// 待删除的存放数组
	public Map<Integer, Integer> deleteMap = null;
	// 定义全局的适配器对象
	private CurrentDownAdapter adapter;
	// 定义数据库的全局变量
	private Dao dao = null;
	// 定义全局的选择器
	private int flag = 0;
	/**
	 * Null means no receiver is registered, so registerReceiver and unregisterReceiver each act
	 * only once per registration.
	 */
	private UpdateReceiver myReceiver;
	// 控制编辑视图显示
	private boolean isShow = false;
	// 题目名称
	private Map<String, String> map;
	// 定义控件
	@ViewInject(R.id.lv_center)
	// UI容器控件
	private ListView lv_center;

	@Override
	public View initView() {

		// lv_center is filled in only by the inject call below, so initData, which uses the list
		// view, must run after initView.
		View v = View.inflate(mActivity, R.layout.list_divider, null);
		// 注解整个类
		ViewUtils.inject(this, v);
		return v;
	}

	// 初始化数据啊，必须要等到数据回来之后才能进行初始化数据
	@Override
	public void initData() {
		// The empty map is replaced at once by dao's map, which getView reads by url to get the
		// row's title.
		map = new HashMap<String, String>();
		map = dao.getVideoName();
		fileList = new ArrayList<FileState>();
		// 实例化数组
		deleteMap = new TreeMap<Integer, Integer>();
		// 获得文件路径信息列表
		List<String> urls = dao.url();
		for (String url : urls) {
			// 获得当前的文件的下载的信息
			infos = dao.getInfos(url);
			// Each segment spans startPos to endPos inclusive, hence the +1; segments 0–499 and
			// 500–999 give a size of 1000.
			int size = 0;
			int compeleteSize = 0;
			for (DownloadInfo info : infos) {
				compeleteSize += info.getCompeleteSize();
				size += info.getEndPos() - info.getStartPos() + 1;
			}
			// 获得文件名称
			String fileName = url.substring(url.lastIndexOf('/') + 1);
			// 把对应的值给列表
			FileState fileStates = new FileState(fileName, url, compeleteSize,
					size);
			// 文件列表加入到文件列表中
			fileList.add(fileStates);
		}
		// 初始化视图
		initUi();
	}

	/**
	 * 创建一个内部类对象 自定义一个adapter适配器
	 */
	class CurrentDownAdapter extends BaseAdapter {
		// 创建一个视图的静态类型的对象
		private ViewHolder	holder;

		@Override
		public int getCount() {
			// Reads the adapter's own fileList field, which shadows the page's field and is filled
			// by setList in initUi.
			return fileList.size();
		}

		@Override
		public Object getItem(int position) {
			return fileList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * setList stores the same list object the page holds, so removals made in deleteSelected
		 * show up here as well.
		 */
		private ArrayList<FileState> fileList = null;
		private Context context;
		public String filesize;
		/**
		 * Set to the position most recently drawn by getView.
		 */
		public int file_position;

		public CurrentDownAdapter(Context context) {
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			file_position = position;
			// 每次都是新建的问题 应该是共享的
			View v = View.inflate(context, R.layout.list_download_loading_item,
					null);
			// A new view and holder are made for every row. The shared holder field then points at
			// the most recent row until notifyIcon reassigns its fields.
			holder = new ViewHolder();
			// 获取文件名称，这样有利于显示文件名称
			holder.filename = (TextView) v.findViewById(R.id.local_filename);
			holder.progressBar = (ProgressBar) v
					.findViewById(R.id.down_progressBar);
			holder.filesize = (TextView) v.findViewById(R.id.fileSize);
			holder.iv_loading = (ImageView) v.findViewById(R.id.iv_loading);
			holder.tv_shoutext = (TextView) v
					.findViewById(R.id.tv_shoutext);
			// 定义选择框控件
			holder.cb_select = (CheckBox) v.findViewById(R.id.cb_select);
			if (isShow) {
				holder.cb_select.setVisibility(View.VISIBLE);
			} else {
				holder.cb_select.setVisibility(View.GONE);
			}
			v.setTag(holder);
			// A row is checked if its position is a key in deleteMap, so the pick survives when
			// the row view is made again.
			holder.cb_select.setChecked(deleteMap.containsKey(position));
			FileState fileState = fileList.get(position);
			String url = fileState.getFileName();
			int complete_Size = fileState.getCompleteSize();
			int file_Size = fileState.getFileSize();
			// 获得当前进度回来的百分比
			float num = (float) complete_Size / file_Size;
			int result = (int) (num * 100);

			// 直接更换数据
			holder.filename.setText(map.get(fileState.getUrl()));
			holder.progressBar.setProgress(result);
			// 换算字节数量
			// 题目文件大小
			double filesize = (file_Size / (1024 * 1024D));

			// The downloaded byte count is rebuilt from the float fraction, so it can differ
			// slightly from complete_Size.
			double size1 = (double) file_Size * num;
			// 已下载大小换算成MB
			size1 = size1 / (1024 * 1024D);
			String file1 = String.valueOf(filesize);
			// Cuts at two places past the dot without rounding, so "1.23456" becomes "1.23"; a
			// shorter text such as "2.5" stays whole through Math.min.
			String filemb = file1.substring(0, Math.min(file1.length(), file1.indexOf(".") + 3));
			String file2 = String.valueOf(size1);
			String filembs = "0";
			// Texts of three characters or fewer, such as "0.0", are shown as "0".
			if (file2.length() > 3) {
				// 截取到小数点后两位
				filembs = file2.substring(0, Math.min(file2.length(), file2.indexOf(".") + 3));
			}
			holder.filesize.setText(filembs + "MB" + "/" + filemb + "MB");

			// 获取文件的状态
			String file_Name = fileList.get(position).getFileName();
			// 文件的路径
			String url_path = "http://dev01.wuliuke.com.cn//edu/uploads/uploadFile/Lesson/mediaId/"
					+ file_Name;
			// The downloader is looked up by the full url, built from a fixed prefix plus the file
			// name; if the service holds none for it, the row shows as paused.
			Downloader download = DownloadService.downloaders.get(url_path);
			if (download != null) {
				// The state map is keyed by file name, not by url.
				int state = ListState.state.get(file_Name);
				if (state == ListState.DOWNLOADING) {
					holder.iv_loading
							.setBackgroundResource(R.drawable.load);
					holder.tv_shoutext.setText("下载中");
				} else if (state == ListState.PAUSE) {
					holder.iv_loading
							.setBackgroundResource(R.drawable.download_pause);
					holder.tv_shoutext.setText("已暂停");
				}
			} else {
				holder.iv_loading.setBackgroundResource(R.drawable.download_pause);
				holder.tv_shoutext.setText("已暂停");
			}
			// 返回当前视图数组对象
			return v;

		}

		/**
		 * 为适配器设置数据集
		 * 
		 * @param files
		 */
		private void setList(ArrayList<FileState> files) {
			// The adapter shares the list object it is given; it does not copy it.
			fileList = files;
		}

		/**
		 * 下载按钮的状态
		 * 
		 * @param isAllStart
		 */
		public void notifyIcon(boolean isAllStart) {
			// 当前页面的大小
			if (isAllStart) {
				// Only rows currently on screen are changed, and the shared holder field is reused
				// as scratch for each one; rows drawn later take their icon from getView.
				for (int i = 0; i < lv_center.getChildCount(); i++) {
					View item = lv_center.getChildAt(i);
					holder.iv_loading = (ImageView) item
							.findViewById(R.id.iv_loading);
					holder.tv_shoutext = (TextView) item
							.findViewById(R.id.tv_shoutext);
					holder.iv_loading.setBackgroundResource(R.drawable.load);
					holder.tv_shoutext.setText("下载中");
				}
			} else {
				for (int i = 0; i < lv_center.getChildCount(); i++) {
					// 获得视图子容器对象
					View item = lv_center.getChildAt(i);
					holder.iv_loading = (ImageView) item
							.findViewById(R.id.iv_loading);
					holder.tv_shoutext = (TextView) item
							.findViewById(R.id.tv_shoutext);
					holder.iv_loading
							.setBackgroundResource(R.drawable.download_pause);
					holder.tv_shoutext.setText("已暂停");
				}
			}
		}

		/**
		 * 根据前台获得数据进行判断
		 */
		public void upDataView() {
			// 刷新界面
			for (int i = 0; i < lv_center.getChildCount(); i++) {
				View item = lv_center.getChildAt(i);
				// The tag is the holder that getView attached when it built this row.
				ViewHolder holder = (ViewHolder) item.getTag();
				holder.progressBar = (ProgressBar) item
						.findViewById(R.id.down_progressBar);
				holder.filesize = (TextView) item.findViewById(R.id.fileSize);
				holder.iv_loading = (ImageView) item.findViewById(R.id.iv_loading);
				// 定义选择框控件
				holder.cb_select = (CheckBox) item.findViewById(R.id.cb_select);
				// The first visible position plus the child index is the index into the file list.
				FileState fileState = fileList.get(lv_center.getFirstVisiblePosition() + i);
				String url = fileState.getFileName();
				int complete_Size = fileState.getCompleteSize();
				int file_Size = fileState.getFileSize();
				// 获得当前进度回来的百分比
				float num = (float) complete_Size / file_Size;
				int result = (int) (num * 100);
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.progressBar.setProgress(result);
				// 换算字节数量
				// 题目文件大小
				double filesize = (file_Size / (1024 * 1024D));

				double size1 = (double) file_Size * num;
				// 已下载大小换算成MB
				size1 = size1 / (1024 * 1024D);
				String file1 = String.valueOf(filesize);
				String filemb = file1.substring(0, Math.min(file1.length(), file1.indexOf(".") + 3));
				String file2 = String.valueOf(size1);
				String filembs = "0";
				if (file2.length() > 3) {
					// 截取到小数点后两位
					filembs = file2.substring(0, Math.min(file2.length(), file2.indexOf(".") + 3));
				}
				holder.filesize.setText(filembs + "MB" + "/" + filemb + "MB");
				// The two texts match once the downloaded size equals the total to two decimals,
				// for example "12.34" and "12.34"; initData then rebuilds the list and a new
				// adapter.
				if (filembs.equals(filemb)) {
					// 下载完成后重新加载列表
					initData();
				}
			}
		}

	}

	//注册广播接收者
	// 通过广播接收当前下载的进度，然后更换界面
	// 第二步：创建广播接收者，接收下载进度广播
	class UpdateReceiver extends BroadcastReceiver {
		// 注册action
		public void registerAction(String action) {
			// The filter's action must match the action the service sends, or onReceive is never
			// called.
			IntentFilter filter = new IntentFilter();
			// 和服务中发送广播的action保持一致，这样接收者才可以接收信息
			filter.addAction(action);
			mActivity.registerReceiver(this, filter);
		}

		// 如果希望自己接收广播，启动一个服务service，接收广播，再发送一个自己的广播action，创建一个接收者自己接收
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only "updateUI" is handled; a missing completeSize extra reads as 0.
			if (intent.getAction().equals("updateUI")) {
				String url = intent.getStringExtra("url");
				int completeSize = intent.getIntExtra("completeSize", 0);
				if (fileList != null) {
					for (int i = 0; i < fileList.size(); i++) {
						FileState fileState = fileList.get(i);
						// Only the first FileState whose url matches is updated.
						if (fileState.getUrl().equals(url)) {
							fileState.setCompleteSize(completeSize);
							fileList.set(i, fileState);
							break;
						}
					}
					// Visible rows are redrawn even when no url matched.
					adapter.upDataView();
				}
			}
		}
	}

	/**
	 * Each checked position is read from a copy of the list, so positions keep pointing at the
	 * original items while fileList shrinks. For each one, the service gets a "delete" request,
	 * and then the local file is removed. If any file delete fails, the method returns at once
	 * with no toast, and the receiver stays unregistered until notifyAdapter runs.
	 */
	public void deleteSelected() {
		// 删除当前列表已经选中的项目
		// 取消注册
		unregisterReceiver();
		// 首先需要获得当前的对象
		ArrayList<FileState> mFileList = new ArrayList<FileState>();
		// 把当前的列表对象数组赋值给当前的对象
		mFileList.addAll(fileList);
		// deleteMap is a TreeMap, so positions are handled in rising order.
		for (Map.Entry<Integer, Integer> entry : deleteMap.entrySet()) {
			// 列表的对象,通过键获得指定的列表对象值value
			FileState filestate = mFileList.get(entry.getKey());
			// 当前文件的名称
			String name = filestate.getFileName();
			// 取消下载
			Intent intent = new Intent();
			intent.putExtra("fileName", name);
			intent.putExtra("flag", "delete");
			// 设置服务
			intent.setClass(mActivity, DownloadService.class);
			mActivity.startService(intent);
			// The local copy is looked up by file name under a fixed directory.
			File file = new File("/mnt/sdcard/localDown" + "/" + name);
			boolean deleted = file.delete();
			if (deleted) {
				// 做一些更新UI的数据处理信息
				fileList.remove(filestate);
				// 列表移除对象
				adapter.setList(fileList);// 添加新的数据集
				// 立即刷新
				adapter.notifyDataSetChanged();// 刷新数据
			} else {
				return;
			}
		}
		Toast.makeText(mActivity, "文件已经删除！", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 全选
	 */
	public void selectAll() {
		if (fileList != null) {
			// Marks every position but leaves the flag counter untouched.
			for (int i = 0; i < fileList.size(); i++) {
				// Every index is marked for deletion, so getView draws each box checked.
				deleteMap.put(i, i);
				// 全选之后 刷新视图
				adapter.notifyDataSetChanged();
			}
		} else {
			return;
		}
	}

	// 全部开始下载和全部暂停
	public void startOrPauseAll(boolean isAllStart) {
		// Sends one "setAllState" request per file carrying isAllStart; the icons are switched
		// right after, whatever the service does.
		if (fileList != null) {
			for (int i = 0; i < fileList.size(); i++) {
				FileState filestate = fileList.get(i);
				String fileName = filestate.getFileName();
				Intent intent = new Intent();
				// 设置数据类
				intent.setClass(mActivity, DownloadService.class);
				intent.putExtra("fileName", fileName);
				intent.putExtra("flag", "setAllState");
				// 判断是否是全部启动还是全部暂停
				intent.putExtra("isAllStart", isAllStart);
				mActivity.startService(intent);
			}
		}
		// 更新图标数据
		adapter.notifyIcon(isAllStart);

	}

	/**
	 * registerReceiver does nothing if a receiver is already registered, so calling this often is
	 * harmless.
	 */
	public void notifyAdapter(boolean isShow) {
		// Entering or leaving edit mode clears the picks, so boxes are redrawn from the current
		// state.
		if (adapter != null) {
			deleteMap.clear();
			this.isShow = isShow;
			adapter.notifyDataSetChanged();
		}
		// 注册广播接收者
		registerReceiver();
	}

	/**
	 * 注册广播接受者
	 */
	private void registerReceiver() {
		// 创建接收者
		if (myReceiver == null) {
			// Registered for the same "updateUI" action that onReceive checks.
			myReceiver = new UpdateReceiver();
			myReceiver.registerAction("updateUI");
		}
	}

	/**
	 * 初始化视图
	 */
	private void initUi() {
		// 自定义适配器对象
		adapter = new CurrentDownAdapter(mActivity);
		// 初始化数组
		adapter.setList(fileList);
		// 容器具体数据适配到数据列表
		lv_center.setAdapter(adapter);
		// 设置item侦听器
		lv_center.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Outside edit mode, a tap flips the row's icon at once and then asks the service to
			// toggle that file with "setState"; in edit mode, it only toggles the checkbox and
			// updates deleteMap.
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!isShow) {
					String fileName = fileList.get(position).getFileName();
					ImageView iv_loading = (ImageView) view
							.findViewById(R.id.iv_loading);
					TextView tv_shoutext = (TextView) view
							.findViewById(R.id.tv_shoutext);
					String url = "http://dev01.wuliuke.com.cn//edu/uploads/uploadFile/Lesson/mediaId/"
							+ fileName;
					Downloader download = DownloadService.downloaders.get(url);
					if (download != null) {
						// Only DOWNLOADING and PAUSE change the icon; other states leave it as it
						// was.
						int state = ListState.state.get(fileName);
						// 判断是否是从运行到暂停的状态
						if (state == ListState.DOWNLOADING) {
							iv_loading
									.setBackgroundResource(R.drawable.download_pause);
							tv_shoutext.setText("已暂停");
						} else if (state == ListState.PAUSE) {
							iv_loading.setBackgroundResource(R.drawable.load);
							tv_shoutext.setText("下载中");
						}
					} else {
						iv_loading.setBackgroundResource(R.drawable.download_pause);
						tv_shoutext.setText("已暂停");
					}
					Intent intent = new Intent();
					intent.setClass(mActivity, DownloadService.class);
					intent.putExtra("fileName", fileName);
					intent.putExtra("flag", "setState");
					mActivity.startService(intent);
				} else {
					//返回的视图对象强制转型
					ViewHolder holder = (ViewHolder) view.getTag();
					// 将勾选取反
					holder.cb_select.toggle();
					// 根据勾选按钮的状态进行集合判断
					if (holder.cb_select.isChecked()) {
						// The key is the row position that deleteSelected() reads back. The value is only
						// a running count of checked rows.
						deleteMap.put(position, flag);
						// flag进行自增
						flag++;
					} else {
						// 移除掉当前的点击对象
						deleteMap.remove(position);
						// flag就要减一
						flag--;
					}
				}
			}
		});
	}

	/**
	 * Stored as each row's tag so that upDataView and the click listener can find the row's views.
	 */
	class ViewHolder {
		public TextView filename;
		public TextView filesize;
		public ProgressBar progressBar;
		public ImageView iv_show;
		public ImageView iv_loading;// 加载转状态的按钮
		public TextView tv_shoutext;// 文字显示部分
		// 选择框
		public CheckBox cb_select;
	}

	/**
	 * After this, myReceiver is null, so a later registerReceiver makes and registers a new
	 * receiver.
	 */
	public void unregisterReceiver() {
		if (myReceiver != null) {
			// 通过广播接收当前下载的进度，然后更换界面
			mActivity.unregisterReceiver(myReceiver);
			myReceiver = null;// 删除广播接收者的标记，代表已经销毁广播接收者
		}
	}
	// 构造函数
	public LoadingPage(Activity mActivity) {
		// dao is made here because initData uses it to load the list.
		super(mActivity);
		dao = new Dao(mActivity);
		// 第一步:注册广播接收者
		registerReceiver();
	}

}

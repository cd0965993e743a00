/*
 * Lists finished downloads recorded by Dao and lets the user play one or select rows for deletion.
 * initData loads a map from download url to display name and the finished file records, copies
 * them into fileList, attaches the adapter and sets the row click handler. In normal mode a click
 * starts PlayActivity on the file under /mnt/sdcard/localDown/. In edit mode a click toggles the
 * row's checkbox and records its position in deleteList. notifyAdapter switches the mode,
 * selectAll and deleteSelected act on deleteList, and deleteSelected calls initData again to
 * reload the list.
 */
package com.valritia.wuliuke.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valritia.wuliuke.R;
import com.valritia.wuliuke.activity.PlayActivity;
import com.valritia.wuliuke.base.BasePage;
import com.valritia.wuliuke.load.Dao;
import com.valritia.wuliuke.load.FileState;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FinishPage extends BasePage {
	@ViewInject(R.id.lv_center)
	private ListView lv_center;
	/**
	 * One Dao, built in the constructor, serves every reload and is passed on to the adapter.
	 */
	private Dao dao = null;
	private ListView listView = null;
	public List<FileState> fileList = null;
	/**
	 * Holds row positions, not file records, selected in edit mode.
	 */
	public List<Integer> deleteList = null; 
	private FinishAdapter adapter;
	/**
	 * Edit-mode flag: true shows checkboxes and makes clicks select rows instead of playing them.
	 */
	private boolean isShow = false;
	/**
	 * Set by each getView call to the holder of the row just bound.
	 */
	private FinishAdapter.ViewHolder holder;
	private Activity activity;
	private Map<String, String> map;

	public FinishPage(Activity activity) {
		super(activity);
		dao = new Dao(mActivity);
		this.activity = activity;
	}

	@Override
	public View initView() {
		View view = View.inflate(mActivity, R.layout.list_divider, null);
		ViewUtils.inject(this, view);
		return view;
	}

	/**
	 * 初始化数据
	 */
	@Override
	public void initData() {
		this.map = new HashMap<String,String>();
		// The empty HashMap is replaced by the Dao result. The map is looked up by download url to
		// get the name shown for each file.
		this.map = dao.getVideoName();
		fileList = new ArrayList<FileState>();
		deleteList = new ArrayList<Integer>();
		List<FileState> fulfillFiles = dao.fulfillFile();
		for (FileState fulfillFile : fulfillFiles) {
			// Each stored record is copied into a new FileState built from its name, url and size.
			FileState fileState = new FileState(
					fulfillFile.getFileName(), fulfillFile.getUrl(),
					fulfillFile.getFileSize());
			fileList.add(fileState);
		}
		initUi();

		lv_center.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!isShow) {
					String fileName = fileList.get(position).getFileName();
					// Files are looked up by name in a fixed local download folder, the same path
					// deleteSelected removes from.
					File file = new File(
							"/mnt/sdcard/localDown/" + fileName);
					Intent intent = new Intent(mActivity,PlayActivity.class);
					intent.setData(Uri.parse(file.getAbsolutePath()));// 获取sdcard上本地视频的路径
					intent.putExtra("videoName", map.get(fileList.get(position).getUrl()));
					mActivity.startActivity(intent);
				} else {
					FinishAdapter.ViewHolder holder = (FinishAdapter.ViewHolder) view.getTag();
					holder.cb_select.toggle();
					if (holder.cb_select.isChecked()) {
						deleteList.add(position);
					} else {
						// Integer.valueOf makes this remove(Object), which drops the stored
						// position value; remove(int) would drop by list index instead.
						deleteList.remove(Integer.valueOf(position));
					}
				}
			}
		});

	}
	
	
	/**
	 * Changing edit mode redraws the boxes. Nothing changes until initData has created the
	 * adapter.
	 */
	public void notifyAdapter(boolean show) {
		if (adapter != null) {
			isShow = show;
			adapter.upDataView();
		}
	}

	/**
	 * 全选
	 */
	public void selectAll() {
		// deleteList is cleared first, so single picks made before leave no duplicate index.
		if (fileList != null) {
			// Reset first, so positions picked earlier are not added twice.
			deleteList.clear();
			for (int i = 0; i < fileList.size(); i++) {
				deleteList.add(i);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 删除选中的文件
	 */
	public void deleteSelected() {

		// deleteList holds row indices taken before any removal; once files go out of fileList the
		// later indices refer to other rows.
		for (Integer i : deleteList) {
			fileList.remove(i);
			FileState fileState = fileList.get(i);
			String name = fileState.getFileName();
			dao.deleteFileState(name);
			dao.deleteVideoName(fileState.getUrl());
			File file = new File("/mnt/sdcard/localDown/" + name);
			file.delete();
		}
		// initData rebuilds fileList, deleteList and the adapter from the Dao, which also clears
		// any selection.
		Toast.makeText(mActivity,"文件已经删除！", Toast.LENGTH_SHORT).show();
		// 重新开始加载数据
		initData();
	}

	private void initUi() {
		// A new adapter is built on every initData call and shares this page's map and dao.
		adapter = new FinishAdapter(mActivity,this.map,dao);
		lv_center.setAdapter(adapter);
	}

	class FinishAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		private Dao dao = null;
		private Context context;
		private Map<String, String> map;

		/**
		 * Gets a LayoutInflater from the context's system service to inflate row layouts.
		 */
		public FinishAdapter(Context context,Map<String, String> map,Dao dao) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.dao = dao;
			this.context = context;
			this.map = map;
		}

		@Override
		public int getCount() {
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.list_download_finish_item, null);
				holder = new ViewHolder();
				holder.cb_select = (CheckBox) convertView
						.findViewById(R.id.cb_select);
				holder.filename = (TextView) convertView
						.findViewById(R.id.local_filename); 
				holder.fileSize = (TextView) convertView
						.findViewById(R.id.fileSize);
				holder.linerlayout = ((LinearLayout)convertView.findViewById(R.id.linerlayout)); 
				holder.iv_show = (ImageView) convertView
						.findViewById(R.id.iv_show);
				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}
			// Checkbox visibility is set on every bind, so recycled views follow the current mode.
			if (isShow) {
				holder.cb_select.setVisibility(View.VISIBLE);
			} else {
				holder.cb_select.setVisibility(View.GONE);
			}
			FileState fileState = fileList.get(position);
			String filename = fileState.getFileName();
			// The row shows the mapped display name for the url, not the stored file name.
			holder.filename.setText(map.get(fileState.getUrl()));
			// Each row shows whether its index is picked in deleteList.
			holder.cb_select.setChecked(deleteList.contains(position));
			int completeSize = fileState.getCompleteSize();
			int fileSize = fileState.getFileSize();
			
			
			
			float ratio = (float) completeSize / fileSize;
			int completeRatio = (int) (ratio * 100);
			
			
			// 换算成MB，保留两位小数
			double size = fileSize/1024.00/1024.00;
		   	String text = String.valueOf(size);
			// The cut keeps two digits after the point: "0.95367431640625" becomes "0.95", and
			// "1.5" stays "1.5" because of Math.min.
			String filesize = text.substring(0,Math.min(text.length(),text.indexOf(".")+3));
			holder.fileSize.setText(filesize+"MB");
			return convertView;

		}

		/**
		 * Only rows currently on screen are updated here. Rows scrolled in later get their
		 * visibility from getView.
		 */
		public void upDataView() {
			for (int i = 0; i < lv_center.getChildCount(); i++) {
				View convertView = lv_center.getChildAt(i);
				ViewHolder holder = (ViewHolder) convertView.getTag();
				holder.cb_select = (CheckBox) convertView
						.findViewById(R.id.cb_select);
				if (isShow) {
					holder.cb_select.setVisibility(View.VISIBLE);
				} else {
					holder.cb_select.setVisibility(View.GONE);
				}
			}
		}

		/**
		 * Row views cached in the convertView tag. upDataView and the edit-mode click handler read
		 * the checkbox back through it.
		 */
		class ViewHolder {
			// 显示文件
			public TextView filename;
			// 显示文件大小
			public TextView fileSize;
			public ImageView iv_show;
			public LinearLayout linerlayout;
			// 选择框
			public CheckBox cb_select;
		}

	}

}

/*
 * Shows ability levels: a summary progress bar for the combined score, plus a five-row list with
 * one colored progress bar, current level and next level per ability category. The constructor
 * stores the AbilityData. initView inflates the layout and injects the annotated views, so it must
 * run before initData. initData wires the click handlers, fills the summary bar and attaches the
 * adapter. Values are read only when MainActivity.token is non-null and the matching section
 * exists; otherwise defaults stay. Tapping the summary or a row opens a dialog with the current
 * points and the points still needed for the next level.
 */
package com.valritia.wuliuke.page;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valritia.wuliuke.MainActivity;
import com.valritia.wuliuke.R;
import com.valritia.wuliuke.base.BasePage;
import com.valritia.wuliuke.domain.AbilityData;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 能力值详情页
 *
 */
public class AbilityPager_pager extends BasePage {
	
	@ViewInject(R.id.lv_abilityvalue)
	private ListView lv_abilityvalue;
	@ViewInject(R.id.ll_integral)
	private LinearLayout ll_integral;
	@ViewInject(R.id.pb_progess)
	private ProgressBar pb_progess;
	@ViewInject(R.id.tv_pglev)
	private TextView tv_pglev;
	@ViewInject(R.id.pg_lev)
	private TextView pg_lev;
	/**
	 * abilityNames and progressArray are indexed in parallel by row position 0 to 4, both here and
	 * in the item click handler. They must keep five entries in the same order as the switch cases
	 * in getView.
	 */
	private String[] abilityNames = new String[]{"专业能力", "管理能力","创新能力","职场能力","其他能力"};
	private int[] progressArray = new int[]{R.drawable.progress_horizontal_vocational,R.drawable.progress_horizontal_management,
			R.drawable.progress_horizontal_innovate,R.drawable.progress_horizontal_job,R.drawable.progress_horizontal_other};
	/**
	 * getView fills this list with one entry per bind, either the ability section or null. The
	 * item click handler reads it back by position.
	 */
	private List<AbilityData.Ability> abilitylist;
	private AbilityData abilityData;
	private Ability_Adapter detailAdapter;
	/**
	 * Holds the most recently created dialog, which the cancel button dismisses through this
	 * field.
	 */
	AlertDialog dialog = null;
	
	public AbilityPager_pager(Activity activity,AbilityData abilityData) {
        super(activity);
        this.abilityData=abilityData;
    }

	@Override
	public View initView() {
		View view = View.inflate(mActivity,R.layout.ability_value, null);
		ViewUtils.inject(this,view);
		return view;
	}

	/**
	 *  初始化布局数据
	 */
	@Override
	public void initData() {
		ll_integral.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The second argument is the gap to the next level: points "120" and nextpoints
				// "200" give showDialog(120, 80, ...). Integer.parseInt throws
				// NumberFormatException on non-numeric strings.
				if(MainActivity.token != null&&abilityData!=null&&abilityData.info.synthesize!=null){
					showDialog(Integer.parseInt(abilityData.info.synthesize.points),Integer.parseInt(abilityData.info.synthesize.nextpoints)-Integer.parseInt(abilityData.info.synthesize.points),"综合能力");
				}else{
					showDialog(0,0,"综合能力");
				}
			}
		});
		
		lv_abilityvalue.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A null entry, recorded when the row had no data, falls through to a dialog with
				// zero values.
				if(MainActivity.token != null&&abilitylist.get(position)!=null){
					showDialog(Integer.parseInt(abilitylist.get(position).points),Integer.parseInt(abilitylist.get(position).nextpoints)-Integer.parseInt(abilitylist.get(position).points),abilityNames[position]);
				}else{
					showDialog(0,0,abilityNames[position]);
				}
			}
		});
		
		if(MainActivity.token != null&&abilityData!=null&&abilityData.info.synthesize!=null){
			// level_percent is a fraction string: "0.35" becomes 35 on the bar. A level of "3"
			// shows "Lev.3" and "Lev.4".
			pb_progess.setProgress((int) (Float.parseFloat(abilityData.info.synthesize.level_percent)*100));
			tv_pglev.setText("Lev."+abilityData.info.synthesize.level);
			pg_lev.setText("Lev."+(Integer.parseInt(abilityData.info.synthesize.level)+1));
		}else{
			// Without a token or data, the level labels keep their layout text and only the bar is
			// reset.
			pb_progess.setProgress(0);
		}
		// Building the adapter replaces abilitylist with an empty list.
		detailAdapter = new Ability_Adapter();
		lv_abilityvalue.setAdapter(detailAdapter);
	}
	
	/*
	 * 显示dialog
	 */
	private void  showDialog(int value,int shortValue,String name){
		// The point labels are filled only when abilityData and its synthesize section exist, even
		// for a row dialog. Otherwise they keep the layout text, while the title still names the
		// ability.
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		View view = View.inflate(mActivity,R.layout.lev_dialog, null);
		TextView tv_lev = (TextView) view.findViewById(R.id.tv_lev);
	    TextView tv_differ = (TextView) view.findViewById(R.id.tv_differ);
		Button bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
		TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
		tv_content.setText("当前"+name+"积分:");
		if(abilityData!=null&&abilityData.info.synthesize!=null){
			tv_lev.setText(value+"分");
			tv_differ.setText(shortValue+"分");
		}
		
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// The cancel listener reads the dialog field at click time, so it dismisses the dialog
		// assigned here.
		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		// Setting the content with zero spacing lets the custom layout fill the dialog.
		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();
	}
	
	/**
	 * Binds one row per ability category, picking that row's section of abilityData in the switch.
	 */
	class Ability_Adapter extends BaseAdapter {
		/**
		 * These three fields are scratch values, reset at the start of every getView call before
		 * the switch may overwrite them.
		 */
		private int progressValue = 0;
		private String beforeLev = "0";
		private int endLev = 1;

		public Ability_Adapter() {
			abilitylist = new ArrayList<AbilityData.Ability>();
        }
		@Override
		public int getCount() {
			// Always five rows, one per abilityNames entry, whatever data arrived.
			return 5;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mActivity,
						R.layout.ability_listview, null);
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.pg_lev = (TextView) convertView.findViewById(R.id.pg_lev);
				holder.tv_pglev = (TextView) convertView.findViewById(R.id.tv_pglev);
				holder.pb_progess = (ProgressBar) convertView.findViewById(R.id.pb_progess);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.tv_title.setText(abilityNames[position]);
			// The new drawable takes the bounds of the current one, so swapping the color keeps
			// the bar's drawn area.
			Drawable draw = mActivity.getResources().getDrawable(progressArray[position]);
			draw.setBounds(holder.pb_progess.getProgressDrawable().getBounds());
			holder.pb_progess.setProgressDrawable(draw);
			// Defaults shown when a row has no data: "Lev.1" to "Lev.2" with an empty bar.
			progressValue = 0;
			beforeLev="1";
			endLev=2;
			// Cases 0 to 4 repeat one pattern for the vocational, management, innovate, job and
			// other sections, matching abilityNames order.
			switch(position){
			case 0:
				if(MainActivity.token != null){
					if(abilityData!=null&&abilityData.info.vocational!=null){
						progressValue = (int) (Float.parseFloat(abilityData.info.vocational.level_percent)*100);
						beforeLev = abilityData.info.vocational.level;
						// A level of "4" gives endLev 5; a non-numeric level throws here.
						endLev = Integer.parseInt(abilityData.info.vocational.level)+1;
						abilitylist.add(abilityData.info.vocational);
					}else{
						abilitylist.add(null);
					}
				}else{
					abilitylist.add(null);
				}
				break;
			case 1:
				if(MainActivity.token != null){
					if(abilityData!=null&&abilityData.info.management!=null){
						progressValue = (int) (Float.parseFloat(abilityData.info.management.level_percent)*100);
						beforeLev = abilityData.info.management.level;
						endLev = Integer.parseInt(abilityData.info.management.level)+1;
						abilitylist.add(abilityData.info.management);
					}else{
						abilitylist.add(null);
					}
				}else{
					abilitylist.add(null);
				}
				break;
			case 2:
				if(MainActivity.token != null){
					if(abilityData!=null&&abilityData.info.innovate!=null){
						progressValue = (int) (Float.parseFloat(abilityData.info.innovate.level_percent)*100);
						beforeLev = abilityData.info.innovate.level;
						endLev = Integer.parseInt(abilityData.info.innovate.level)+1;
						abilitylist.add(abilityData.info.innovate);
					}else{
						abilitylist.add(null);
					}
				}else{
					abilitylist.add(null);
				}
				break;
			case 3:
				if(MainActivity.token != null){
					if(abilityData!=null&&abilityData.info.job!=null){
						progressValue = (int) (Float.parseFloat(abilityData.info.job.level_percent)*100);
						beforeLev = abilityData.info.job.level;
						endLev = Integer.parseInt(abilityData.info.job.level)+1;
						abilitylist.add(abilityData.info.job);
					}else{
						abilitylist.add(null);
					}
				}else{
					abilitylist.add(null);
				}
				break;
			case 4:
				if(MainActivity.token != null){
					if(abilityData!=null&&abilityData.info.other!=null){
						progressValue = (int) (Float.parseFloat(abilityData.info.other.level_percent)*100);
						beforeLev = abilityData.info.other.level;
						endLev = Integer.parseInt(abilityData.info.other.level)+1;
						abilitylist.add(abilityData.info.other);
					}else{
						abilitylist.add(null);
					}
				}else{
					abilitylist.add(null);
				}
				break;
			}
			holder.tv_pglev.setText("Lev."+beforeLev);
	        holder.pg_lev.setText("Lev."+endLev);
			holder.pb_progess.setProgress(progressValue);

			return convertView;
		}
	}
	
	/**
	 * Caches a row's views in the convertView tag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		public TextView tv_title;
		public TextView pg_lev;
		public TextView tv_pglev;
		public ProgressBar pb_progess;
	}
}

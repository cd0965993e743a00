/*
 * Binds the user's followed and replied questions to list rows, each with a title, a status line
 * and a type icon. getView reuses rows through a tagged ViewHolder, clears the status text, then
 * fills it from the entry's mytype, reply count and nickname. setImageType picks the icon from the
 * entry's qtype.
 */
package com.valritia.wuliuke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.wuliuke.R;
import com.valritia.wuliuke.domain.ReplayAndFocus;

import java.util.List;

/**
 * 我的关注与回复
 */
public class MyReplayAttAdapter extends BaseAdapter{
	private Context context;
	private List<ReplayAndFocus.InfoEntity> replayAndFocusList;
	public MyReplayAttAdapter(Context context,List<ReplayAndFocus.InfoEntity>replayAndFocusList){
		this.context=context;
		this.replayAndFocusList=replayAndFocusList;
	}
	/**
	 * Replaces the list reference only. The caller must refresh the list afterwards.
	 */
	public void setReplyFocusListData(List<ReplayAndFocus.InfoEntity>  replayAndFocusList){
		this.replayAndFocusList=replayAndFocusList;
	}
	@Override
	public int getCount() {
		return replayAndFocusList.size();
	}

	@Override
	public Object getItem(int position) {
		return replayAndFocusList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		View view;
		if(convertView==null){
			viewHolder=new ViewHolder();
			view=LayoutInflater.from(context).inflate(R.layout.list_jianghu_my_replay_attention, null);
			viewHolder.my_replayList_textView=(TextView) view.findViewById(R.id.my_replayList_textView);//回复关注列表显示的问题
			viewHolder.my_replayQuest_textView=(TextView) view.findViewById(R.id.my_replayQuest_textView);//回复xxx问题显示文本
			viewHolder.my_replayQuest_iamgeView=(ImageView) view.findViewById(R.id.my_replayQuest_iamgeView);//回复关注列表图片
			view.setTag(viewHolder);
		}else{
			view=convertView;
			viewHolder=(ViewHolder) view.getTag();
		}
		String name=replayAndFocusList.get(position).getNickname();
		String replayNums =replayAndFocusList.get(position).getReplynum();
		viewHolder.my_replayList_textView.setText(replayAndFocusList.get(position).getTitle());
		// The icon is set here before the status branches, so rows that match no branch still get
		// their icon. The calls inside the branches repeat it for the same position.
		setImageType(position, viewHolder);
		//回复文本显示
		viewHolder.my_replayQuest_textView.setText("");
		// A followed entry always shows the follow text, whatever its reply count. Every other
		// entry goes through the reply check, where any count other than "0", including null,
		// counts as having replies.
		if("myattention".equals(replayAndFocusList.get(position).getMytype())){
			viewHolder.my_replayQuest_textView.setText("我关注了该问题");
			setImageType(position, viewHolder);
		}else if(!"0".equals(replayNums)){
			// A null, empty or single-space nickname shows the anonymous text. Otherwise nickname
			// "A" with count "5" gives "A等人共回复了5条".
			if(!"".equals(name)&&name !=null&&!" ".equals(name)){//判断人士
				String nums=replayAndFocusList.get(position).getReplynum();
				viewHolder.my_replayQuest_textView.setText(replayAndFocusList.get(position).getNickname()+"等人共回复了"+nums+"条");
				setImageType(position, viewHolder);
			}else{
				viewHolder.my_replayQuest_textView.setText("佚名人士回复了该问题");
				setImageType(position, viewHolder);
			}
		}
		return view;
	}
	
	//关注与回复的类型图片
	private void setImageType(int position,ViewHolder myViewHolder){
		String type=replayAndFocusList.get(position).getQtype();
		if("v0002".equals(type)){
			myViewHolder.my_replayQuest_iamgeView.setBackgroundResource(R.drawable.list__my_pray);
		}else if("v0001".equals(type)){
			myViewHolder.my_replayQuest_iamgeView.setBackgroundResource(R.drawable.jianghu_image_tu);
		}else if("v0010".equals(type)||"v0011".equals(type)||"v0012".equals(type)){
			myViewHolder.my_replayQuest_iamgeView.setBackgroundResource(R.drawable.list_my_reward);
		}
	}
	class ViewHolder{
		TextView my_replayList_textView;//回复关注列表显示的问题
		TextView my_replayQuest_textView;//回复xxx问题显示文本
		ImageView my_replayQuest_iamgeView;//回复关注列表图片
	}
}

/*
 * Lists every reply to one question. Each row repeats the question title, the reply's praise
 * count, the replier's nickname, the first text reply and the avatar. The title and request id are
 * fixed for the whole adapter, and tapping the title on any row starts JianghuReplyActivity with
 * that id as the "requestID" extra. Avatars are loaded with xUtils BitmapUtils on each bind.
 */
package com.valritia.wuliuke.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valritia.wuliuke.R;
import com.valritia.wuliuke.activity.JianghuReplyActivity;
import com.valritia.wuliuke.domain.JianghuAllData;
import com.valritia.wuliuke.ui.CircleImageView;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class MyReplaiesAdapter extends BaseAdapter{
	private Context context;
	private List<JianghuAllData.JiangHuAllList> allReplayList;
	private String title;
	private String requestID;
	/**
	 * title and requestID apply to every row, since a single adapter covers a single question.
	 */
	public MyReplaiesAdapter(Context context,List<JianghuAllData.JiangHuAllList> allReplayList,String title,String requestID){
		this.context=context;
		this.allReplayList=allReplayList;
		this.title=title;
		this.requestID=requestID;
	}
	@Override
	public int getCount() {
		return allReplayList.size();
	}

	@Override
	public Object getItem(int position) {
		return allReplayList.get(position);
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
			view=LayoutInflater.from(context).inflate(R.layout.list_jianghu_my_replaiestext, null);
			viewHolder.my_replayTitleList_textView=(TextView) view.findViewById(R.id.my_replayTitleList_textView);//二级问题列表的标题
			viewHolder.my_replaiesNum_TextView=(TextView) view.findViewById(R.id.my_replaiesNum_TextView);//二级问题列表的点赞数
			viewHolder.my_replayman_TextView=(TextView) view.findViewById(R.id.my_replayman_TextView);//回复的人
			viewHolder.my_replay_TextView=(TextView) view.findViewById(R.id.my_replay_TextView);// 问题回复
			viewHolder.my_replayman_IamgeView=(CircleImageView) view.findViewById(R.id.my_replayman_IamgeView);//回复的人的头像
			view.setTag(viewHolder);
		}else{
			view=convertView;
			viewHolder=(ViewHolder) view.getTag();
		}
		viewHolder.my_replayTitleList_textView.setText(title);
		// A new listener is attached on each bind and replaces the one from the row's previous
		// use. It captures requestID from the adapter, not from the row.
		viewHolder.my_replayTitleList_textView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(context,JianghuReplyActivity.class);
				intent.putExtra("requestID", requestID);
				context.startActivity(intent);
			}
		});//点击跳转详细问题回复列表
		// Concatenating with an empty string turns the praise count into text before it is set.
		viewHolder.my_replaiesNum_TextView.setText(allReplayList.get(position).getPraisenum()+"");
		viewHolder.my_replayman_TextView.setText(allReplayList.get(position).getNickname());
		//评论
		viewHolder.my_replay_TextView.setText(" ");
		if(allReplayList.get(position).getMedia()!=null){
			if("text".equals(allReplayList.get(position).getMedia().get(0).getMtype())){
				if(TextUtils.isEmpty(allReplayList.get(position).getMedia().get(0).getDescribe())){
					viewHolder.my_replay_TextView.setText(" ");
				}else{
					viewHolder.my_replay_TextView.setText(allReplayList.get(position).getMedia().get(0).getDescribe());
				}
				
			}
		}
		//头像
		String imageUrl=allReplayList.get(position).getFace();
		// A BitmapUtils instance is built per bind, and display loads the face URL into the
		// circular avatar view.
		BitmapUtils bitmapUtils=new BitmapUtils(context);
		bitmapUtils.display(viewHolder.my_replayman_IamgeView, imageUrl);
		return view;
	}
	
	
	class ViewHolder{
		TextView my_replayTitleList_textView;//二级问题列表的标题
		TextView my_replaiesNum_TextView;//二级问题列表的点赞数
		TextView my_replayman_TextView;//回复的人
		TextView my_replay_TextView;//问题回复
		CircleImageView my_replayman_IamgeView;//回复的人的头像
	}
}

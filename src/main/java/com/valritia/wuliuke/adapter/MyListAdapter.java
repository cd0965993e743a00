/*
 * Binds a list of questions the user released to list rows, showing who replied, the reward gold,
 * the title and an icon for the question type. getView either inflates a new row or reuses a
 * recycled one, keeping the row's child views in a ViewHolder stored as the view tag. setListData
 * swaps the backing list but does not notify the list, so the caller has to refresh it after
 * swapping.
 */
package com.valritia.wuliuke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valritia.wuliuke.MyReleaseMessage;
import com.valritia.wuliuke.R;

import java.util.List;

public class MyListAdapter extends BaseAdapter{
	private Context context;
	private List<MyReleaseMessage.InfoEntity> myReleaseList;
	public MyListAdapter(Context context,List<MyReleaseMessage.InfoEntity> myReleaseList) {
		this.context=context;
		this.myReleaseList=myReleaseList;
	}
	/**
	 * Only the reference is replaced. getCount and getView read the new list on the next pass.
	 */
	public void setListData( List<MyReleaseMessage.InfoEntity> myReleaseList){
		this.myReleaseList=myReleaseList;
	}

	@Override
	public int getCount() {
		return myReleaseList.size();
	}

	@Override
	public Object getItem(int position) {
		return myReleaseList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		View view;
		// A null convertView means no recycled row is available. The layout is inflated once, and
		// the view lookups are cached in the holder so reused rows skip findViewById.
		if(convertView==null){
			viewHolder=new ViewHolder();
			view=LayoutInflater.from(context).inflate(R.layout.list_jianghu_my_text, null);
			viewHolder.my_gold_ImageView=(ImageView) view.findViewById(R.id.my_gold_ImageView);//金币image
			viewHolder.my_goldNum_text=(TextView) view.findViewById(R.id.my_goldNum_text);//金币number
			viewHolder.my_list_textView=(TextView) view.findViewById(R.id.my_list_textView);//问题标题
			viewHolder.my_quest_iamgeView=(ImageView) view.findViewById(R.id.my_quest_iamgeView);//问题类型ImageView
			viewHolder.my_quest_textView=(TextView) view.findViewById(R.id.my_quest_textView);//回复xxx问题--TextView文字
			viewHolder.my_listLayout=(RelativeLayout) view.findViewById(R.id.my_listLayout);
			// Saves the title's layout params from the inflated layout, so the reward branch can
			// restore them after a no-reward row has replaced them.
			viewHolder.my_list_params=(RelativeLayout.LayoutParams) viewHolder.my_list_textView.getLayoutParams();
			view.setTag(viewHolder);
		}else{
			view=convertView;
			viewHolder=(ViewHolder) view.getTag();
		}
		//获取文本数据
		String gold=myReleaseList.get(position).getReward();
		String type=myReleaseList.get(position).getType();
		String replayNums = myReleaseList.get(position).getReplynum();
		//发布问题回复条数判断
		if(myReleaseList.get(position).getReply()!=null){
			String name = myReleaseList.get(position).getReply().getNickname();
			if(replayNums!=null){
				if(replayNums.equals("1")){
					viewHolder.my_quest_textView.setText(name+"回复了该问题");
				}else if(!replayNums.equals("1")){
					viewHolder.my_quest_textView.setText(name+"等"+replayNums+"人回复了该问题");
				}else{
					viewHolder.my_quest_textView.setText("佚名人士回复了该问题");
				}
			}
		}else{
			viewHolder.my_quest_textView.setText("我发布了问题：");
		}
		//金币显示判断
		if(gold.equals("0.00")){
			viewHolder.my_listLayout.setVisibility(View.GONE);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(30, 0, 0, 0);
			viewHolder.my_list_textView.setLayoutParams(params);
		}else{
			viewHolder.my_listLayout.setVisibility(View.VISIBLE);
			// Puts the saved original params back, undoing the shift a recycled no-reward row may
			// have applied.
			viewHolder.my_list_textView.setLayoutParams(viewHolder.my_list_params);
			viewHolder.my_goldNum_text.setText(gold);
		}
		//列表文本显示
		viewHolder.my_list_textView.setText(myReleaseList.get(position).getTitle());
		//图片显示
		if("v0002".equals(type)){
			viewHolder.my_quest_iamgeView.setBackgroundResource(R.drawable.list__my_pray);
		}else if("v0001".equals(type)){
			viewHolder.my_quest_iamgeView.setBackgroundResource(R.drawable.jianghu_image_tu);
		}else if("v0010".equals(type)||"v0011".equals(type)||"v0012".equals(type)){
			viewHolder.my_quest_iamgeView.setBackgroundResource(R.drawable.list_my_reward);
		}
		return view;
	}
	
	
	/**
	 * Cached child views of one row, created at inflation and read back through getTag on reuse.
	 */
	class ViewHolder{
		ImageView my_gold_ImageView;//金币图片
		TextView my_goldNum_text;//金币数量
		TextView my_list_textView;//问题标题
		ImageView my_quest_iamgeView;//问题类型图标
		TextView my_quest_textView;//回复问题xxx人
		RelativeLayout my_listLayout;//有无金币显示设置
		RelativeLayout.LayoutParams my_list_params;//标题原来的位置
		
	}
}

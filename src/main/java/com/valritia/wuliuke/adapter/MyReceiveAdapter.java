package com.valritia.wuliuke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valritia.wuliuke.R;
import com.valritia.wuliuke.domain.MyObtain2;

import java.util.List;

public class MyReceiveAdapter extends BaseAdapter{
	private Context context;
	private List<MyObtain2.InfoEntity> myObtainList;
	public MyReceiveAdapter(Context context,List<MyObtain2.InfoEntity> myObtainList) {
		this.context=context;
		this.myObtainList=myObtainList;
	}
	/**
	 * Swaps the backing list reference only. The caller must refresh the list afterwards.
	 */
	public void setObtainListData( List<MyObtain2.InfoEntity> myObtainList){
		this.myObtainList=myObtainList;
	}
	@Override
	public int getCount() {
		return myObtainList.size();
	}

	@Override
	public Object getItem(int position) {
		return myObtainList.get(position);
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
			view=LayoutInflater.from(context).inflate(R.layout.list_jianghu_myrecrive_text,null);
			findViews(view,viewHolder);
			view.setTag(viewHolder);
		}else{
			view=convertView;
			viewHolder=(ViewHolder) view.getTag();
		}
		//获取类型的参数
		String mtype=myObtainList.get(position).getMytype();
		String type=myObtainList.get(position).getType();
		//设置图片赋值,标题文本赋值
		viewHolder.my_list_gettextView.setText(myObtainList.get(position).getTitle());//文本标题
		setDifferenceTypeImage(viewHolder, type);
		// Resets the recycled row's state, so a row left visible by a previous entry does not show
		// through. When no branch matches, the row shows only the title and icon.
		viewHolder.my_receive_haveGoldLayout.setVisibility(View.GONE);
		viewHolder.my_receive_NoGoldLayout.setVisibility(View.GONE);
		viewHolder.my_userReplay_Layout.setVisibility(View.GONE);
		viewHolder.my_getquest_textView.setText("");
		viewHolder.my_ObtainNum_TextView.setText("");
		viewHolder.my_ObtainReplay_TextView.setText("");
		//赏金展示
		if("win".equals(mtype)){
			viewHolder.my_getquest_textView.setText("我获得了"+myObtainList.get(position).getWho()+"的悬赏");
			viewHolder.my_receive_haveGoldLayout.setVisibility(View.VISIBLE);
			viewHolder.my_ObtainNum_TextView.setText(myObtainList.get(position).getPraisenum());
			viewHolder.my_ObtainReplay_TextView.setText(myObtainList.get(position).getMedia().getDescribe()); 
			viewHolder.my_getRewardGoldNum_textView.setText(myObtainList.get(position).getReward()+"金币");
			//调整标题位置
			viewHolder.my_listLayout.setVisibility(View.GONE);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(26, 0, 0, 0);
			viewHolder.my_list_gettextView.setLayoutParams(params);
		}else if("reward".equals(mtype)){
			if("v0012".equals(type)&&!myObtainList.get(position).getBestresult().equals("0")){	
				viewHolder.my_getquest_textView.setText(myObtainList.get(position).getWho()+"获得了我的悬赏");
				viewHolder.my_ObtainNum_TextView.setText(myObtainList.get(position).getPraisenum());
				//占位置
				viewHolder.my_receive_NoGoldLayout.setVisibility(View.VISIBLE);
				// The paid-out amount goes into the second gold text view inside the no-gold
				// layout, not into the one used by the winner case.
				viewHolder.my_getRewardGoldNum_textView1.setText(myObtainList.get(position).getReward()+"金币");
				viewHolder.my_ObtainReplay_TextView.setText(myObtainList.get(position).getMedia().getDescribe());
				//调整标题位置
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(28, 0, 0, 0);
				viewHolder.my_list_gettextView.setLayoutParams(params);
				
			}
		}else if("praise".equals(mtype)&&myObtainList.get(position).getMedia()!=null){
			if(myObtainList.get(position).getMedia().getNickname()!=null){
				viewHolder.my_getquest_textView.setText(myObtainList.get(position).getWho()+"赞了我的回复");
				viewHolder.my_userReplay_Layout.setVisibility(View.VISIBLE);
				viewHolder.my_ObtainReplay_TextView.setText(myObtainList.get(position).getMedia().getDescribe());
				viewHolder.my_ObtainNum_TextView.setText(myObtainList.get(position).getPraisenum());
				//调整标题位置
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(28, 0, 0, 0);
				viewHolder.my_list_gettextView.setLayoutParams(params);
			}
		}
		
		return view;
	}
	//获取ID
	private void findViews(View view, ViewHolder viewHolder) {
		viewHolder.my_getquest_textView=(TextView) view.findViewById(R.id.my_getquest_textView);//显示获取的问题
		viewHolder.my_getquest_iamgeView=(ImageView) view.findViewById(R.id.my_getquest_iamgeView);//收到问题类型图片
		viewHolder.my_getgold_ImageView=(ImageView) view.findViewById(R.id.my_getgold_ImageView);//金币图片
		viewHolder.my_RewardgoldNum_text=(TextView) view.findViewById(R.id.my_RewardgoldNum_text);//金币数字+金币两个字
		viewHolder.my_list_gettextView=(TextView) view.findViewById(R.id.my_list_gettextView);//文本标题
		viewHolder.my_getRewardName_textView=(TextView) view.findViewById(R.id.my_getRewardName_textView);//悬赏红包名称
		viewHolder.my_getRewardGoldNum_textView=(TextView) view.findViewById(R.id.my_getRewardGoldNum_textView);//悬赏红包金币数
		viewHolder.my_wlkGoldText=(TextView) view.findViewById(R.id.my_wlkGoldText);//悬赏红包里面的,悬赏两个字
		viewHolder.my_getRewardGoldNum_textView1=(TextView) view.findViewById(R.id.my_getRewardGoldNum_textView1);//悬赏发出去的红包
		//占位置
		viewHolder.my_receive_haveGoldLayout=(LinearLayout) view.findViewById(R.id.my_receive_haveGoldLayout);//收到含有金币的
		viewHolder.my_receive_NoGoldLayout=(RelativeLayout) view.findViewById(R.id.my_receive_NoGoldLayout);//收到不含金币的
		viewHolder.my_userReplay_Layout=(LinearLayout) view.findViewById(R.id.my_userReplay_Layout);//获得的回复
		//点赞的部分
		viewHolder.my_ObtainNum_TextView=(TextView) view.findViewById(R.id.my_ObtainNum_TextView);//得到的赞数
		viewHolder.my_ObtainReplay_TextView=(TextView) view.findViewById(R.id.my_ObtainReplay_TextView);//得到的回复
		//占位置
		viewHolder.my_listLayout=(RelativeLayout)view.findViewById(R.id.my_listLayout);
	}
	/**
	 * View cache for one received-item row, attached with setTag and read back on reuse.
	 */
	class ViewHolder{
		TextView my_getquest_textView;//显示获取的问题
		ImageView my_getquest_iamgeView;//收到问题类型图片
		ImageView my_getgold_ImageView;//金币图片
		TextView my_RewardgoldNum_text;//金币数字+金币两个字
		TextView my_list_gettextView;//文本标题
		TextView my_getRewardName_textView;//悬赏红包名称
		TextView my_getRewardGoldNum_textView;//收到悬赏
		TextView my_wlkGoldText;//悬赏两个字
		TextView my_getRewardGoldNum_textView1;//悬赏发出去的红包
		LinearLayout my_receive_haveGoldLayout;// 收到含有金币的
		LinearLayout my_userReplay_Layout;//获得的回复(文字)
		RelativeLayout my_receive_NoGoldLayout;//收到不含金币的
		TextView my_ObtainNum_TextView; //得到的赞数
		TextView my_ObtainReplay_TextView;//得到的回复
		RelativeLayout my_listLayout;//占位置
	}
	//通过问题类型，设置图片背景
	private void setDifferenceTypeImage(ViewHolder myViewHolder,String type){
		if("v0002".equals(type)){
			myViewHolder.my_getquest_iamgeView.setBackgroundResource(R.drawable.list__my_pray);
		}else if("v0001".equals(type)){
			myViewHolder.my_getquest_iamgeView.setBackgroundResource(R.drawable.jianghu_image_tu);
		}else if("v0010".equals(type)||"v0011".equals(type)||"v0012".equals(type)){
			myViewHolder.my_getquest_iamgeView.setBackgroundResource(R.drawable.list_my_reward);
		}
	}
}

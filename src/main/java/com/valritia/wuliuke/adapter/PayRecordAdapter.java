/*
 * Shows the user's gold records as list rows: the balance after each operation, the remark, the
 * amount and the date part of the time it was added. Rows are reused through a tagged ViewHolder
 * that holds the four text views.
 */
package com.valritia.wuliuke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valritia.wuliuke.R;
import com.valritia.wuliuke.domain.PayRecords;

import java.util.List;

public class PayRecordAdapter extends BaseAdapter{
	private Context context;
	private List<PayRecords.InfoEntity> paylist;
	public PayRecordAdapter(Context context,List<PayRecords.InfoEntity>  paylist){
		this.context=context;
		this.paylist =paylist ;
	}
	@Override
	public int getCount() {
		
		return paylist.size();
	}

	@Override
	public Object getItem(int position) {
		
		return paylist.get(position);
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
			view=LayoutInflater.from(context).inflate(R.layout.personal_payordraw_layout, null);
			viewHolder.personal_BalanceAcount_Text=(TextView) view.findViewById(R.id.personal_BalanceAcount_Text);//余额
			viewHolder.personal_opation_Text=(TextView) view.findViewById(R.id.personal_opation_Text);//操作
			viewHolder.personal_opationTime_Text=(TextView) view.findViewById(R.id.personal_opationTime_Text);//操作时间
			viewHolder.personal_opationSum_Text=(TextView) view.findViewById(R.id.personal_opationSum_Text);//支出具体金额
			view.setTag(viewHolder);
		}else{
			view=convertView;
			viewHolder=(ViewHolder) view.getTag();
		}
		// The balance is wrapped as "余额：" plus the surplus plus "金币", e.g. surplus 120 becomes
		// "余额：120金币".
		viewHolder.personal_BalanceAcount_Text.setText("余额："+paylist.get(position).getSurplus()+"金币");
		viewHolder.personal_opation_Text.setText(paylist.get(position).getRemark());
		// The amount is set as given, with no sign or unit added.
		viewHolder.personal_opationSum_Text.setText(paylist.get(position).getGold());
		// Keeps addtime up to the first space, so "D T" shows as "D". addtime must contain a
		// space, because indexOf returns -1 otherwise and substring(0, -1) throws
		// StringIndexOutOfBoundsException.
		String time=paylist.get(position).getAddtime().substring(0, paylist.get(position).getAddtime().indexOf(" "));
		viewHolder.personal_opationTime_Text.setText(time);
		return view;
	}
	class ViewHolder{
		TextView personal_BalanceAcount_Text;//余额
		TextView personal_opation_Text;//操作
		TextView personal_opationTime_Text;//操作时间
		TextView personal_opationSum_Text;//支出具体金额
	}
}

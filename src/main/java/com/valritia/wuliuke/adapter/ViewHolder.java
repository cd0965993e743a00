/*
 * Package-private holder for one list row's icon and two text views, shared within this package.
 */
package com.valritia.wuliuke.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
*
* list每一项布局里的组件的Id
* 
*/
class ViewHolder {
	public ImageView iv_icon;
	public TextView tv_person;
	public TextView tv_content;
}

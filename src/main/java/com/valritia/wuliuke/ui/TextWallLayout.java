/*
 * Lays out children in rows like words in a paragraph, then stretches each row to the full width.
 * onMeasure measures every child and groups the children into Line objects in oldLines by tracking
 * the width used so far. It sets its own height from the row heights, the 20 px gaps and the
 * padding. onLayout places the rows top to bottom and relies on the rows and the width from the
 * last measure.
 */
package com.valritia.wuliuke.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class TextWallLayout extends ViewGroup {

	/**
	 * 布局宽度
	 */
	private int width;
	/**
	 * 布局高度
	 */
	private int height;
	/**
	 * 当前使用了多少空间（注意，这个空间不是面积）
	 */
	private int useLineSize;
	
	private Line mLine = null;
	
	private int widthSpcing= 20;
	
	private int heightSpcing = 20;
	
	// 缓存下对应行
	private List<Line> oldLines = new ArrayList<TextWallLayout.Line>();

	public TextWallLayout(Context context) {
		super(context);
	}

	public TextWallLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextWallLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int curl = getPaddingLeft();
		int curt = getPaddingTop();
		System.out.println(oldLines.size()+"~~~~~~~");
		
		for (Line tempLine : oldLines) {
			tempLine.layout(curl, curt);
			curt += tempLine.getLineHeight() + heightSpcing;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		clearOldMeasureInfo();
		
		width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
		/**
		 * 获得测量的模式 AT_MOST, EXACTLY
		 * UNSPECIFIED表示父控件完全没有限制子View，子View可以得到任意想要的大小
		 */
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// A parent mode of EXACTLY becomes AT_MOST, so children take their own size up to the
			// content width; other modes pass through unchanged.
			int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, widthMode == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST : widthMode);
			int childHeiggtMeasureSpec = MeasureSpec.makeMeasureSpec(height, heightMode == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST : heightMode);
			
			// 执行完measure()就可以调用getMeasuredWidth()了，你传进去的参数就是这里的，想测量的widthMeasureSpec，heightMeasureSpec

			child.measure(childWidthMeasureSpec, childHeiggtMeasureSpec);//确定子view的大小

			if (mLine == null) {
				// 申请一行
				mLine = new Line();
			}
			
			int childWidth = child.getMeasuredWidth();
			useLineSize += childWidth;
			 // 如果当前所用空间小于最大宽度
			if (useLineSize < width) {
				// 加入此行
				mLine.addChild(child);
				// 加上一个控件的间隙
				useLineSize += widthSpcing;
			
				 // 如果加上间隙后超过宽度
				if (useLineSize > width) {
					// 此行已满，开启新行
					mLine = newLine();
				}	
			}else { // 所用的空间超过宽度了，移到新行
				if (mLine.getChildCount() > 0) {
					// 行已经有控件
					mLine = newLine();
					// 加上自己
					mLine.addChild(child);
					// newLine has just reset the count to zero, so the new row starts at the gap
					// plus this child's width.
					useLineSize += (widthSpcing + childWidth);
				}else {
					// An empty row given a child wider than the content width takes that child
					// alone, and the next child starts another row.
					mLine.addChild(child);
					mLine = newLine();
				}
			}
		}
		// 把最后一行添加在oldLine中
		if (mLine != null && !oldLines.contains(mLine) ) {
			oldLines.add(mLine);
		}
		
		// 计算用了多少行，设置父view的高
		int childsHeightCount = 0;
		for (Line tempLine : oldLines) {
			childsHeightCount += tempLine.getLineHeight();
		}
		childsHeightCount += heightSpcing*(oldLines.size() -1);
		childsHeightCount +=(getPaddingBottom() + getPaddingTop());
		// resolveSize keeps the content height unless the parent spec caps or fixes it.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),resolveSize(childsHeightCount, heightMeasureSpec));
	}
	
	private void clearOldMeasureInfo() {
		oldLines.clear();
		useLineSize = 0;
		mLine = null;
	}

	private Line newLine() {
		if (mLine != null) {
			useLineSize = 0;
			oldLines.add(mLine);
		}
		return new Line();
	}

	private class Line{
		
		private  List<View> childs;
		
		private int lineHeight;
		
		private int lineWidth;
		
		public Line() {
			lineWidth = lineHeight = 0;
			childs = new ArrayList<View>();
		}
		
		/**
		 * 得到了child后，需要重新layout
		 */
		public void layout(int l,int t){
			// 空行没有需要摆放的控件
			if (childs.isEmpty()) {
				return;
			}
			int surplusWidth = width - getLineWidth(); // 都把这行的控件加完后，剩余的宽度
			// This uses integer division. With width 300 and a row of 100 and 120 plus one 20 px
			// gap, 60 px remain and each child gains 30, giving widths of 130 and 150.
			int addWidth = surplusWidth / childs.size(); // 剩余宽度加到每一个控件
			for (View child : childs) {
				if (surplusWidth > 0) {
					int childWidth = child.getMeasuredWidth() + addWidth;
					int childHeight = child.getMeasuredHeight();
					int widthM = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
					int HeightM = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
					child.measure(widthM, HeightM );
				}
				// Children are placed left to right with a gap after each. In the example above
				// they span 0 to 130 and 150 to 300, measured from the left padding.
				child.layout(l, t, l + child.getMeasuredWidth(), t + child.getMeasuredHeight()); // 控件放在对应位置
				l += child.getMeasuredWidth() + widthSpcing;
			}
		}

		public void addChild(View child){
			childs.add(child);
		}

		public int getChildCount() {
			return childs.size();
		}
		
		/**
		 * 遍历child得到行的高度
		 * @return
		 */
		public int getLineHeight() {
			for (View child : childs) {
				int h = child.getMeasuredHeight();
				lineHeight = lineHeight < h ? h : lineHeight;
			}
			return lineHeight;
		}

		public int getLineWidth() {
			for (View child : childs) {
				lineWidth += child.getMeasuredWidth();
			}
			
			lineWidth += widthSpcing *(childs.size() -1);
			return lineWidth;
		}
		
	}

}

/*
 * Draws a page indicator: one small dot per page, with the current dot brighter. When there are
 * more than nMax pages, it shows the current page number between two dots instead. Callers set the
 * page count with setNums, which resets the index, then move with setIndexCurrent. onMeasure
 * records the width and a fixed height, and onDraw uses them for placement.
 */
package com.weather.Whole.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ViewPageBar extends View{
	private int nIndex;
	private int nNums;
	private int nScreenHeight;
	private int nScreenWidth;
	private int nMax  = 10;
	private int nAnr = 0;

	public ViewPageBar(Context context) {
		super(context);
	}
	
	public ViewPageBar(Context context, AttributeSet attrs) {
		super(context,attrs);



	}
	
	public void setMax(int nums){
		this.nMax = nums;
	}
	
	public void setAnr(int type){
		nAnr = type;
	}
	
	public void setNums(int nums){
		this.nNums = nums;
		this.nIndex = 0;
		
	}
	
	public int getIndex(){
		
		return this.nIndex;
	}
	
	public void setIndexCurrent(int index){
		// An index past the last page wraps to 0, so with 5 pages an index of 5 gives 0.
		nIndex = index > nNums-1?0:index;
		postInvalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if(nNums <2 || nScreenWidth==0 || nScreenHeight==0){
			return;
		}
		
		Paint paint =new Paint();  
		paint.setAntiAlias(true);
		
		if(nNums > nMax){
			int wCal = (int)paint.measureText("0000");
			// Dots are spaced 16 px apart. With nMax at 10 this reserves 80 + wCal px from the
			// right edge, where wCal is the width of four digits.
			int offset = 16 * nMax/2+wCal;
			int offx = nScreenWidth - offset;
			
			paint.setColor(0x66<<24 | 0xFFFFFF);
			canvas.drawCircle(offx, nScreenHeight/2, 4,paint);
			
			paint.setColor(0xCC<<24 | 0xFFFFFF);
			paint.setTextSize(24);
			String index = (nIndex + 1 ) + "";
			int wTxt = (int)paint.measureText(index);
			canvas.drawText(index, offx + 16 + (wCal-wTxt)/2, nScreenHeight/2 + 8, paint);
			
			paint.setColor(0x66<<24 | 0xFFFFFF);
			canvas.drawCircle(offx + 16 * 2 + wCal, nScreenHeight/2, 4,paint);
		} else {
			int offset = 16 * nNums + 8;
			int offx = nScreenWidth - offset;
			// Mode 1 roughly centres the row: with 3 pages and a width of 200, offset is 40 and
			// the first dot sits at x = 80. Any other value keeps the row at the right edge.
			switch(nAnr){
			case 1:
				offset = 16 * (nNums-1) + 8;
				offx = (nScreenWidth - offset)/2;
				break;
			default:
				break;
			}
			
			for(int i=0;i<nNums;i++){
				if (nIndex==i) {
					paint.setColor(0xCC<<24 | 0xFFFFFF);
					canvas.drawCircle(offx + 16 * i, nScreenHeight/2, 4,paint);
				}else{
					paint.setColor(0x66<<24 | 0xFFFFFF);
					canvas.drawCircle(offx + 16 * i, nScreenHeight/2, 4,paint);
				}
			}
		}
		
	}
	

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width =MeasureSpec.getSize(widthMeasureSpec);
		// fixed bar height
		int height = 72;
		
		nScreenWidth = width;
		nScreenHeight = height;

		setMeasuredDimension(width, height);
	}


}

/*
 * Paints a fixed background image over a colour band. The bitmap is loaded once at construction.
 * Each draw fills a rectangle as wide as the view and as tall as the bitmap with the colour set by
 * setBgColor, then draws the bitmap at the top left.
 */
package com.weather.Whole.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.weather.Whole.R;

public class ViewWeatherBg extends View{
	private int 			nScreenWidth, nScreenHeight;
	private Bitmap 			imgBackground	= null;
	private int	   	 		nBgColor	= 0x00000000;
		
	public ViewWeatherBg(Context context) {
		super(context);
		
		initSrc();
	}
	
	public ViewWeatherBg(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initSrc();
	}
	
	private void initSrc(){
		imgBackground = ((BitmapDrawable)mContext.getResources().getDrawable(R.drawable.app_main_bg)).getBitmap();
	}
	
	public void setBgColor(int color){
		nBgColor = color;
		postInvalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = new  Paint();  
		
		paint.setColor(nBgColor);
		// Filling first lets transparent parts of the bitmap show the chosen colour. The fill
		// stays invisible until setBgColor is called, because nBgColor starts fully transparent.
		canvas.drawRect(0, 0, nScreenWidth, imgBackground.getHeight(), paint);
		canvas.drawBitmap(imgBackground, 0, 0, null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width =MeasureSpec.getSize(widthMeasureSpec);
		int height =MeasureSpec.getSize(heightMeasureSpec);
		
		nScreenWidth = width;
		nScreenHeight = height;

		setMeasuredDimension(width, height);
	}
}

/*
 * Background view that fills the top with a solid colour as tall as the app_main_bg bitmap, then
 * draws that bitmap over the fill from the top-left corner. The bitmap is loaded once in either
 * constructor. setBgColor changes the fill colour and asks for a redraw.
 */
package com.miui.weather.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.weather.Whole.R;

public class ViewWeatherBg extends View
{
	private Bitmap imgBackground     = null;
	
	private int nBgColor        = 0; //背景底色色
	private int nScreenWidth    = 0;
	private int nScreenHeight   = 0;
	
	
	public ViewWeatherBg(Context context)
	{
		super(context);
		initSrc();
	}
	
	public ViewWeatherBg(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initSrc();
	}
	
	private void initSrc()
	{
		imgBackground   = ((BitmapDrawable)mContext.getResources().getDrawable(R.drawable.app_main_bg)).getBitmap();
	}
	
	
	
	public void setBgColor(int nColor)
	{
		nBgColor = nColor;
		postInvalidate();
	}
	
	/**
	 * 重写onDraw
	 * 用于显示一些资源 
	 */
	@Override
	protected void  onDraw(Canvas canvas) 
	{
		Paint pCover = new Paint();
		pCover.setColor(nBgColor);
		// The fill uses the measured width but the bitmap's own height, so the part of the view
		// below that height is not drawn. The default colour 0 is fully transparent.
		canvas.drawRect(0, 0, nScreenWidth, imgBackground.getHeight(), pCover);
		canvas.drawBitmap(imgBackground, 0, 0, null);
	}
	
	@Override
	protected void  onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
        int nWidth = MeasureSpec.getSize(widthMeasureSpec);  //手动解析
        int nHeight = MeasureSpec.getSize(heightMeasureSpec);
        nScreenWidth = nWidth;
        nScreenHeight = nHeight;
        setMeasuredDimension(nWidth, nHeight);  //设置计算的测量结果
	}
}

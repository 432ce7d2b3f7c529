/*
 * Page indicator drawn as a row of dots, one per page, with the selected dot brighter. Past nMax
 * pages it shows the current page number between two dim dots instead. Its height is fixed at 72
 * pixels and its width comes from the parent. Nothing is drawn before measuring or when there are
 * fewer than two pages.
 */
package com.miui.weather.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ViewPageBar extends View
{
	private static final int MAX_VISIBLE = 10;
	/**
	 * Value for setAnr that centres the dots. Any other value keeps them at the right edge.
	 */
	private static final int ANR_CENTER = 1;
	private int nIndex          = 0;
	private int nNums           = 0;
	private int nMax            = MAX_VISIBLE;    //可显示的最大圈数
	private int nAnr            = 0;
	
	private int nScreenWidth    = 0;
	private int nScreenHeight   = 0;
	
	public ViewPageBar(Context context)
	{
		super(context);
	}
	
	public ViewPageBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	/**
	 * 设置View最大显示个数，默认为10
	 * @param nums
	 */
	public void setMax(int nums)
	{
		nMax = nums;
	}
	
	/**
	 * 设置View对齐方式
	 */
	public void setAnr(int type)
	{
		nAnr = type;
	}
	
	/**
	 * 设置视图中圆的总数，同ViewPager对应
	 * @param nums
	 */
	public void setNums(int nums)
	{
		nNums = nums;
		nIndex = 0;
	}
	
	public int getIndex()
	{
		return nIndex;
	}
	
	/**
	 * 设置当前应该选中的
	 * @param index
	 */
	public void setIndexCurrent(int index)
	{
		// An index past the last page wraps to 0, so with 5 pages, index 5 selects the first dot.
		// Negative values are kept as given.
		nIndex = (index>nNums - 1)?0:index; 
		this.postInvalidate();
	}
	
	@Override
	protected void  onDraw(Canvas canvas) 
	{
		if (nNums < 2 || nScreenWidth == 0 || nScreenHeight == 0)
		{
			return;//只有一页，不需要显示导航
		}
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		//避免过多的圆影响显示
		if (nNums > nMax)
		{
			int nWidth = (int)paint.measureText("0000");
			// Leaves room for the number box and both dots. With nMax 10 and the text measuring
			// 40, the start is the width minus 120.
			int nXStart = nScreenWidth - (nWidth + nMax*16/2);
			paint.setColor(0x66ffffff);
			canvas.drawCircle(nXStart, nScreenHeight/2, 4, paint);
			paint.setColor(0xCCFFFFFF);
			paint.setTextSize(24);
			String str = ""+(nIndex+1);//当前选中DOT
			int nX = (int)paint.measureText(str);
			canvas.drawText(str, nXStart + 16 + (nWidth - nX)/2, nScreenHeight/2+8, paint);
			
			paint.setColor(0x66ffffff);
			canvas.drawCircle(nXStart + nWidth + 16*2, nScreenHeight/2, 4, paint);
		}
		else
		{
			// Dots are 16 pixels apart. With 5 pages on a view 480 wide, the first dot sits at 392
			// and the last at 456.
			int nXStart = nScreenWidth - (nNums*16 + 8);
			switch(nAnr)
			{
			case ANR_CENTER:
				nXStart = (nScreenWidth - ((nNums -1)*16 + 8))/2;
				break;
			}
			for (int i=0; i<nNums; i++)
			{
				if (nIndex == i)
				{
					paint.setColor(0xCCFFFFFF);
					canvas.drawCircle(16*i + nXStart, nScreenHeight/2, 4, paint);
				}
				else
				{
					paint.setColor(0x66ffffff);
					canvas.drawCircle(16*i + nXStart, nScreenHeight/2, 4, paint);
				}
			}
		}
	}
	
	
	@Override
	protected void  onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
			//手动解析测量结果
			nScreenWidth  = MeasureSpec.getSize(widthMeasureSpec);
		    nScreenHeight = 72;//强制手动定义view高度
	        setMeasuredDimension(nScreenWidth, nScreenHeight);
	}
}

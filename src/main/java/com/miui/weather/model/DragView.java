/*
 * Shows a floating, semi-transparent label holding a city name in its own window while an item is
 * dragged. show must come first: it builds the layout params and adds the view to the window
 * manager, after which setPosition moves it and hide removes it. The overlay takes neither touches
 * nor focus, so touch events keep reaching the window underneath.
 */
package com.miui.weather.model;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.weather.Whole.R;

public class DragView
{
	// 上下文
	private Context context = null;
	// 窗口
	private WindowManager objWindowsManager = null;
	// 窗口参数
	private WindowManager.LayoutParams lpWindowManager = null;
	// 拖动视图
	private View viewRoot = null;
	// 行高
	private int nH;
	// 城市Id
	private long nId;

	// 拖动控件
	public DragView(Context context)
	{
		this.context = context;
		objWindowsManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
	}

	// 显示拖动控件位置
	public void show(String name, long id, int x, int y, int w, int h)
	{
		nId = id;
		nH = h;
		lpWindowManager = new WindowManager.LayoutParams();
		lpWindowManager.gravity = Gravity.TOP;
		lpWindowManager.x = x;
		lpWindowManager.y = y;
		lpWindowManager.height = h;
		lpWindowManager.width = w;
		lpWindowManager.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		lpWindowManager.alpha = 0.8f;
		lpWindowManager.format = PixelFormat.TRANSPARENT;
		viewRoot = initView(name);
		objWindowsManager.addView(viewRoot, lpWindowManager);
	}

	// 隐藏拖动View
	public void hide()
	{
		objWindowsManager.removeView(viewRoot);
		lpWindowManager = null;
		objWindowsManager = null;
	}
	
	// 调整拖动View的位置
	public void setPosition(int x, int y)
	{
		lpWindowManager.x = x;
		// The label is raised one row height above the given y, so with h 80 and y 400 it is
		// placed at 320, one row above the touch point.
		lpWindowManager.y = y - nH;
		objWindowsManager.updateViewLayout(viewRoot, lpWindowManager);
	}

	// 初始化拖动View
	private View initView(String name)
	{
		View viewRet = null;
		LayoutInflater objInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		viewRet = objInflater.inflate(R.layout.drag_view, null, false);
		TextView vCityName = (TextView)viewRet.findViewById(R.id.drag_view_name);
		vCityName.setText(name);
		return viewRet;
	}
}

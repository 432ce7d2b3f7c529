/*
 * Base for floating dialogs that are added straight to the window manager. A subclass builds its
 * content in initView. show wraps that content in top-gravity, non-focusable, transparent layout
 * params and adds it, and hide removes it. The layout resource id given to the constructor is
 * passed back to initView on each show.
 */
package com.miui.weather.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

/**
 * 系统悬浮显示对话框自定义类。
 * 使用此类，可以方便的显示功能性悬浮对话框。
 * 支持和自定义界面配合使用。
 * 
 *
 */

public abstract class ParentDialog
{
	public LayoutInflater objInflater = null;
	public Context        context     = null;
	
	private WindowManager objWindowsManager = null;
	private WindowManager.LayoutParams lpWindowManager = null;
	private View          viewRoot  = null;
	private int           nUrl      = -1;
	
	public ParentDialog(Context context, int nRecUrl)
	{
		this.context = context;
		nUrl = nRecUrl;
		// These strings are the values of Context.WINDOW_SERVICE and
		// Context.LAYOUT_INFLATER_SERVICE.
		objWindowsManager = (WindowManager)this.context.getSystemService("window");
		objInflater       = (LayoutInflater)context.getSystemService("layout_inflater");
	}
	
	
	/**
	 * 显示自定义弹出框
	 * @param x      横坐标
	 * @param y      纵坐标
	 * @param width  宽
	 * @param height 高
	 * @param alpha
	 */
	public void show(int x, int y, int width, int height, float alpha)
	{
		lpWindowManager = new WindowManager.LayoutParams();
		lpWindowManager.gravity = Gravity.TOP;
		lpWindowManager.x       = x;
		lpWindowManager.y       = y;
    	lpWindowManager.height  = height;
    	lpWindowManager.width   = width;
    	lpWindowManager.alpha   = alpha;
		lpWindowManager.flags   = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		lpWindowManager.format  = PixelFormat.TRANSPARENT;
		viewRoot = initView(nUrl);
		objWindowsManager.addView(viewRoot, lpWindowManager);
	}
	
	/**
	 * 隐藏对话框
	 */
	public void hide()
	{
		objWindowsManager.removeView(viewRoot);
		lpWindowManager = null;
		// hide clears the window manager, so calling show or hide again on the same object throws
		// a NullPointerException. A new dialog object is needed instead.
		objWindowsManager = null;
	}
	
	/**
	 * 初始化view，由使用者编辑添加view的内容
	 * @param nRecUrl 使用的layout的资源URL
	 */
	public abstract View initView(int nRecUrl);
}

/*
 * Base for overlay dialogs that are added straight to the window manager. A subclass supplies
 * initView. Each call to show uses it to build a fresh view from the layout id given to the
 * constructor, and hide removes that view, so each show must be paired with one hide.
 */
package com.weather.Whole.view;

import android.app.Service;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

public abstract class ParentDialog {
	public LayoutInflater objInflater = null;
	public Context context = null;
	
	private WindowManager objWindowsManager = null;	
	private WindowManager.LayoutParams lpWindowManager = null;
	private View viewRoot = null;
	private int nUrl;
	
	public ParentDialog(Context context, int url){
		this.context = context;
		this.nUrl = url;
		objWindowsManager = (WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE); 
		objInflater	= (LayoutInflater)(context.getSystemService(Service.LAYOUT_INFLATER_SERVICE));
	}
	
	public void show(int x, int y, int w, int h, float alpha) {
		lpWindowManager = new WindowManager.LayoutParams();
		lpWindowManager.gravity=Gravity.TOP;//这里定义显示的位置
		lpWindowManager.x=x;
		lpWindowManager.y=y;
		lpWindowManager.height= h;
		lpWindowManager.width=w;
		lpWindowManager.alpha=alpha;
		lpWindowManager.flags=WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;//不能获得焦点
		lpWindowManager.format=PixelFormat.TRANSPARENT;
		
		// The view is built here and not in the constructor, so subclasses can set their
		// parameters between construction and show.
		viewRoot = initView(nUrl);
		
		objWindowsManager.addView(viewRoot, lpWindowManager);
	}
	
	public void hide(){
		objWindowsManager.removeView(viewRoot);
		lpWindowManager = null;
	}

	public abstract View initView(int url);
	
	
}

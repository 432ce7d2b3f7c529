/*
 * Shows a floating translucent label by adding a view straight to the WindowManager. show builds
 * the layout params and adds the view, setPosition moves it, and hide removes it. show must run
 * before setPosition or hide, because both use the params and view that show creates. hide nulls
 * the window manager, so the same instance cannot be shown or moved again afterwards.
 */
package com.weather.Whole.model;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.weather.Whole.R;

public class DragView {

	//私有成员..........................................................................................
	private Context            context                  = null;
	private WindowManager	   objWindowsManager        = null;
	private WindowManager.LayoutParams	   lpWindowManager          = null;
	private View     		   viewRoot                 = null;
	private long               nId                      = 0;
	private int                nH                       = 0;
	
	//构造函数..........................................................................................
	
	/**
	 * 构造函数
	 */
	public DragView(Context cxt) {
		
		context = cxt;
		objWindowsManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);

	}

	//公有方法..........................................................................................
	
	/**
	 * 显示
	 */
	public void show(String name, long id, int x, int y, int w, int h) {
        
		nId = id;
		nH = h;
		
		lpWindowManager = new WindowManager.LayoutParams();
        lpWindowManager.gravity        = Gravity.TOP;

        lpWindowManager.x              = x;
        lpWindowManager.y              = y;
        lpWindowManager.height         = h;
        lpWindowManager.width          = w;

        // The window neither takes touches nor takes focus, so input reaches whatever lies beneath
        // the label.
        lpWindowManager.flags          = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        lpWindowManager.alpha          = 0.8f;
        // The transparent pixel format and 0.8 alpha make the label translucent over the content
        // below.
        lpWindowManager.format         = PixelFormat.TRANSPARENT;

    	viewRoot = initView(name);
        objWindowsManager.addView(viewRoot, lpWindowManager);

	}
	
	/**
	 * 隐藏
	 */
	public void hide() {
	    
	    objWindowsManager.removeView(viewRoot);
	    
	    lpWindowManager = null;
	    // After this the instance is spent, and a later show or setPosition would hit the null
	    // manager.
	    objWindowsManager = null;
	    
	}
	
	/**
	 * 设置位置
	 */
	public void setPosition(int x, int y) {

	    lpWindowManager.x              = x;
	    // The label is lifted by the height given to show, so it sits above the point. With h=60
	    // and y=500 the window's y is 440. show, by contrast, uses y unshifted.
	    lpWindowManager.y              = y - nH;
	    objWindowsManager.updateViewLayout(viewRoot, lpWindowManager);

	}
	
	//私有方法..........................................................................................
	
	/**
	 * 初始化视图
	 */
	private View initView(String name) {
		
	    final View              ret      = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.drag_view, null, false);
	    final TextView          txt      = (TextView)ret.findViewById(R.id.drag_view_name);

	    txt.setText(name);
	    
	    return ret;
		
	}
	
}

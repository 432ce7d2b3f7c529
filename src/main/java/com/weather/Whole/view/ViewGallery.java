/*
 * Gallery subclass that adds no behaviour, only the constructor used when it is inflated from an
 * XML layout.
 */
package com.weather.Whole.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 横向滚动的页面列表; the platform Gallery does the scrolling, selection and click handling.
 */
public class ViewGallery extends Gallery{

	public ViewGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

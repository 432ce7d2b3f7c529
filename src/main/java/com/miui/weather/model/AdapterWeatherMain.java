/*
 * List adapter that shows one row per configured weather field of a ModelWeather, pairing a label
 * from the name array with the value looked up by the matching key. setWeatherInfo must be called
 * before rows are requested, since it supplies the arrays, the model and the per-row expand flags
 * that getCount, getItem and getView read. A row can be toggled between collapsed and expanded.
 * Expanding fills a detail text chosen from a string-array resource by matching the row's value
 * against the "weather1" value. Tapping the row body closes the activity's dialog.
 */
package com.miui.weather.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.weather.ActivityWeatherCycle;
import com.miui.weather.Config;
import com.weather.Whole.R;

import java.util.Calendar;

public class AdapterWeatherMain extends BaseAdapter
{
	private LayoutInflater objInflater = null;
	private String[] objName = null;
	private String[] objKey = null;
	private ModelWeather objValue = null;
	private ActivityWeatherCycle activity = null;
	/**
	 * One expand flag per row, indexed by position; it is reallocated all false on each
	 * setWeatherInfo call, so expansion state is lost when data is replaced.
	 */
	private boolean[] blnExpand = null;
	
	public AdapterWeatherMain(Context context)
	{
		// The context must be an ActivityWeatherCycle or this cast throws ClassCastException; the
		// activity is kept for closeDialog and for resources in getContent.
		activity = (ActivityWeatherCycle) context;
		objInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount()
	{
		if(objKey == null)
			return 0;
		else
		{
			int nRet = objKey.length;
			// The offset is the number of days between today and the data's date_y, so 0 means the
			// data is for today.
			int nOffset = objValue.getOffset();
			if (nOffset > 0)
			{
				// 数据晚一天时，仅在凌晨0点到7点之间显示
				Calendar objCalSrc = Calendar.getInstance();
				objCalSrc.setTimeInMillis(System.currentTimeMillis());
				int nHour = objCalSrc.get(Calendar.HOUR_OF_DAY);
				// Older data is shown only when it is exactly one day old and the hour is 0
				// through 7: offset 1 at 06:30 keeps all rows, while offset 1 at 09:00 or offset 2
				// at any hour gives an empty list.
				if (nOffset != 1 || nHour > 7 || nHour < 0)
					nRet = 0;
			}
			return nRet;
		}
	}

	@Override
	public String[] getItem(int position)
	{
		if(objKey == null)
			return null;
		else
		{
			// Out-of-range positions give null; otherwise the triple is the label, the value for
			// this row's key, and the "weather1" value, which getContent uses as a match suffix.
			if(position < 0 || position > objKey.length - 1)
				return null;
			else
				return new String[]{objName[position],
					objValue.getValue(objKey[position]),
					objValue.getValue("weather1")};
		}
	}

	@Override
	public long getItemId(int position)
	{
		if(objKey == null)
			return 0;
		else
		{
			if(position < 0 || position > objKey.length - 1)
				return 0;
			else
				return position;
		}
	}

	/**
	 * A fresh row is inflated on every call and convertView is not reused, so each row's listeners
	 * hold this call's widgets and objCur.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// 实例化View
  		View objView = objInflater.inflate(R.layout.listitem_weather_main, null, false);
  		// 实例化控件
  		LinearLayout vLine = (LinearLayout)objView.findViewById(R.id.listitem_weather_main_root);
		ImageView vImg = (ImageView)objView.findViewById(R.id.listitem_weather_main_img);
		TextView vKey = (TextView) objView.findViewById(R.id.listitem_weather_main_key);
		TextView vValue = (TextView) objView.findViewById(R.id.listitem_weather_main_value);
		LinearLayout vLineUp = (LinearLayout)objView.findViewById(R.id.listitem_weather_main_layout_up);
		LinearLayout vLineDown = (LinearLayout) objView.findViewById(R.id.listitem_weather_main_layout_down);
		TextView vContent = (TextView) objView.findViewById(R.id.listitem_weather_main_content);
		ImageView vIcon = (ImageView) objView.findViewById(R.id.listitem_weather_main_icon);
		
		// 获取数据并进行有效性检测
		String[] objCur = this.getItem(position);
		// objCur is null only for an out-of-range position, and then placeholders are shown.
		if(objCur != null)
		{
			vKey.setText(objCur[0]);
			vValue.setText(objCur[1]);
		}
		else
		{
			vKey.setText("");
			vValue.setText("...");
		}
		// 设置图标
		vImg.setImageResource(Config.N_ARRAY_WEATHER_ICON[position]);

		// blnExpand has one entry per name, so position must be below the name count; the layout
		// state is applied from the stored flag so a rebuilt row keeps its expansion.
		setContentView(blnExpand[position], vLineUp, vLineDown, vIcon);
		
		// 文本内容
		if(blnExpand[position])
			vContent.setText(getContent(objCur, position));
		
		vLine.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				activity.closeDialog();
			}
		});
		
		vIcon.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// The flag is stored in the shared array rather than the view, so the state
				// survives when the list rebuilds this row; content text is refreshed only when
				// expanding.
				blnExpand[position] = !blnExpand[position];

				if(blnExpand[position])
					vContent.setText(getContent(objCur, position));
				
				setContentView(blnExpand[position], vLineUp, vLineDown, vIcon);
			}
		});

		vContent.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Tapping the detail text toggles exactly like the arrow icon, so an expanded row
				// can be collapsed from either.
				blnExpand[position] = !blnExpand[position];
				
				if(blnExpand[position])
					vContent.setText(getContent(objCur, position));
				
				setContentView(blnExpand[position], vLineUp, vLineDown, vIcon);
			}
		});
  		
		// 返回
  		return objView;
	}

	/** 设置天气数据、天气预览值 */
	public void setWeatherInfo(String[] objKeyName, String[] objViewKey, ModelWeather objWeatherInfo)
	{
		objName = objKeyName;
		objKey = objViewKey;
		objValue = objWeatherInfo;
		// The flag array is sized from the names, so the name and key arrays are expected to have
		// the same length.
		blnExpand = new boolean[objKeyName.length];
	}
	
	/** 获取显示内容 */
	private String getContent(String[] objCur, int nIndex)
	{
		// The resource array is read as pairs: each even index holds a match key and the following
		// odd index holds the text to show.
		int nId = Config.N_ARRAY_WEATHER_CONTENT_KEY[nIndex];
		String[] objData = activity.getResources().getStringArray(nId);
		
		String strRet = null;
		for(int i = 0; i < objData.length; i += 2)
		{
			// A key matches either the value plus "_" plus the weather1 value, or the value alone,
			// and the first match in array order wins; with value "x" and weather "y", a pair
			// keyed "x_y" or "x" is taken, whichever comes first.
			if(objData[i].equals(objCur[1] + "_" + objCur[2]) == true
				|| objData[i].equals(objCur[1]) == true)
			{
				strRet = objData[i + 1];
				break;
			}
		}
		// With no match, the first pair's text is the fallback.
		if(strRet == null)
			strRet = objData[1];
		
		return strRet;
	}
	
	/** 设置内容的View视图 */
	private void setContentView(boolean blnExpand, LinearLayout vLineUp, LinearLayout vLineDown, ImageView vIcon)
	{
		// Expanded shows the lower panel and gives it the bottom-edge background; collapsed hides
		// it, moves the bottom-edge background to the upper panel and clears the lower one.
		if(blnExpand)
		{
			vLineDown.setVisibility(View.VISIBLE);
			vLineUp.setBackgroundResource(R.drawable.xml_line_bg_80);
			vLineDown.setBackgroundResource(R.drawable.xml_line_bg_80_bottom);
			vIcon.setImageResource(R.drawable.btn_arrow_up);
		}
		else
		{
			vLineDown.setVisibility(View.GONE);
			vLineUp.setBackgroundResource(R.drawable.xml_line_bg_80_bottom);
			vLineDown.setBackgroundResource(0);
			vIcon.setImageResource(R.drawable.btn_arrow_down);
		}
	}
}

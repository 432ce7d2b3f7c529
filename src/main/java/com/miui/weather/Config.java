/*
 * Holds static lookup tables for the weather screens: resource id arrays for the index items and
 * their icons, plus per-type tables for colours, animation style, particle count, image indexes,
 * icon offsets and a variable-length rule table.
 */
package com.miui.weather;

import com.weather.Whole.R;

/**
 * The two resource arrays hold 8 entries each, in matching order. Every per-type int table, and
 * the offset table, holds exactly 23 entries, so the same position lines up across all of them.
 */
public class Config
{
	/** 各天气指数内容 */
	public static final int[] N_ARRAY_WEATHER_CONTENT_KEY = { R.array.weather_info_fl, R.array.weather_info_uv,
			R.array.weather_info_dress, R.array.weather_info_comfort, R.array.weather_info_wcar,
			R.array.weather_info_hung, R.array.weather_info_msport, R.array.weather_info_travel };

	/** 各天气类型图片 */
	public static final int[] N_ARRAY_WEATHER_ICON = { R.drawable.i_w_wind, R.drawable.i_w_uv,
			R.drawable.i_w_dress, R.drawable.i_w_comfort, R.drawable.i_w_wcar,
			R.drawable.i_w_hung, R.drawable.i_w_msport, R.drawable.i_w_travel };

	/** 各天气项背景色 */
	public static final int[] N_ARRAY_WEATHER_BG_COLOR_NIGHT = { 0xff010a23, 0xff010a23, 0x00000000,
			0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00000000,
			0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00000000,
			0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00000000 };
	/**
	 * Listed in the same positional order as the night colour table above. Each value is a packed
	 * ARGB int, where a leading 0xff is fully opaque and 0x00000000 is fully transparent.
	 */
	public static final int[] N_ARRAY_WEATHER_BG_COLOR = { 0xff1e4984, 0xff1e4984, 0xff262b33,
			0xff083447, 0xff0d2249, 0xff0d2249, 0xff0d2249, 0xff0d2249, 0xff0d2249, 0xff0d2249,
			0xff0d2249, 0xff0d2249, 0xff343639, 0xff343639, 0xff343639, 0xff343639, 0xff343639,
			0xff343639, 0xff41362d, 0xff41362d, 0xff41362d, 0xff41362d, 0xff021534 };

	/** 各天气样式的图片效果 */
	public static final int[] N_ARRAY_WEATHER_ANI_STYLE = { 0, 2, 6, 0, 3, 3, 3, 8, 3, 3, 3, 3, 5, 4, 4, 4, 4, 4,
			0, 0, 0, 0, 7
			};

	/** 各天气粒子的数量 */
	public static final int[] N_ARRAY_WEATHER_ANI_PARTICE = { 0, 4, 1, 0, 90, 80, 70, 60, 50, 30, 20, 10,
			40, 60, 50, 40, 30, 15, 0, 0, 0, 0, 10 };

	/** 夜景填补图配置 */
	public static final int[] N_ARRAY_WEATHER_IMAGE_NIGHT = { 0, 1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
			-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 
			};

	/**
	 * The tables ending in A0 pair with the tables of the same name without that suffix, and
	 * unused positions hold -1. N_ARRAY_FRIEND_SMS_ITEM_RULE differs from all other tables: it has
	 * 28 rows of varying length, some holding only 0.
	 */
	public static final int[] N_ARRAY_WEATHER_IMAGE_NIGHT_A0 = { 0, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1,
			-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 
			};

	/** 各天气类型图片列表(基数项) */
	public static final int[] N_ARRAY_WEATHER_IMAGE = { 0, 1, 2, 3, 4, 4, 4, 5, 6, 7, 8, 9, 10, 11, 12,
			13, 14, 15, 16, 16, 17, 17, 18 
			};

	/** 各天气类型图片列表(偶数项) */
	public static final int[] N_ARRAY_WEATHER_IMAGE_A0 = { 0, 0, 1, 2, 3, 3, 3, 3, 4, 3, 4, 4, 5, 6, 6,
			6, 7, 7, 8, 8, 9, 9, 4 
			};

	/** 各天气图标偏移量 */
	public static final int[][] N_ARRAY_WEATHER_IMAGE_A0_OFFSET = { { 55, 29 }, { 55, 29 }, { 150, 170 },
			{ 0, 33 }, { 46, 127 }, { 46, 127 }, { 46, 127 }, // 多云
			{ 46, 127 }, { 37, 119 }, { 46, 127 }, { 37, 119 }, { 37, 119 },// 多云
			{ 12, 88 }, { 12, 88 }, { 12, 88 }, { 12, 88 }, { 37, 119 }, { 37, 119 }, { 14, 7 }, { 14, 7 }, { 0, 28 },
			{ 0, 28 }, { 37, 119 }
			};

	/** 各天气类型图片列表(基数项) */
	public static final int[] N_ARRAY_FRIEND_WEATHER_ICON = { 0, 0, -2, -3, 2, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3,
			3, 3, 3, 1, 1, 1, 1, -20 
			};

	/** 关键字短信显示条目应用规则表 */
	public static final int[][] N_ARRAY_FRIEND_SMS_ITEM_RULE = {
			{ 1, 0, 22 }, { 1, 0, 22 },
			{ 1, 4, 12 }, { 1, 4, 12 }, { 1, 4, 12 },
			{ 1, 4, 17 }, { 1, 3, 17 }, { 1, 4, 17 },
			{ 1, 4, 17 },
			{ 1, 4, 6, 13, 15, 18, 19, 22, 22 }, { 1, 4, 6, 13, 15, 18, 19, 22, 22 },
			{ 0 }, { 0 }, { 0 }, { 0 },
			{ 1, 18, 21 }, { 1, 18, 21 },
			{ 1, 13, 16, 22, 22 },
			{ 2, 1, 35 }, { 2, 1, 35 },
			{ 2, 2, 5 }, { 2, 2, 5 }, { 2, 2, 5 }, { 2, 2, 5 },
			{ 1, 1, 1 }, { 1, 0, 0 }, { 1, 0, 0 }, { 1, 2, 2 }
	};
}

package com.weather.Whole;

/**
 * Lookup tables indexed by a weather scene. Apart from the content/icon pair and the SMS rules,
 * each array has 23 entries in the same scene order, so adding or moving a scene means editing all
 * of them together. The SMS rule table has 28 rows of varying length, some only {0}, so check a
 * row's length before reading past element 0. {2,2, 5,} still holds three elements.
 */
public class Config 
{
	//老黄历内容模块，最终显示会按此顺序
		public static final int[] N_ARRAY_WEATHER_CONTENT_KEY = { R.array.weather_info_fl,   //老黄历-风力
																  R.array.weather_info_uv,   //老黄历-紫外线
																  R.array.weather_info_dress,//老黄历-穿衣
																  R.array.weather_info_comfort,//老黄历-舒适指数
																  R.array.weather_info_wcar, //老黄历-洗车
																  R.array.weather_info_hung, //老黄历-钓鱼
																  R.array.weather_info_msport,//老黄历-运动
																  R.array.weather_info_travel //老黄历-旅游
																};
		/**
		 * Entry i is the icon for entry i of N_ARRAY_WEATHER_CONTENT_KEY. Both hold 8 entries and
		 * must keep the same length and order.
		 */
		public static final int[] N_ARRAY_WEATHER_ICON = { R.drawable.i_w_wind,    //老黄历-风力
			  											   R.drawable.i_w_uv,      //老黄历-紫外线
														   R.drawable.i_w_dress,   //老黄历-穿衣
														   R.drawable.i_w_comfort, //老黄历-舒适指数
														   R.drawable.i_w_wcar,    //老黄历-洗车
														   R.drawable.i_w_hung,    //老黄历-钓鱼
														   R.drawable.i_w_msport,  //老黄历-运动
														   R.drawable.i_w_travel   //老黄历-旅游
														};
		
		//旧版背景色值
		public static final int[] N_ARRAY_WEATHER_BG_COLOR_NIGHT = {      0xFF010A23, //夜晚兼容
																          0xFF010A23, //夜晚兼容-雨
																		  0,
																		  0,
																		  0,
																		  0,
																		  0,
																		  0,
																		  0,
																		  0,
																		  0,
																		  0,
																		  0,
																		  0,
																		  0,
																		  0,
																		  0,
																		  0,
																		  0,
																		  0,
																		  0,
																		  0,
																		  0
																		  };
				
		/**
		 * Colors are 0xAARRGGBB with full alpha. The night table above has the same 23-entry
		 * layout, but only its first two entries are set. The rest are 0, which as a color is
		 * fully transparent.
		 */
		public static final int[] N_ARRAY_WEATHER_BG_COLOR = {          0xFF1E4984, //夜晚兼容
																		0xFF1E4984, //夜晚兼容-雨
																		0xFF262B33, //晴天-日出前
																		0xFF083447, //晴天-日出
																		0xFF0D2249, //晴天-日出后
																		0xFF0D2249, //晴天兼容、晴天中午过后
																		0xFF0D2249, //晴天兼容、晴天中午过后
																		0xFF0D2249, //晴天兼容、晴天中午过后
																		0xFF0D2249, //晴天兼容、晴天中午过后
																		0xFF0D2249, //晴天兼容、晴天中午过后
																		0xFF0D2249, //晴天兼容、晴天中午过后
																		0xFF0D2249, //晴天兼容、晴天中午过后
																		0xFF343639,// 晴天-日落前
																		0xFF343639,// 晴天-日落
																		0xFF343639,// 晴天-日落后
																		0xFF343639,// 晴天-夜
																		0xFF343639,// 晴天-夜
																		0xFF343639,// 晴天-夜
																		0xFF41362D, //多云-日出前
																		0xFF41362D, //多云-日出
																		0xFF41362D, //多云-日落前
																		0xFF41362D, //多云-日落
																		0xFF021534  //夜-黑夜
																		};

		/**
		 * The same style code recurs across scenes, for example 3 for most sunny entries and 4 for
		 * the sunset and night ones.
		 */
		public static final int[] N_ARRAY_WEATHER_ANI_STYLE = {   0, //夜晚兼容
																   2, //夜晚兼容-雨
																   6, //晴天-日出前
																   0, //晴天-日出
																   3, //晴天-日出后
																   3, //晴天兼容
																   3, //晴天兼容
																   8, //晴天兼容
																   3, //晴天兼容
																   3, //晴天兼容
																   3, //晴天兼容
																   3, //晴天兼容
																   5, //晴天-日落前
																   4, //晴天-日落
																   4, //晴天-日落后
																   4, //晴天-夜
																   4, //晴天-夜
																   4, //晴天-夜
																   0, //日夜兼容-多云
																   0, //日夜兼容-多云
																   0, //日夜兼容-多云
																   0, //日夜兼容-多云
																   7, //日夜兼容-多云
																   };
		
		/**
		 * Paired with N_ARRAY_WEATHER_ANI_STYLE at the same index. Across the sunny run from scene
		 * 4 it falls from 90 to 10.
		 */
		public static final int[] N_ARRAY_WEATHER_ANI_PARTICE = { 0,   //夜晚兼容
																  4,   //夜晚兼容-雨
																  1,   //晴天-日出前
																  0,   //晴天-日出
																  90,  //晴天-日出后
																  80,  //晴天兼容
																  70,  //晴天兼容
																  60,  //晴天兼容
																  50,  //晴天兼容
																  30,  //晴天兼容
																  20,  //晴天兼容
																  10,  //晴天兼容
																  40,//晴天-日落前
																  60,//晴天-日落
																  50,//晴天-日落后
																  40,//晴天-夜
																  30,//晴天-夜
																  15,//晴天-夜
																  0,//日夜兼容-多云
																  0,//日夜兼容-多云
																  0,//日夜兼容-多云
																  0,//日夜兼容-多云
																  10,//日夜兼容-多云
																  };
		
		/**
		 * Only the first two scenes have a value here. -1 cannot index an array, so callers must
		 * test for it before any lookup.
		 */
		public static final int[] N_ARRAY_WEATHER_IMAGE_NIGHT      = { 0,   //夜晚兼容
																       1,   //夜晚兼容-雨
																       -1,   //晴天-日出前
																       -1,   //晴天-日出
																       -1,   //晴天-日出后
																       -1,   //晴天兼容
																       -1,   //晴天兼容
																       -1,   //晴天兼容
																       -1,   //晴天兼容
																       -1,   //晴天兼容
																       -1,   //晴天兼容
																       -1,   //晴天兼容
																       -1,//晴天-日落前
																       -1,//晴天-日落
																       -1,//晴天-日落后
																       -1,//晴天-夜
																       -1,//晴天-夜
																       -1,//晴天-夜
																       -1,//日夜兼容-多云
																       -1,//日夜兼容-多云
																       -1,//日夜兼容-多云
																       -1,//日夜兼容-多云
																       -1,//日夜兼容-多云
																	};
		/**
		 * Same layout as N_ARRAY_WEATHER_IMAGE_NIGHT, but both night scenes share 0.
		 */
		public static final int[] N_ARRAY_WEATHER_IMAGE_NIGHT_A0   = { 0,    //夜晚兼容
																      0,     //夜晚兼容-雨
																      -1,    //晴天-日出前
																      -1,    //晴天-日出
																      -1,    //晴天-日出后
																      -1,    //晴天兼容
																      -1,    //晴天兼容
																      -1,    //晴天兼容
																      -1,    //晴天兼容
																      -1,    //晴天兼容
																      -1,    //晴天兼容
																      -1,    //晴天兼容
																      -1,    //晴天-日落前
																      -1,    //晴天-日落
																      -1,    //晴天-日落后
																      -1,    //晴天-夜
																      -1,    //晴天-夜
																      -1,    //晴天-夜
																      -1,    //日夜兼容-多云
																      -1,    //日夜兼容-多云
																      -1,    //日夜兼容-多云
																      -1,    //日夜兼容-多云
																      -1,    //日夜兼容-多云
																	};
		
		/**
		 * Scenes may share a value: scenes 4 to 6 all give 4, and 18 and 19 give 16. That makes 19
		 * distinct values for 23 scenes.
		 */
		public static final int[] N_ARRAY_WEATHER_IMAGE      	= { 0,   //夜晚兼容
																	1,   //夜晚兼容-雨
																	2,   //晴天-日出前
																	3,   //晴天-日出
																	4,   //晴天-日出后
																	4,   //晴天兼容
																	4,   //晴天兼容
																	5,   //晴天兼容
																	6,   //晴天兼容
																	7,   //晴天兼容
																	8,   //晴天兼容
																	9,   //晴天兼容
																	10,   //晴天-日落前
																	11,   //晴天-日落
																	12,   //晴天-日落后
																	13,   //晴天-夜
																	14,   //晴天-夜
																	15,   //晴天-夜
																	16,   //日夜兼容-多云
																	16,   //日夜兼容-多云
																	17,   //日夜兼容-多云
																	17,   //日夜兼容-多云
																	18,   //日夜兼容-多云
																};
		
		/**
		 * Values run from 0 to 9 and do not follow N_ARRAY_WEATHER_IMAGE one to one. Scenes 7 and
		 * 9 give 3, while scene 8 gives 4.
		 */
		public static final int[] N_ARRAY_WEATHER_IMAGE_A0   ={  0,    //夜晚兼容
																  0,   //夜晚兼容-雨
																  1,   //晴天-日出前
																  2,   //晴天-日出
																  3,   //晴天-日出后
																  3,   //晴天兼容
																  3,   //晴天兼容
																  3,   //晴天兼容
																  4,   //晴天兼容
																  3,   //晴天兼容
																  4,   //晴天兼容
																  4,   //晴天兼容
																  5,    //晴天-日落前
																  6,    //晴天-日落
																  6,    //晴天-日落后
																  6,    //晴天-夜
																  7,    //晴天-夜
																  7,    //晴天-夜
																  8,    //日夜兼容-多云
																  8,    //日夜兼容-多云
																  9,    //日夜兼容-多云
																  9,    //日夜兼容-多云
																  4,    //日夜兼容-多云
																};
		
		/**
		 * Two ints per scene, read together with N_ARRAY_WEATHER_IMAGE_A0 at the same index.
		 * Scenes that share an A0 value share offsets, so A0 value 4 always gives {37,119}.
		 */
		public static final int[][] N_ARRAY_WEATHER_IMAGE_A0_OFFSET = new int[][]
																			 {
																			  {55,29}, //夜晚兼容
																			  {55,29}, //夜晚兼容-雨
																			  {150,170}, //晴天-日出前
																			  {0,33}, //晴天-日出
																			  {46,127}, //晴天-日出后
																			  {46,127}, //晴天兼容
																			  {46,127}, //晴天兼容
																			  {46,127}, //晴天兼容
																			  {37,119}, //晴天兼容
																			  {46,127}, //晴天兼容
																			  {37,119}, //晴天兼容
																			  {37,119}, //晴天兼容
																			  {12,88}, //晴天-日落前
																			  {12,88}, //晴天-日落
																			  {12,88}, //晴天-日落后
																			  {12,88}, //晴天-夜
																			  {37,119}, //晴天-夜
																			  {37,119}, //晴天-夜
																			  {14,7}, //日夜兼容-多云
																			  {14,7}, //日夜兼容-多云
																			  {0,28}, //日夜兼容-多云
																			  {0,28}, //日夜兼容-多云
																			  {37,119}, //日夜兼容-多云
																			 };  
		
		/**
		 * Has the same 23 scene slots, numbered in the comments. It mixes the negative codes -2,
		 * -3 and -20 with small non-negative ones, so it cannot be used directly as an array
		 * index.
		 */
		public static final int N_ARRAY_FRIEND_WEATHER_ICON[] = new int[]
				 {  0,  //0-兼容
					0,  //1-夜晚兼容-雨
					-2,  //2-晴天兼容
					-3,  //3-晴天-11-13时
				    2,  //4-晴天兼容（1图重复）
				    2,//5-晴天兼容（2图）
				    2,//6-晴天兼容（3图）
				    2,  //7-晴天-16-18时
				    2,//8-晴天兼容（3图）
				    2,//9-晴天兼容（1图）
				    2,//10-晴天兼容（1图）
				    2,//11-晴天兼容（1图）
				    3,//12-多云兼容（1图重复）
				    3,//13-多云兼容（2图）
				    3,//14-多云兼容（3图）
				    3, //15-多云兼容（4图）
				    3,//16-阴天兼容（2图）
				    3,//17-阴天兼容（3图）
				    1, //18-日夜兼容-多云、阴天（1图重复）
				    1, //19-日夜兼容-多云、阴天（2图）
				    1, //20-日夜兼容-多云、阴天（3图）
				    1, //21-日夜兼容-多云、阴天（4图）
				    -20 }; //22-夜天兼容
			    
		
		/*
		 * 参数说明：
		 * id_中的num:值
		 * 文件路径：ic_w
		 * 文件形式：id_num1.png,id_num2.png,id_num3.png
		 * 
		 * N_ARRAY_FRIEND_SMS_ITEM_RULE数组格式
		 * arr1 -RAND-参数
		 * arr2 -GIF类型参数(arr)，0，不需要，1，串图，2，重复
		 * arr3 -GIF类型参数(arr_1)
		 * ~
		 */
		public static final int N_ARRAY_FRIEND_SMS_ITEM_RULE[][] = new int[][]
					 { //0-兼容
						{1,0, 22},
						{1,0, 22},
					   //多云-png兼容3图串图
						{1,4, 12},
						{1,4, 12},
						{1,4, 12},
					    {1,4, 17},
					    {1,3, 17},
					    {1,4, 17},
					    {1,4, 17},
					    //晴天-兼容4图
					    {1, 4,6,13, 15, 18, 19, 22, 22},
					    {1, 4,6,13, 15, 18, 19, 22, 22},
						//阴天-废弃
					    {0},
					    {0},
					    {0}, 
					    {0},
					    {1,18, 21},
					    {1,18, 21},
					    {1,13, 16, 22,22},
					    {2,1, 35},
					    {2,1, 35},
					    {2,2, 5,},
					    {2,2, 5,},
					    {2,2, 5,},
					    {2,2, 5,},
					    {1,1, 1},
					    {1, 0, 0},
					    {1,0, 0},
					    {1,2, 2}
					  };
}

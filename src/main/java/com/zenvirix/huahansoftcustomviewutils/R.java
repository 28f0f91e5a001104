package com.zenvirix.huahansoftcustomviewutils;

public final class R {
	public static final class attr {
		/**
		 * 轮播属性
		 */
		public static final int canLoop=0x7f01011d;
		public static final int indicatorPaddingLeft=0x7f01011e;
		public static final int indicatorPaddingRight=0x7f01011f;
		public static final int indicatorAlign=0x7f010120;
		public static final int middle_page_cover=0x7f010121;
		public static final int open_mz_mode=0x7f01011c;
		/**
		 * 圆角
		 */
		public static final int round_as_circle=0x7f010154;
		public static final int round_corner=0x7f010155;
		public static final int round_corner_top_left=0x7f010156;
		public static final int round_corner_top_right=0x7f010157;
		public static final int round_corner_bottom_left=0x7f010158;
		public static final int round_corner_bottom_right=0x7f010159;
		public static final int stroke_color=0x7f01015a;
		public static final int stroke_width=0x7f01015b;
		/**
		 * RecyclerView属性
		 */
		public static final int layoutManager=0x7f01015c;
		public static final int spanCount=0x7f01015d;
		public static final int reverseLayout=0x7f01015e;
		public static final int stackFromEnd=0x7f01015f;
		public static final int percent=0x7f01017b;
		public static final int duration=0x7f01017c;
		public static final int default_panel=0x7f01017d;
	}
	public static final class dimen {
		/** Maximum distance to scroll when RecyclerView is autoscrolling due to swipe and drag.
       *  When an item that is being swiped/dragged reaches the top/bottom 12.5%
       *  of the RecyclerView, RecyclerView will scroll in that direction in proportion of
       *  how close the item is to the edge.
       * */
		public static final int item_touch_helper_max_drag_scroll_per_frame=0x7f080084;

		/** Maximum swipe/drag velocity that system will dispatch */
		public static final int item_touch_helper_swipe_escape_max_velocity=0x7f080085;

		/** Minimum swipe/drag velocity  that system will dispatch */
		public static final int item_touch_helper_swipe_escape_velocity=0x7f080086;
	}
	public static final class drawable {
		public static final int banner_indicator_normal=0x7f020070;
		public static final int banner_indicator_selected=0x7f020071;
	}
	public static final class id {
		public static final int center=0x7f0e0039;
		public static final int left=0x7f0e003e;
		public static final int right=0x7f0e003f;

		/**
		 * 轮播控件
		 */
		public static final int mzbanner_vp=0x7f0e013d;
		public static final int banner_indicator_container=0x7f0e013e;
		public static final int banner_image=0x7f0e013f;
		public static final int front=0x7f0e0063;
		public static final int behind=0x7f0e0062;
		public static final int item_touch_helper_previous_elevation=0x7f0e0014;
		public static final int gone=0x7f0e0059;
	}
	public static final class layout {
		/**
		 * 轮播布局
		 */
		public static final int banner_effect_layout=0x7f040039;
		public static final int banner_normal_layout=0x7f04003c;

		public static final int banner_item=0x7f04003a;
	}
	public static final class string {
		public static final int app_name=0x7f07004c;
	}
	public static final class styleable {
		/**
		 * 轮播属性
		 */
		public static final int [] HHBannerView={
			0x7f01011c, 0x7f01011d, 0x7f01011e,
			0x7f01011f, 0x7f010120, 0x7f010121
		};
		public static final int HHBannerView_open_mz_mode = 0;
		public static final int HHBannerView_canLoop = 1;
		public static final int HHBannerView_indicatorPaddingLeft = 2;
		public static final int HHBannerView_indicatorPaddingRight = 3;
		public static final int HHBannerView_indicatorAlign = 4;
		public static final int HHBannerView_middle_page_cover = 5;

		/**
		 * 圆角
		 */
		public static final int[] RCRelativeLayout={
			0x7f010154, 0x7f010155, 0x7f010156,
	        0x7f010157, 0x7f010158, 0x7f010159,
	        0x7f01015a, 0x7f01015b
		};
		public static final int RCRelativeLayout_round_as_circle=0;
		public static final int RCRelativeLayout_round_corner=1;
		public static final int RCRelativeLayout_round_corner_top_left=2;
		public static final int RCRelativeLayout_round_corner_top_right=3;
		public static final int RCRelativeLayout_round_corner_bottom_left=4;
		public static final int RCRelativeLayout_round_corner_bottom_right=5;
		public static final int RCRelativeLayout_stroke_color=6;
		public static final int RCRelativeLayout_stroke_width=7;

		/**
		 * RecyclerView属性
		 */
		public static final int[] RecyclerView={
			0x010100c4, 0x010100f1, 0x7f01015c,
	        0x7f01015d, 0x7f01015e, 0x7f01015f
		};
		public static final int RecyclerView_android_orientation=0;
		public static final int RecyclerView_android_descendantFocusability=1;
		public static final int RecyclerView_layoutManager=2;
		public static final int RecyclerView_spanCount=3;
		public static final int RecyclerView_reverseLayout=4;
		public static final int RecyclerView_stackFromEnd=5;

		public static final int[] SlideDetailsLayout={
			0x7f01017b, 0x7f01017c, 0x7f01017d
		};
		public static final int SlideDetailsLayout_percent=0;
		public static final int SlideDetailsLayout_duration=1;
		public static final int SlideDetailsLayout_default_panel=2;
	}
}

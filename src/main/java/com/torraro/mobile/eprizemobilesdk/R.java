package com.torraro.mobile.eprizemobilesdk;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
	public static final class string {
		public static final int menu_settings = 0x7f06006b;
		public static final int hello_world = 0x7f060061;
		public static final int app_name = 0x7f06003b;
	};
	public static final class layout {
		public static final int activity_epzpromo_library = 0x7f030016;
	};
	public static final class menu {
		public static final int activity_epzpromo_library = 0x7f0e0000;
	};
	public static final class style {
		public static final int AppTheme = 0x7f0a0042;
		public static final int AppBaseTheme = 0x7f0a0000;
		public static final int WebViewTheme = 0x7f0a0060;
		public static final int Widget_AutoCompleteTextViewLight = 0x7f0a0062;
		public static final int Widget_DropDownItemLight = 0x7f0a0063;
	};
	public static final class drawable {
		public static final int epz_loading_icon = 0x7f020095;
		public static final int epz_menu_back = 0x7f020096;
		public static final int epz_menu_close_clear_cancel = 0x7f020097;
		public static final int epz_menu_forward = 0x7f020098;
		public static final int epz_menu_loading_1 = 0x7f020099;
		public static final int epz_menu_loading_2 = 0x7f02009a;
		public static final int epz_menu_loading_3 = 0x7f02009b;
		public static final int epz_menu_loading_4 = 0x7f02009c;
		public static final int epz_menu_loading_5 = 0x7f02009d;
		public static final int epz_menu_loading_6 = 0x7f02009e;
		public static final int epz_menu_loading_7 = 0x7f02009f;
		public static final int epz_menu_loading_8 = 0x7f0200a0;
		public static final int epz_menu_refresh = 0x7f0200a1;
		public static final int epz_webview_toolbar_bg = 0x7f0200a2;
		public static final int epz_webview_toolbar_divider = 0x7f0200a3;
	};
	public static final class id {
		public static final int menu_settings = 0x7f0d015d;
	};
}

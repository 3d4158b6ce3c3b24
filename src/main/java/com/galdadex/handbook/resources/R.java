package com.galdadex.handbook.resources;

public final class R {
	private R(){}


	public static final class color {
		public static final int blue          = 0x7f05001f;
		public static final int custom        = 0x7f05005b;
		public static final int white         = 0x7f0500b5;
		private color() {}

	}
	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f06004b;
		public static final int activity_vertical_margin   = 0x7f06004c;
		private dimen() {}

	}
	public static final class string {
		public static final int action_settings = 0x7f0e0027;
		public static final int hello_world     = 0x7f0e0056;
		public static final int loading         = 0x7f0e0059;
		private string() {}

	}
	public static final class style {
		public static final int AppBaseTheme = 0x7f0f0006;
		public static final int AppTheme     = 0x7f0f0007;
		private style() {}

	}
}

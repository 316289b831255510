package ray.toolkit.pocketx;

/**
 * 内置资源类，用于存放toolkit中使用的资源
 */
public final class R {

	private R(){}
	
	public static final class attr {
		/** position */
		public static final int position = 0x7f04022f;
		/** text */
		public static final int text = 0x7f040338;
		/** textColor */
		public static final int textColor = 0x7f04034f;
		/** textSize */
		public static final int textSize = 0x7f040354;
		/** textView */
		public static final int textView = 0x7f040356;
		/** ll_divider */
		public static final int ll_divider = 0x7f0401d5;
		/** ll_dividerAlignStartWith */
		public static final int ll_dividerAlignStartWith = 0x7f0401d6;
		/** ll_dividerApplyLayoutPadding */
		public static final int ll_dividerApplyLayoutPadding = 0x7f0401d7;
		/** ll_dividerHeight */
		public static final int ll_dividerHeight = 0x7f0401d8;
		/** ll_dividerPadding */
		public static final int ll_dividerPadding = 0x7f0401d9;
		/** ll_dividerPaddingLeft */
		public static final int ll_dividerPaddingLeft = 0x7f0401da;
		/** ll_dividerPaddingRight */
		public static final int ll_dividerPaddingRight = 0x7f0401db;
		/** ll_dividerRightOf */
		public static final int ll_dividerRightOf = 0x7f0401dc;
		/** ll_dividerTopAndBottom */
		public static final int ll_dividerTopAndBottom = 0x7f0401dd;
		/** ll_drawBottomDivider */
		public static final int ll_drawBottomDivider = 0x7f0401de;
		/** eis_imageView */
		public static final int eis_imageView = 0x7f04012e;
		/** eis_position */
		public static final int eis_position = 0x7f04012f;
		/** gl_horizontalSpacing */
		public static final int gl_horizontalSpacing = 0x7f040184;
		/** gl_numColumns */
		public static final int gl_numColumns = 0x7f040185;
		/** gl_verticalSpacing */
		public static final int gl_verticalSpacing = 0x7f040186;
		/** rv_alpha */
		public static final int rv_alpha = 0x7f040261;
		/** rv_centered */
		public static final int rv_centered = 0x7f040262;
		/** rv_color */
		public static final int rv_color = 0x7f040263;
		/** rv_framerate */
		public static final int rv_framerate = 0x7f040264;
		/** rv_rippleDuration */
		public static final int rv_rippleDuration = 0x7f040265;
		/** rv_ripplePadding */
		public static final int rv_ripplePadding = 0x7f040266;
		/** rv_zoom */
		public static final int rv_zoom = 0x7f040268;
		/** rv_zoomDuration */
		public static final int rv_zoomDuration = 0x7f040269;
		/** rv_zoomScale */
		public static final int rv_zoomScale = 0x7f04026a;

		private attr(){}
	}
	
	public static final class layout {
	    public static final int dialog_frame=0x7f0c003b;
	    public static final int dialog_option_list=0x7f0c003c;
	    public static final int dialog_option_row=0x7f0c003d;
	    public static final int dialog_primary_button=0x7f0c003e;
	    public static final int dialog_secondary_button=0x7f0c0042;

		private layout(){}
	}
	
	public static final class anim {
		public static final int dialog_in = 0x7f010010;
		public static final int dialog_out = 0x7f010011;
		private anim(){}
	}
	
	public static final class color {
		public static final int text= 0x7f0600b0;
		public static final int text_dark= 0x7f0600b4;
		public static final int text_light= 0x7f0600b6;
		public static final int rippelColor = 0x7f0600a1;
		public static final int white = 0x7f0600c7;
		public static final int black = 0x7f06001f;
		public static final int light_text_primary = 0x7f060068;
		public static final int light_text_secondary = 0x7f060069;
		public static final int light_text_disabled = 0x7f060067;
		public static final int dark_text_primary = 0x7f060043;
		public static final int dark_text_secondary = 0x7f060044;
		public static final int dark_text_disabled = 0x7f060042;
		public static final int dialog_title_bar = 0x7f060054;
		public static final int dialog_body = 0x7f060052;
		public static final int dialog_title_color = 0x7f060055;
		public static final int dialog_message_color = 0x7f060053;
		private color(){}
	}

	public static final class dimen {
		public static final int space_xl = 0x7f0700f6;
	    public static final int dialog_bg_corner=0x7f07008b;
	    public static final int dialog_btn_vertical_padding=0x7f07008c;
	    public static final int dialog_button_margin=0x7f07008d;
		public static final int text_size_l=0x7f0700fe;
	    public static final int btn_min_width=0x7f070050;
	    public static final int text_size_xxl=0x7f070103;
	    public static final int space_m=0x7f0700f4;
		public static final int icon_size_s=0x7f0700a3;
	    public static final int thumbnail_xxl=0x7f07010a;
	    public static final int icon_size_xxxs=0x7f0700a9;
	    public static final int btn_corner_radius=0x7f07004f;
	    public static final int dialog_min_height=0x7f07008e;
	    public static final int dialog_space_h=0x7f07008f;
	    public static final int dialog_space_v=0x7f070090;
	    public static final int icon_size_l=0x7f0700a1;
	    public static final int icon_size_m=0x7f0700a2;
	    public static final int icon_size_xl=0x7f0700a4;
	    public static final int icon_size_xs=0x7f0700a5;
	    public static final int icon_size_xxl=0x7f0700a6;
	    public static final int icon_size_xxs=0x7f0700a7;
	    public static final int icon_size_xxxl=0x7f0700a8;
	    public static final int space_l=0x7f0700f3;
	    public static final int space_s=0x7f0700f5;
	    public static final int space_xs=0x7f0700f7;
	    public static final int space_xxl=0x7f0700f8;
	    public static final int space_xxs=0x7f0700f9;
	    public static final int space_xxxl=0x7f0700fa;
	    public static final int text_size_m=0x7f0700ff;
	    public static final int text_size_s=0x7f070100;
	    public static final int text_size_xl=0x7f070101;
	    public static final int text_size_xs=0x7f070102;
	    public static final int text_size_xxs=0x7f070104;
	    public static final int thumbnail_l=0x7f070105;
	    public static final int thumbnail_m=0x7f070106;
	    public static final int thumbnail_s=0x7f070107;
	    public static final int thumbnail_xl=0x7f070108;
	    public static final int thumbnail_xs=0x7f070109;
	    public static final int thumbnail_xxs=0x7f07010b;
	    public static final int titleBarHeight=0x7f07010c;
	    public static final int titleBarIconInset=0x7f07010d;
	    public static final int titleBarIconSize=0x7f07010e;

		private dimen(){}
	}

	public static final class drawable {
        public static final int dialog_background=0x7f08008a;
        public static final int dialog_title_background=0x7f080090;
        public static final int ic_close=0x7f0800a1;
        public static final int dialog_option_background=0x7f08008d;
        public static final int dialog_option_def=0x7f08008e;
        public static final int dialog_option_press=0x7f08008f;
        public static final int image_none=0x7f080103;

		private drawable(){}
	}

	public static final class id {
	    /** XML layout */
	    public static final int dialog_base_layout=0x7f09008d;
	    /** XML layout */
	    public static final int dialog_buttons_layout=0x7f09008e;
	    /** XML layout */
	    public static final int dialog_close=0x7f09008f;
	    /** XML layout */
	    public static final int dialog_custom_layout=0x7f090090;
	    /** XML layout */
	    public static final int dialog_default_layout=0x7f090091;
	    /** XML layout */
	    public static final int dialog_message=0x7f090092;
	    /** XML layout */
	    public static final int dialog_title=0x7f090095;
	    /** XML layout */
	    public static final int message_container=0x7f090128;
	    /** XML layout */
	    public static final int message_icon=0x7f090129;
		public static final int rectangle = 0x7f090167;
		public static final int right = 0x7f090168;
		public static final int simpleRipple = 0x7f090190;
		public static final int top = 0x7f0901da;
		public static final int left = 0x7f09010a;
		public static final int bottom = 0x7f09005c;
		public static final int doubleRipple = 0x7f090097;
		public static final int center = 0x7f09006c;
		private id(){}
	}
	
	public static final class string {
		public static final int exit = 0x7f0f0093;
		public static final int confirm = 0x7f0f0069;
		public static final int back = 0x7f0f0060;
		public static final int cancel = 0x7f0f0064;
		public static final int ok = 0x7f0f0140;
		public static final int clear = 0x7f0f0067;
		public static final int close = 0x7f0f0068;
		public static final int add = 0x7f0f005a;
		public static final int delete = 0x7f0f006c;
		public static final int yes = 0x7f0f0248;
		public static final int no = 0x7f0f013f;
		public static final int retry = 0x7f0f0148;
		public static final int save = 0x7f0f0149;
		public static final int _new = 0x7f0f0000;
		public static final int fa_weixin = 0x7f0f00ac;
		public static final int fa_zhifubao = 0x7f0f00ad;
		public static final int fa_category = 0x7f0f0096;
		public static final int fa_minus_sign = 0x7f0f00a0;
		public static final int fa_credit_card = 0x7f0f0099;
		public static final int fa_instagram = 0x7f0f009e;
		public static final int fa_ok = 0x7f0f00a1;
		public static final int fa_cash = 0x7f0f0095;
		public static final int fa_search = 0x7f0f00a7;
		public static final int fa_pencil = 0x7f0f00a3;
		public static final int fa_edit = 0x7f0f009d;
		public static final int set = 0x7f0f014b;
		public static final int start = 0x7f0f014d;
		public static final int pause = 0x7f0f0146;
		public static final int stop = 0x7f0f014f;
		public static final int submit = 0x7f0f0150;
		public static final int fa_list_alt = 0x7f0f009f;
		public static final int fa_remove = 0x7f0f00a6;
		public static final int fa_star = 0x7f0f00a8;
		public static final int fa_thumbs_up = 0x7f0f00aa;
		public static final int fa_credit_card3 = 0x7f0f009c;
		public static final int fa_star_empty = 0x7f0f00a9;
		public static final int fa_credit_card1 = 0x7f0f009a;
		public static final int fa_time = 0x7f0f00ab;
		public static final int fa_credit_card2 = 0x7f0f009b;
		public static final int fa_plus_sign  = 0x7f0f00a5;
		public static final int fa_plus  = 0x7f0f00a4;
		public static final int fa_chevron_down = 0x7f0f0097;
		public static final int fa_bell = 0x7f0f0094;
		public static final int fa_chevron_up = 0x7f0f0098;
		public static final int fa_order = 0x7f0f00a2;
		public static final int dialog_width_scale= 0x7f0f006e;
		public static final int wdp= 0x7f0f0240;
		public static final int font_fa = 0x7f0f00b0;
		private string(){}
	}

	//添加对话框的Style
	public static final class style {
		public static final int DialogAnimation = 0x7f1000d6;
		public static final int CustomDialogBaseTheme= 0x7f1000d2;
		public static final int DialogX_Message= 0x7f1000e5;
		public static final int DialogX_OptionList_Row= 0x7f1000e7;
		public static final int DialogX_Title= 0x7f1000e8;
		public static final int DialogX= 0x7f1000da;
		public static final int DialogX_Layout_Default= 0x7f1000e3;
		public static final int DialogX_Layout_Button= 0x7f1000e1;
		public static final int DialogX_Button_Primary= 0x7f1000dd;
		public static final int DialogX_Button= 0x7f1000db;
		public static final int DialogX_Button_Secondary= 0x7f1000de;
		public static final int DialogX_Layout_Frame= 0x7f1000e4;
		public static final int DialogX_Layout_Custom= 0x7f1000e2;
		public static final int DialogX_CloseButton= 0x7f1000df;
		public static final int DialogX_Layout= 0x7f1000e0;
		public static final int DialogX_OptionList= 0x7f1000e6;

		private style(){}
	}
	
	public static final class styleable {
		public static final int EasyImageSwitcher_eis_imageView = 0x0;
		public static final int EasyImageSwitcher_eis_position = 0x1;
		public static final int EasyTextSwitcher_position = 0x0;
		public static final int EasyTextSwitcher_text = 0x1;
		public static final int EasyTextSwitcher_textColor = 0x2;
		public static final int EasyTextSwitcher_textSize = 0x3;
		public static final int EasyTextSwitcher_textView = 0x4;
		public static final int GridLayout_gl_horizontalSpacing = 0x0;
		public static final int GridLayout_gl_numColumns = 0x1;
		public static final int GridLayout_gl_verticalSpacing = 0x2;
		public static final int ListLinearLayout_ll_divider = 0x0;
		public static final int ListLinearLayout_ll_dividerAlignStartWith = 0x1;
		public static final int ListLinearLayout_ll_dividerApplyLayoutPadding = 0x2;
		public static final int ListLinearLayout_ll_dividerHeight = 0x3;
		public static final int ListLinearLayout_ll_dividerPadding = 0x4;
		public static final int ListLinearLayout_ll_dividerPaddingLeft = 0x5;
		public static final int ListLinearLayout_ll_dividerPaddingRight = 0x6;
		public static final int ListLinearLayout_ll_dividerRightOf = 0x7;
		public static final int ListLinearLayout_ll_dividerTopAndBottom = 0x8;
		public static final int ListLinearLayout_ll_drawBottomDivider = 0x9;
		public static final int RippleView_rd_enable = 0x0;
		public static final int RippleView_rd_style = 0x1;
		public static final int RippleView_rv_alpha = 0x2;
		public static final int RippleView_rv_centered = 0x3;
		public static final int RippleView_rv_color = 0x4;
		public static final int RippleView_rv_framerate = 0x5;
		public static final int RippleView_rv_rippleDuration = 0x6;
		public static final int RippleView_rv_ripplePadding = 0x7;
		public static final int RippleView_rv_type = 0x8;
		public static final int RippleView_rv_zoom = 0x9;
		public static final int RippleView_rv_zoomDuration = 0xa;
		public static final int RippleView_rv_zoomScale = 0xb;
		/**
		  *@styleable EasyImageSwitcher
		  
		  */
		public static final int[] EasyImageSwitcher = {
			0x7f04012e, 0x7f04012f
		};
		/**
		  *@styleable EasyTextSwitcher
		  
		  */
		public static final int[] EasyTextSwitcher = {
			0x7f04022f, 0x7f040338, 0x7f04034f, 0x7f040354,
			0x7f040356
		};
		/**
		  *@styleable GridLayout Attrs
		  
		  */
		public static final int[] GridLayout = {
			0x7f040184, 0x7f040185, 0x7f040186
		};
		/**
		  *@styleable ListLinearLayout
		  
		  */
		public static final int[] ListLinearLayout = {
			0x7f0401d5, 0x7f0401d6, 0x7f0401d7, 0x7f0401d8,
			0x7f0401d9, 0x7f0401da, 0x7f0401db, 0x7f0401dc,
			0x7f0401dd, 0x7f0401de
		};
		/**
		  *@styleable RippleView
		*/
		public static final int[] RippleView = {
			0x7f04024f, 0x7f04025a, 0x7f040261, 0x7f040262,
			0x7f040263, 0x7f040264, 0x7f040265, 0x7f040266,
			0x7f040267, 0x7f040268, 0x7f040269, 0x7f04026a
		};
		/**
		  *@styleable Window
		  Attributes that can be used with a Window.
    <p>Includes the following attributes:</p>
    <table>
    <colgroup align="left" />
    <colgroup align="left" />
    <tr><th>Attribute</th><th>Description</th></tr>
    <tr><td><code>{@link #Window_android_windowEnterAnimation android:windowEnterAnimation}</code></td><td></td></tr>
    <tr><td><code>{@link #Window_android_windowExitAnimation android:windowExitAnimation}</code></td><td></td></tr>
    </table>

		*/
		public static final int[] Window = {
			0x010100b4, 0x010100b5
		};
		/**
		  *@attr name android:windowEnterAnimation 
		*/
		public static final int Window_android_windowEnterAnimation = 0;
		/**
		  *@attr name android:windowExitAnimation 
		*/
		public static final int Window_android_windowExitAnimation = 1;
		/**
		  *@styleable FontTextView: attrs font (an asset path, as @string) and font_cache, declared in res/values/toolkit.xml;
		  their ids are the ones aapt gives.
		*/
		public static final int[] FontTextView = com.netease.urs.android.accountmanager.R.styleable.FontTextView;
		public static final int FontTextView_font = com.netease.urs.android.accountmanager.R.styleable.FontTextView_font;
		public static final int FontTextView_font_cache = com.netease.urs.android.accountmanager.R.styleable.FontTextView_font_cache;

		private styleable(){}
	}
}

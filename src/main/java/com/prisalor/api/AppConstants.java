/*
 * Shared compile-time constants: the default and preview app codes, server endpoint URLs that
 * callers extend with query strings, names of Intent extras passed between screens, result codes,
 * distance and timing figures, and fixed placeholder texts. As fields of an interface, each one is
 * implicitly public, static and final, and a class that implements the interface can use them
 * without the AppConstants prefix. String and numeric constants are inlined into the classes that
 * read them, so changing a value needs those classes rebuilt too.
 */
package com.prisalor.api;

public interface AppConstants {
	public static final String DEFAULT_APP_CODE = "prisalor";
	public static final String PREVIEW_APP_CODE = "previewapp11";
	/**
	 * An Intent action name in the platform's "android.intent.action" namespace; any sender and
	 * receiver must use this exact string to match.
	 */
	public static final String PUSH_NOTIFICATIONS_ACTION="android.intent.action.PUSH_NOTIFICATION_NEW_DATA";
	/**
	 * An extra key; its value differs from the request parameter name "app_code" that
	 * MessagesService appends to MESSAGES.
	 */
	public static final String APPCODE = "APPCODE";
	
        //FACEBOOK
	public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
    public static final String PUBLISH_PERMISSION = "publish_stream";
    public static final String READ_PERMISSION = "read_stream";
    public static final String OFFLINE_PERMISSION = "offline_access";
    public static final String GRAPH_PATH_ME = "/me";

    //google
    public static final String MARKET_TEMPLATE_URL = "https://market.android.com/details?id=";

        //server URLs
	public static final String SANDBOX_HOME = "http://www.sandbox.appmaker.example/iphone/home.php";
	/**
	 * Production endpoints; SANDBOX_HOME above is the only one on the sandbox host. Most are bare
	 * script paths without a query, so callers add "?name=value" themselves, as MessagesService
	 * does with "?app_code=" on MESSAGES.
	 */
	public static final String HOME = "http://www.appmaker.example/iphone/home.php";
	public static final String FAN_WALL = "http://www.appmaker.example/iphone/fan_wall.php";
	public static final String FAN_WALL_POST = "http://www.appmaker.example/iphone/fan_wall_post.php";
	public static final String MESSAGES = "http://www.appmaker.example/iphone/messages.php";
	public static final String TABS = "http://www.appmaker.example/iphone/tabs.php";
	public static final String LOCATION = "http://www.appmaker.example/iphone/location.php";
	public static final String WEB_TIERS = "http://www.appmaker.example/iphone/web_tiers.php";
	public static final String EVENTS = "http://www.appmaker.example/iphone/events.php";
	public static final String EVENT_DETAIL = "http://www.appmaker.example/iphone/event_detail.php";
	public static final String MENU_SECTIONS = "http://www.appmaker.example/iphone/menu_sections.php";
	public static final String MENU_ITEMS = "http://www.appmaker.example/iphone/menu_items.php";
	public static final String MENU_ITEM_DETAIL = "http://www.appmaker.example/iphone/menu_item_detail.php";
	public static final String LOCATION_LIST = "http://www.appmaker.example/iphone/location_list.php";
	public static final String TIP = "http://www.appmaker.example/iphone/tip.php";
	public static final String LOAN = "http://www.appmaker.example/iphone/loan.php";
	public static final String INFO_SECTIONS = "http://www.appmaker.example/iphone/info_sections.php";
	public static final String INFO_ITEMS = "http://www.appmaker.example/iphone/info_items.php";
	public static final String INFO_ITEM_DETAIL = "http://www.appmaker.example/iphone/info_item_detail.php";
	public static final String COUPONS = "http://www.appmaker.example/iphone/coupons.php";
	public static final String COUPON_DETAIL = "http://www.appmaker.example/iphone/coupon_detail.php";
	public static final String AROUND_US = "http://www.appmaker.example/iphone/around_us.php";
	/**
	 * PODCAST, YOUTUBE_RSS and RSS hold the same feed address but are separate constants, so
	 * editing one leaves the other two unchanged.
	 */
	public static final String PODCAST = "http://www.appmaker.example/iphone/rss.php";
	public static final String YOUTUBE_RSS = "http://www.appmaker.example/iphone/rss.php";
	/**
	 * Ends in "v=" so a video id is appended directly: YOUTUBE_URL + "abc" ends in "watch?v=abc".
	 */
	public static final String YOUTUBE_URL = "http://youtube.com/watch?v=";
	public static final String QR_READER = "http://www.appmaker.example/iphone/qr_reader.php";
	public static final String QR_COUPONS = "http://www.appmaker.example/iphone/qrcoupons.php";
	public static final String QR_COUPON_DETAIL = "http://appmaker.example/iphone/qrcoupon_detail.php";
	public static final String VOICE_RECORDING = "http://www.appmaker.example/iphone/voice_recording.php";
	public static final String RSS = "http://www.appmaker.example/iphone/rss.php";
	public static final String MAILING_LIST = "http://www.appmaker.example/iphone/mailing_list.php";
	public static final String MAILING_LIST_SAVE = "http://www.appmaker.example/iphone/mailing_list_save.php";
	/**
	 * This one, GALLERY and EMAIL_PHOTO already end in "?", so parameters are appended as
	 * "name=value" without another "?".
	 */
	public static final String GALLERY_THUMBNAILS = "http://www.appmaker.example/gallery_thumbnails.php?";
	public static final String GALLERY_PREVIEW = "http://www.appmaker.example/gallery_images/";
	public static final String GALLERY = "http://www.appmaker.example/iphone/gallery.php?";
	/**
	 * String.format template with two %s slots filled in order, the first inside the uploads path
	 * and the second as the file name after xtra_imgs; passing only one argument makes format
	 * throw MissingFormatArgumentException.
	 */
	public static final String MORE_BG_FORMAT = "http://www.appmaker.example/uploads/images/%s/xtra_imgs/%s";
	public static final String STAT_FIEDS = "http://www.appmaker.example/iphone/stat_fields.php";
	public static final String EMAIL_PHOTO = "http://www.appmaker.example/iphone/email_photo.php?";
	public static final String SETTINGS = "http://www.appmaker.example/iphone/settings.php";

    /**
     * Filled in order with a base URL, the app code and the tab id, for example TABS,
     * "prisalor", "12" gives ".../tabs.php?app_code=prisalor&tab_id=12". The base must not
     * already contain a query string.
     */
    public static final String TAB_URL_FORMAT = "%s?app_code=%s&tab_id=%s";

	//Keys
	//More Keys
	public static final String MORE = "MORE";
	public static final String TAB = "TAB";
	/**
	 * ViewControllerUtils.wrapIntentByController stores the controller name under this key in
	 * every non-null intent it returns.
	 */
	public static final String VIEW_CONTROLLER = "VIEW_CONTROLLER";

	//Tab item
	public static final String ID = "id";
	/**
	 * Extra name for the tab id; MessagesService reads it as a long with -1 as default and writes
	 * it into its notification intent. Its value "TAB_UNIQUE_ID" differs from the constant's name.
	 */
	public static final String TAB_ID = "TAB_UNIQUE_ID";
	/**
	 * For the info-items controller ViewControllerUtils checks this extra last, after ITEMID and
	 * SECTIONID.
	 */
	public static final String TAB_SPECIAL_ID = "TAB_SPECIAL_ID";
	public static final String NAME = "name";
	public static final String TAG="TAG";
	public static final String URL = "URL";
	public static final String ICON = "ICON";
    public static final String LABEL = "LABEL";
    public static final String CHILDREN_TAB_LABEL = "CHILDREN_TAB_LABEL";
    public static final String CHILDREN_TAB_LABEL_PRESENT = "CHILDREN_TAB_LABEL_PRESENT";
    public static final String PARENT_TAB_ID = "PARENT_TAB_ID";

	//Menu section keys
	public static final String SECTIONID = "SECTIONID";
	public static final String MENUITEMID = "MENUITEMID";
	public static final String MENUITEMDETAILID = "MENUITEMDETAILID";
	
	//Loan keys
	public static final String ITEM_ID = "ITEM_ID";
	
	//TipItem keys
	public static final String SELECTED_RESULT = "SELECTED_RESULT";
	
	//InfoItem keys
	public static final String ITEMID = "ITEMID";

	//Coupon keys
	public static final String COUPONID = "COUPONID";
	public static final String QR_COUPON_TYPE = "QR_COUPON_TYPE";

	//Webview keys
	public static final String WEB_DATA = "WEB_DATA";
	public static final String FAN_WALL_COMMENT_PARENT_ID = "FAN_WALL_COMMENT_PARENT_ID";
	
	//events keys
	public static final String EVENTID = "EVENTID";
	/**
	 * Placeholder texts differ in case ("no events" but "No coupons"), so any comparison against
	 * them must use the exact spelling.
	 */
	public static final String NO_EVENTS = "no events";

	//ID section
	public static final String LOCATION_ID = "LOCATION_ID";
	
	//Rss Keys
	public static final String DESCRIPTION = "DESCRIPTION";

	//Youtube keys
	public static final String YOUTUBE_LINK_DATA = "LINK";
	public static final String YOUTUBE_MODE = "YOUTUBE_MODE";
	
	//RowColor keys
	public static final String EVENROWCOLOR = "EVENROWCOLOR";
	public static final String ODDROWCOLOR = "ODDROWCOLOR";
	
	//focus
	public static final String FOCUS = "FOCUS";
	
	//distance
	public static final float METER_TO_FEET = 3.28f;
	/**
	 * Conversion example: 500 m is 500 * 3.28 = 1640 ft, about 0.31 of ONE_MILE_IN_FEET.
	 */
	public static final float ONE_MILE_IN_FEET = 5280;
	public static final float FEET_DISTANCE = 200;
	public static final int CHECKIN_INTERVAL_IN_HOURS = 1;
	/**
	 * One hour in milliseconds: 1 * 60 * 60 * 1000 = 3,600,000. The product is computed in int, so
	 * an hour count of 597 or more would overflow Integer.MAX_VALUE.
	 */
	public static final int CHECKIN_INTERVAL = CHECKIN_INTERVAL_IN_HOURS * 60 * 60 * 1000;
	
	//No info string
	public static final String NO_INFO = "no info";
	public static final String NO_CATEGORIES = "no categories";
	public static final String NO_COUPONS = "No coupons";
	
	//image url key
	public static final String IMAGE_URL = "IMAGE_URL";
	
	//result codes
	public static final int TWITTER_LOGIN_SELECTED = 2;
	/**
	 * With COUPON_ITEM_SELECTED below, these result codes take the values 1 to 5, all distinct and
	 * none equal to Activity.RESULT_OK (-1) or RESULT_CANCELED (0).
	 */
	public static final int TWITTER_LOGIN_FAILURE = 3;
	public static final int FAN_COMMENT_ADD_SUCCESSFULLY = 4;
	public static final int FAN_COMMENT_ADD_FAILURE = 5;
	public static final int COUPON_ITEM_SELECTED = 1;
	
	public static final String SCAN_RESULT = "SCAN_RESULT";
 
	public static final String ADD_COMMENT_VIA_FACEBOOK = "ADD_COMMENT_VIA_FACEBOOK";
	
	/**
	 * Extra keys whose values equal their own names, except WAS_REDEEMED_EXTRA, whose value is
	 * lower-case "was_redeemed".
	 */
	public static final String EVENTACTIVITY = "EVENTACTIVITY";
	public static final String COUPONACTIVITY = "COUPONACTIVITY";
	public static final String INFOITEMACTIVITY = "INFOITEMACTIVITY";
	public static final String RSSACTIVITY = "RSSACTIVITY";
	public static final String MENUACTIVITY = "MENUACTIVITY";
	public static final String WAS_REDEEMED_EXTRA = "was_redeemed";
	
	//tabbuttons
	public static final String TABBUTTONS = "TABBUTTONS";
	public static final String TAB_LABEL = "TAB_LABEL";
}

/*
 * Holds the fixed values used by the code that builds the button bars and "more" menus. These are
 * JSON field names and the string values they accept, the names of the JSON files that hold those
 * layouts, action names, and Android drawable resource ids for the button icons. Every member is
 * public static final, and the class has no methods and no instance state, so callers read the
 * fields directly and call order does not matter. The String constants are compile-time constants,
 * so other classes copy their values in when compiled, and changing one here needs those classes
 * rebuilt.
 */
package com.brasavia.android.ModuleClasses.Object;

import com.telsavio.gridview.app.R;

// Constants for the keys used to read the button bar and menu JSON objects,
// plus the drawables and ids used for those buttons.
public class JsonKeys {

	/**
	 * Each int initialised from R.drawable is an Android drawable resource id produced by the
	 * app's resource build, not an image; it must be passed to resource-loading calls to get the
	 * actual drawable.
	 */
	public static final int ALT_SHARE_DRAWABLE = R.drawable.ic_action_share_white;
	/**
	 * The plain String constants that end in KEY name JSON fields, so they must match the field
	 * spelling and case in the JSON files exactly.
	 */
	public static final String BACKGROUND_COLOR_KEY = "backgroundColor";
	public static final int BROWSE = R.drawable.new_browse;
	public static final String BUTTONS_KEY = "buttons";
	public static final String BUTTON_BAR_PHONE_ARTICLE = "buttonBarPhoneArticle";
	public static final String BUTTON_BAR_PHONE_BROWSE = "buttonBarPhoneBrowse";
	public static final String BUTTON_HIGHLIGHT_KEY = "buttonHighlightColor";
	/**
	 * The BUTTON_RELABEL_ values mix casing styles, with some starting in upper case and some
	 * using underscores, so each must be used exactly as written rather than built from a pattern.
	 */
	public static final String BUTTON_RELABEL_DOWNLOAD = "OfflineActionLabel";
	public static final String BUTTON_RELABEL_EBOOK = "ebook_button";
	public static final String BUTTON_RELABEL_FEED = "feed_button";
	public static final String BUTTON_RELABEL_FEED_DOWNLOAD_ALT = "OfflineActionDownloadText";
	public static final String BUTTON_RELABEL_FIT = "fitPageImg_button";
	public static final String BUTTON_RELABEL_GBOOK = "gbook_button";
	public static final String BUTTON_RELABEL_HELP = "help_button";
	public static final String BUTTON_RELABEL_OPTION = "option_button";
	public static final String BUTTON_RELABEL_PHODIR = "phodir_button";
	public static final String BUTTON_RELABEL_SEARCH = "search_button";
	public static final String BUTTON_RELABEL_SETTING = "setting_button";
	public static final int CLOSE_DRAWABLE = R.drawable.ic_action_close_nam;
	public static final String DEFAULT_BANNER_IMAGE_LOCATION = "/exec/code/images/article-banner.png";
	public static final String DEFAULT_BUTTON_HIGHLIGHT_KEY = "defaultButtonHighlightColor";
	public static final int DOWNLOAD_DRAWABLE = R.drawable.ic_action_download_nam;
	public static final int EMAIL_DRAWABLE = R.drawable.ipad_email_icon_2;
	public static final String ENABLED_KEY = "enabled";
	public static final String ENABLE_HIGHLIGHT_KEY = "enableHighlighting";
	public static final String EXTRA_PARAM_KEY = "extraParameter";
	public static final int FACEBOOK_DRAWABLE = R.drawable.facebook_share_icon;
	/**
	 * These names are bare file names with a .json extension and no directory, so the code that
	 * opens them must supply the location.
	 */
	public static final String FILE_BUTTONS_ARTICLE_PHONE = "articleModePhone.json";
	public static final String FILE_BUTTONS_ARTICLE_TABLET = "articleModeTablet.json";
	/**
	 * FILE_BUTTONS_PHONE_ARTICLE and FILE_BUTTONS_ARTICLE_PHONE are different files
	 * ("buttonBarArticlePhone.json" versus "articleModePhone.json") despite their similar names,
	 * as are the tablet variants, so check which one a caller needs.
	 */
	public static final String FILE_BUTTONS_PHONE_ARTICLE = "buttonBarArticlePhone.json";
	public static final String FILE_BUTTONS_PHONE_BROWSE = "buttonBarBrowsePhone.json";
	public static final String FILE_BUTTONS_PHONE_HYBRID = "buttonBarPhoneHybrid.json";
	public static final String FILE_BUTTONS_PHONE_INDEX = "buttonBarIndexPhone.json";
	public static final String FILE_BUTTONS_PHONE_SEARCH = "buttonBarSearchPhone.json";
	public static final String FILE_BUTTONS_TABLET_HYBRID = "buttonBarTabletHybrid.json";
	public static final String FILE_BUTTONS_TABLET_SEVEN = "buttonBarTabletSeven.json";
	public static final String FILE_BUTTONS_TABLET_TEN = "buttonBarTabletTen.json";
	public static final String FILE_MORE_MENU_PHONE = "moreMenuPhone.json";
	public static final String FILE_MORE_MENU_TABLET = "moreMenuTablet.json";
	/**
	 * FIT and FIT_ON form an off/on icon pair, and so do TTS_DRAWABLE_OFF/TTS_DRAWABLE_ON and the
	 * two GRAPHIC_TOGGLE drawables, so showing a toggle's state means choosing between the two
	 * ids.
	 */
	public static final int FIT = R.drawable.new_fit;
	public static final int FIT_ON = R.drawable.new_fit_on;
	public static final int FONT_DECREASE = R.drawable.ic_action_font_decrease;
	public static final int FONT_INCREASE = R.drawable.ic_action_font_increase;
	public static final String FORCE_TEXT_KEY = "forceText";
	/**
	 * The full-screen toggle has separate portrait and landscape icons, so the one shown depends
	 * on orientation.
	 */
	public static final int FULL_SCREEN_DRAWABLE = R.drawable.new_toggle;
	public static final int FULL_SCREEN_DRAWABLE_LANDSCAPE = R.drawable.new_toggle_left_to_right;
	/**
	 * The FUNCTION_ strings are action names, separate from the field-name constants, which mostly
	 * end in KEY.
	 */
	public static final String FUNCTION_AKTUELL = "openAktuell";
	public static final String FUNCTION_BROWSE = "openBrowse";
	public static final String FUNCTION_CLOSE_ARTICLE_KEY = "closeArticle";
	public static final String FUNCTION_DOWNLOAD = "downloadEdition";
	public static final String FUNCTION_EMAIL_KEY = "shareEmail";
	public static final String FUNCTION_FACEBOOK_KEY = "shareFacebook";
	public static final String FUNCTION_FIT = "fitPageToggle";
	public static final String FUNCTION_FONT_DECREASE_KEY = "fontDecrease";
	public static final String FUNCTION_FONT_INCREASE_KEY = "fontIncrease";
	public static final String FUNCTION_FULL_SCREEN = "toggleFullScreen";
	public static final String FUNCTION_INDEX = "openIndex";
	public static final String FUNCTION_INDEX_ALT = "openIndexAlt";
	public static final String FUNCTION_LINK = "openLink";
	public static final String FUNCTION_LIVE_NEWS = "openLiveNews";
	public static final String FUNCTION_MORE = "openMore";
	public static final String FUNCTION_NEXT_ART = "nextArticle";
	public static final String FUNCTION_OPEN_SEARCH = "openSearch";
	public static final String FUNCTION_OPEN_SIMPLE = "openSimpleEdition";
	public static final String FUNCTION_OPTION = "openOptionPage";
	/**
	 * FUNCTION_OPTION_EDITIONS equals FUNCTION_OPTION_PAGE_EDITIONS, FUNCTION_OPTION_HELP equals
	 * FUNCTION_OPTION_PAGE_HELP, and FUNCTION_OPTION_SETTINGS equals
	 * FUNCTION_OPTION_PAGE_SETTINGS. Each pair therefore matches the same text and cannot both
	 * appear as case labels in one switch.
	 */
	public static final String FUNCTION_OPTION_EDITIONS = "openOptionPageEditions";
	public static final String FUNCTION_OPTION_HELP = "openOptionPageHelp";
	public static final String FUNCTION_OPTION_PAGE_EDITIONS = "openOptionPageEditions";
	public static final String FUNCTION_OPTION_PAGE_HELP = "openOptionPageHelp";
	public static final String FUNCTION_OPTION_PAGE_SETTINGS = "openOptionPageSettings";
	public static final String FUNCTION_OPTION_SETTINGS = "openOptionPageSettings";
	public static final String FUNCTION_PREV_ART = "previousArticle";
	public static final String FUNCTION_PRINT_KEY = "print";
	public static final String FUNCTION_REDDIT_KEY = "shareReddit";
	/**
	 * FUNCTION_SEARCH has the same value as FUNCTION_OPEN_SEARCH ("openSearch"), so the two can be
	 * used interchangeably but not as separate switch cases.
	 */
	public static final String FUNCTION_SEARCH = "openSearch";
	public static final String FUNCTION_SHARE_ALT = "shareAlt";
	public static final String FUNCTION_SHARE_KEY = "share";
	public static final String FUNCTION_TEXT_TO_SPEECH_KEY = "toggleTextToSpeech";
	public static final String FUNCTION_THUMBNAIL = "openThumbnail";
	public static final String FUNCTION_TOGGLE_GRAPHIC_KEY = "toggleGraphic";
	public static final String FUNCTION_TWITTER_KEY = "shareTwitter";
	public static final int GRAPHIC_TOGGLE_DRAWABLE_GRAPHIC = R.drawable.ic_action_graphic_toggle_graphic_nam;
	public static final int GRAPHIC_TOGGLE_DRAWABLE_TEXT = R.drawable.ic_action_graphic_toggle_text_nam;
	public static final String HEADER_BUTTONS_KEY = "headerButtonTablet";
	public static final String HEADER_TOP_KEY = "headerTop";
	public static final String HR_BOTTOM_KEY = "hrBottom";
	public static final String HR_TOP_KEY = "hrTop";
	/**
	 * ICON_URL_ON/OFF/SPECIAL each come in a generic, a portrait and a landscape form, giving nine
	 * URL keys besides the plain "url" key.
	 */
	public static final String ICON_FUNCTION_KEY = "function";
	public static final String ICON_HEIGHT_KEY = "height";
	public static final String ICON_URL_KEY = "url";
	public static final String ICON_URL_OFF_KEY = "iconUrlOff";
	public static final String ICON_URL_OFF_LANDSCAPE_KEY = "iconUrlOffLandscape";
	public static final String ICON_URL_OFF_PORTRAIT_KEY = "iconUrlOffPortrait";
	public static final String ICON_URL_ON_KEY = "iconUrlOn";
	public static final String ICON_URL_ON_LANDSCAPE_KEY = "iconUrlOnLandscape";
	public static final String ICON_URL_ON_PORTRAIT_KEY = "iconUrlOnPortrait";
	public static final String ICON_URL_SPECIAL_KEY = "iconUrlSpecial";
	/**
	 * In the on/off keys the orientation comes last (for example "iconUrlOnLandscape"), but in the
	 * special keys it comes before "Special" ("iconUrlLandscapeSpecial"), so these keys cannot be
	 * built by joining parts in a fixed order.
	 */
	public static final String ICON_URL_SPECIAL_LANDSCAPE_KEY = "iconUrlLandscapeSpecial";
	public static final String ICON_URL_SPECIAL_PORTRAIT_KEY = "iconUrlPortraitSpecial";
	public static final String ICON_WIDTH_KEY = "width";
	public static final int INDEX = R.drawable.new_index;
	public static final int INDEX_ALT = R.drawable.ic_action_index_alt;
	public static final String LEFT_BUTTONS_KEY = "leftButtons";
	public static final String LEFT_SECTION_BUTTON_KEY = "leftSectionButton";
	/**
	 * Each LEFT_SECTION_INFO_..._VALUE_ constant is one of the string values listed for the KEY
	 * constant declared just before it. For example, "alignment" has the three values "center",
	 * "left" and "right", and "font" has five.
	 */
	public static final String LEFT_SECTION_INFO_ALIGNMENT_KEY = "alignment";
	public static final String LEFT_SECTION_INFO_ALIGNMENT_VALUE_CENTER = "center";
	public static final String LEFT_SECTION_INFO_ALIGNMENT_VALUE_LEFT = "left";
	public static final String LEFT_SECTION_INFO_ALIGNMENT_VALUE_RIGHT = "right";
	public static final String LEFT_SECTION_INFO_BOTTOM_LINE_KEY = "bottomLine";
	public static final String LEFT_SECTION_INFO_COLOR_KEY = "color";
	public static final String LEFT_SECTION_INFO_DIRECTION_KEY = "direction";
	/**
	 * The direction values are "leftToRight" and "topToBottom", even though the constant names
	 * shorten them to LEFT and TOP.
	 */
	public static final String LEFT_SECTION_INFO_DIRECTION_VALUE_LEFT = "leftToRight";
	public static final String LEFT_SECTION_INFO_DIRECTION_VALUE_TOP = "topToBottom";
	public static final String LEFT_SECTION_INFO_FONT_KEY = "font";
	public static final String LEFT_SECTION_INFO_FONT_VALUE_BOLD = "bold";
	public static final String LEFT_SECTION_INFO_FONT_VALUE_DEFAULT = "default";
	public static final String LEFT_SECTION_INFO_FONT_VALUE_ITALIC = "italic";
	public static final String LEFT_SECTION_INFO_FONT_VALUE_SANS_SERIF = "sansSerif";
	public static final String LEFT_SECTION_INFO_FONT_VALUE_SERIF = "serif";
	public static final String LEFT_SECTION_INFO_KEY = "leftSectionPageInfo";
	public static final String LEFT_SECTION_INFO_PADDING_KEY = "padding";
	public static final String LEFT_SECTION_INFO_SIZE_KEY = "size";
	public static final String LEFT_SECTION_INFO_TOP_LINE_KEY = "topLine";
	public static final int LINK_DRAWABLE = R.drawable.ic_language;
	public static final int LIVE_NEWS_DRAWABLE = R.drawable.ic_action_rss_nam;
	/**
	 * Unlike the drawable ints around it, this is a literal number rather than a resource id, so
	 * it is not affected by the resource build.
	 */
	public static final int MARGIN_BETWEEN_IMAGE_ICONS = 15;
	/**
	 * The menu ids run from 1 to 8, with no 0, and each value equals the number in its name.
	 * Because they are declared in alphabetical rather than numeric order, read the values, not
	 * their position.
	 */
	public static final int MORE_MENU_ID_EIGHT = 8;
	public static final int MORE_MENU_ID_FIVE = 5;
	public static final int MORE_MENU_ID_FOUR = 4;
	/**
	 * MORE_MENU_ID_KEY is a String field name, unlike the int ids next to it.
	 */
	public static final String MORE_MENU_ID_KEY = "id";
	public static final int MORE_MENU_ID_ONE = 1;
	public static final int MORE_MENU_ID_SEVEN = 7;
	public static final int MORE_MENU_ID_SIX = 6;
	public static final int MORE_MENU_ID_THREE = 3;
	public static final int MORE_MENU_ID_TWO = 2;
	public static final String MORE_MENU_KEY = "moreMenu";
	public static final int NEXT_ART_DRAWABLE = R.drawable.ic_action_next_art;
	public static final int OPTION = R.drawable.ic_action_option;
	/**
	 * The editions action has two icons, a current one and one whose name ends in _OLD.
	 */
	public static final int OPTION_PAGE_EDITIONS_DRAWABLE = R.drawable.new_calendar;
	public static final int OPTION_PAGE_EDITIONS_DRAWABLE_OLD = R.drawable.ic_action_editions;
	public static final int OPTION_PAGE_HELP_DRAWABLE = R.drawable.new_help;
	public static final int OPTION_PAGE_SETTINGS_DRAWABLE = R.drawable.new_settings;
	/**
	 * OPTION_PAGE_SS is a String action name placed among the int drawable ids by alphabetical
	 * order. It is different from every FUNCTION_OPTION_ value.
	 */
	public static final String OPTION_PAGE_SS = "openOptionPageSS";
	public static final String PERCENT_WIDTH_KEY = "percentWidth";
	/**
	 * The platform restriction field accepts the two listed values, "all" and "android".
	 */
	public static final String PLATFORM_RESTRICTION_KEY = "deviceEnabled";
	public static final String PLATFORM_RESTRICTION_VALUE_ALL = "all";
	public static final String PLATFORM_RESTRICTION_VALUE_ANDROID = "android";
	public static final int PREV_ART_DRAWABLE = R.drawable.ic_action_prev_art;
	public static final int PRINT_DRAWABLE = R.drawable.print_nam;
	public static final int REDDIT_DRAWABLE = R.drawable.reddit_share_icon;
	public static final String RIGHT_BUTTONS_KEY = "rightButtons";
	public static final String RIGHT_SECTION_BUTTON_KEY = "rightSectionButton";
	public static final int SEARCH_DRAWABLE = R.drawable.ic_action_search_nam;
	public static final int SHARE_ALT = R.drawable.ic_action_share_alt;
	public static final int SHARE_DRAWABLE = R.drawable.ic_action_share_nam;
	/**
	 * The share types are distinct ints 0 to 4: email 0, facebook 1, twitter 2, reddit 3 and print
	 * 4. They are declared alphabetically, so print (4) appears before reddit (3).
	 */
	public static final int SHARE_TYPE_EMAIL = 0;
	public static final int SHARE_TYPE_FACEBOOK = 1;
	public static final int SHARE_TYPE_PRINT = 4;
	public static final int SHARE_TYPE_REDDIT = 3;
	public static final int SHARE_TYPE_TWITTER = 2;
	public static final int SIMPLE_DRAWABLE = R.drawable.ic_action_simple;
	public static final String TEXT_COLOR_KEY = "textColor";
	public static final String TEXT_KEY = "text";
	public static final int THUMBS = R.drawable.new_thumbnail;
	public static final int TTS_DRAWABLE_OFF = R.drawable.ic_action_tts_off_nam;
	public static final int TTS_DRAWABLE_ON = R.drawable.ic_action_tts_on_nam;
	public static final int TWITTER_DRAWABLE = R.drawable.twitter_share_icon;
	
}

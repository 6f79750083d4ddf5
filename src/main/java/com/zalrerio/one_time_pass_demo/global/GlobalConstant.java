/*
 * Central constants: ARGB colour ints, size and padding values, activity request codes, result
 * codes, intent parameter keys and the name of the preferences file.
 */
package com.zalrerio.one_time_pass_demo.global;

public class GlobalConstant {
   public static final int COLOR_LIGHT_GRAY = 0xFF999999;
   public static final int COLOR_DARK_GREEN = 0xFF3F8E00;
   public static final int COLOR_GRAY = 0xFFCCCCCC;
   public static final int COLOR_LIGHT_GREEN = 0xFF4FB786;
   public static final int COLOR_ORANGE = 0xFFE7774E;
   public static final int COLOR_DARK_YELLOW = 0xFFF5C400;
   public static final int COLOR_LIGHT_BLUE = 0xFF6098EE;
   /**
    * Top byte is alpha: COLOR_MASK is black at alpha 0x80, about half opacity, and
    * COLOR_PANEL_BACKGROUND is white at alpha 0xF0, almost opaque.
    */
   public static final int COLOR_MASK = 0x80000000;
   public static final int COLOR_PANEL_BACKGROUND = 0xF0FFFFFF;
   public static final int COLOR_TITLE_BACKGROUND = 0xFF404145;
   public static final int COLOR_OTHER_USER_BACKGROUND = 0xFFEEEEEE;
   public static final int COLOR_EDIT_TEXT = 0xFF999999;

   /**
    * Plain ints with no unit recorded here.
    */
   public static final int BUTTON_CORNER_RADIUS = 4;
   public static final int EDIT_TEXT_FONT_SIZE = 14;
   public static final int EDIT_LEFT_MARGIN = 10;
   public static final int EDIT_TOP_MARGIN = 15;
   public static final int NOTIFY_TEXT_FONT_SIZE = 12;
   public static final int NOTIFY_TEXT_LEFT_MARGIN = 30;
   public static final int TITLE_PADDING = 10;
   public static final int PAGE_PADDING = 50;
   public static final int BUTTON_PADDING = 10;
   public static final int BUTTON_MARGIN = 30;
   public static final int BIG_BUTTON_FONT_SIZE = 16;
   public static final int MEDIUM_BUTTON_FONT_SIZE = 14;
   public static final int TITLE_FONT_SIZE = 15;
   public static final int CACHE_USER_CELL_LEFT_PADDING = 20;
   public static final int CACHE_USER_CELL_RIGHT_PADDING = 20;

   /**
    * Activity codes run consecutively from 1000 to 1006, and the result codes start at 2000,
    * outside that range.
    */
   public static final int LOGIN_ACTIVITY_CODE = 1000;
   public static final int REGISTER1_ACTIVITY_CODE = 1001;
   public static final int REGISTER2_ACTIVITY_CODE = 1002;
   public static final int RECALL_PASSWORD_ACTIVITY_CODE = 1003;
   public static final int MOBILE_RECALL_PASSWORD1_ACTIVITY_CODE = 1004;
   public static final int MOBILE_RECALL_PASSWORD2_ACTIVITY_CODE = 1005;

   public static final int QUICK_LOGIN_ACTIVITY_CODE = 1006;
   public static final int RESULT_FINISH = 2000;
   public static final int RESULT_RETURN = 2001;
   /**
    * Intent extra keys. PARAM_USER_ID and PARAM_USER_NAME have the same string values as
    * ConstData.USER_ID and USER_NAME.
    */
   public static final String PARAM_ACTION_TYPE = "action_type";
   public static final String PARAM_PARTNER_ORDER = "partner_order";
   public static final String PARAM_USER_ID = "user_id";
   public static final String PARAM_USER_NAME = "user_name";
   public static final String PARAM_VERIFY_CODE = "verify_code";

   /**
    * Name of the SharedPreferences file that GlobalConfig opens; changing it leaves users saved
    * earlier in the old file, where load no longer finds them.
    */
   public static final String SERVICE_STRING = "gb_mobile_sdk";

}

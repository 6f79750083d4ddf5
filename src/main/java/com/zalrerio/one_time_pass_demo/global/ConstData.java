/*
 * Shared constants: preference key names, string message type codes, request codes, barrier kinds
 * and two map zoom levels.
 */
package com.zalrerio.one_time_pass_demo.global;

public class ConstData {
   public static final boolean DEBUG = true;

   public static final String url_role = "http://www.baidu.com";

   public static final String TOKEN = "token";
   public static final String USER_NAME = "user_name";
   public static final String USER_PSD_STORE = "user_name_store";
   public static final String USER_PASSWORD = "user_password";
   public static final String USER_ID = "user_id";
   public static final String STUDENT_INFO = "student_info";

   /**
    * Message types are strings, so compare them with equals, not as numbers.
    */
   public static final String MSG_TYPE_URGENT = "9";
   public static final String MSG_TYPE_CLASS = "4";
   public static final String MSG_TYPE_SCHOOL = "6";
   public static final String MSG_TYPE_TEACHER = "1";



   /**
    * Request codes 10 and 20 differ from each other and from the 1000-range activity codes in
    * GlobalConstant.
    */
   public static final int REQUESTCODE_APPLY = 10;
   public static final int REQUESTCODE_MANAGER = 20;

   public static final int BARRIER_COMMON = 0;
   public static final int BARRIER_SCHOOL = 1;
   public static final int BARRIER_PARENT = 2;
   public static final int BARRIER_SOS = 3;

   public static final float MAP_SCALE_VALUE_LARGE = 17f;
   public static final float MAP_SCALE_VALUE_NORMAL = 14f;


}

/*
 * Holds endpoint URL constants: each HTTP endpoint appends a path to one of two HTTPS base hosts,
 * and two WebSocket addresses stand alone.
 */
package com.zalrerio.one_time_pass_demo.httpUitl;

public class HttpUrl {
	/**
	 * Ends with a slash, so appended paths carry none; USER_LOGIN, for example, is this value
	 * followed by app/apiNewlogin.
	 */
	public static final String HOST = "https://login.service.example/"; // 主机
	/**
	 * All operands are constants, so each concatenation is a compile-time constant inlined into
	 * the classes that read it.
	 */
	public static final String USER_LOGIN = HOST + "app/apiNewlogin"; // 用户登陆
	public static final String WEBSOCKET_QUERY = HOST + "securityphone/loginhappend"; // 查询登陆信息
	public static final String WEBSOCKET_POST = HOST + "securityphone/loginnotify"; // 推送登陆通知
	public static final String GET_PHONE = HOST + "app/getphone"; // 获取手机号码
	public static final String BIND_USER = HOST + "app/converLogin"; // 扫码回调绑定接口
	public static final String USER_REGISTER = HOST + "app/apiNewReg"; // 用户注册

	/**
	 * Full wss addresses that do not derive from HOST.
	 */
	public static final String WSURL_PRIMARY = "wss://aql.service.example"; // 主Websocket链接
	public static final String WSURL_SECONDARY = "wss://aql2.service.example"; // 次Websocket链接

	/**
	 * Base for the rest of the file, also slash-terminated; changing it moves every endpoint
	 * below.
	 */
	public static final String OAUTH_HOST = "https://oauthapp.service.example/"; // 主机
	public static final String GET_AUTH_CODE = OAUTH_HOST + "index"; // 获取授权码
	public static final String GET_AUTH_TOKEN = OAUTH_HOST + "index/getaccesstoken"; // 根据授权码获取访问令牌
	public static final String REQUEST_VERIFY_CODE = OAUTH_HOST + "msg/sendmessage"; // 发送验证码
	public static final String VALIDATE_VERIFY_CODE = OAUTH_HOST + "msg/validate"; // 校验验证码是否可用
	public static final String RESET_PASSWORD = OAUTH_HOST + "user/changepwd"; // 重置密码
	public static final String MODIFY_PASSWORD = OAUTH_HOST + "user/changepwdsdk"; // 修改密码
	public static final String GET_USER_SECURITY = OAUTH_HOST + "newsecurity/GetUserSecurity"; // 查询账号及安全状态
	/**
	 * These newsecurity/ paths sit on OAUTH_HOST, not HOST.
	 */
	public static final String BOUND_HOST = OAUTH_HOST + "newsecurity/create"; // 绑定主机
	public static final String BEHAVIOR_COUNT = OAUTH_HOST + "msg/behavior"; // 统计使用次数
	public static final String RECOVER_HOST = OAUTH_HOST + "newsecurity/recovery"; // 恢复主机
	public static final String UNBIND_REQUEST = OAUTH_HOST + "newsecurity/unbindallrequest"; // 解除全部主机绑定请求
	public static final String UNBIND_CONFIRM = OAUTH_HOST + "newsecurity/unbindallconfirm"; // 解除全部主机绑定确认
	public static final String CORRECT_TIME = OAUTH_HOST + "newsecurity/time"; // 授时

}

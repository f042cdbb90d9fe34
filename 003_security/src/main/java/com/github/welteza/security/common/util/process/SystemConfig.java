/*
 * Gathers application settings into static fields, most of them read from the general
 * configuration through SystemProperty.getConfig when the class first loads. The Alipay trade
 * statuses, the Alipay base URL and the payment-method names are literal constants instead. The
 * Integer timing fields are parsed with Integer.valueOf, so a non-numeric entry makes class
 * initialization throw and every later use of SystemConfig fails. The fields not marked final are
 * shared mutable state: a reassignment is seen by all readers.
 */
package com.github.welteza.security.common.util.process;

import com.github.welteza.security.common.util.SystemProperty;

/**
 * 系统参数配置
 *
 */
public class SystemConfig {

	/**
	 * 管理文件服务器接口服务地址
	 */
	public static final String XXMP_URL = SystemProperty.getConfig("XXMP_URL");
	/**
	 * Read as a raw string with no checking. An absent key gives whatever SystemProperty.getConfig
	 * returns for it.
	 */
	public static final String VIDEO_URL = SystemProperty.getConfig("VIDEO_URL");
	public static final String RENOVATE = SystemProperty.getConfig("RENOVATE");
	/**
	 * token 过期时间
	 */
	public static Integer TOKENOVERTIME = Integer.valueOf(SystemProperty.getConfig("TOKEN_OVER_TIME"));

	/**redis token 过期时间
	*/
	public static  Integer REDISTOKENTIME = Integer.valueOf(SystemProperty.getConfig("REDIS_TOKEN_TIME"));
	/**redis itoken **/
	public  static Integer REDIS_ITOKEN_TIME= Integer.valueOf(SystemProperty.getConfig("REDIS_ITOKEN_TIME"));
	/**session **/
	public static Integer SESSION_TIME = Integer.valueOf(SystemProperty.getConfig("SESSION_TIME"));
	/**user 默认头像**/
	public static String USER_HEADER_URL_DEFAULT = SystemProperty.getConfig("USER_HEADER_URL_DEFAULT");
	/**
	 * Default nickname, read next to the default avatar URL above.
	 */
	public static String USER_NIKENAME_DEFAULT = SystemProperty.getConfig("USER_NIKENAME_DEFAULT");
	/**
	 * These four values are credentials and template settings for the messaging console. Each is
	 * read once at class load.
	 */
	public static String ACCESSKEYID				= SystemProperty.getConfig("ACCESSKEYID");				//自己控制台的accessKeyId
	public static String ACCESSKEYSECRET	= SystemProperty.getConfig("ACCESSKEYSECRET");		//自己控制台的accessKeySecret
	public static String TEMPLATECODE		= SystemProperty.getConfig("TEMPLATECODE");		//自己控制台的模板CODE
	public static String SIGNNAME					= SystemProperty.getConfig("SIGNNAME");					//自己控制台的短信签名
	/**
	 * Passes any key straight through to the general configuration, for settings that have no
	 * field here. It reads the source again on each call instead of using a cached value.
	 */
	public static String getCongif(String key){
		return SystemProperty.getConfig(key);
	}


	/** 微信公众号, 小程序 **/
	public final static String WINXIN_AppID = SystemProperty.getConfig("WINXIN_AppID");
	public final static String WINXIN_AppSecret = SystemProperty.getConfig("WINXIN_AppSecret");
	public final static String WINXIN_PARTNER_KEY = SystemProperty.getConfig("WINXIN_PARTNER_KEY");
	/**
	 * Unlike the app and iOS groups below, these WeChat official-account values are final and
	 * cannot be reassigned.
	 */
	public final static String WINXIN_PARTNER = SystemProperty.getConfig("WINXIN_PARTNER");

	/**app partner_key   **/
	public static String APP_ID=SystemProperty.getConfig("APP_ID");
	/**
	 * Android-or-generic app payment settings, kept separate from the _IOS set below. Each
	 * platform has its own id, partner, key and trade type.
	 */
	public static String APP_PARTNER=SystemProperty.getConfig("APP_PARTNER");
	public static String APP_PARTNER_KEY=SystemProperty.getConfig("APP_PARTNER_KEY");
	public static String APP_TRADE_TYPE=SystemProperty.getConfig("APP_TRADE_TYPE");
	/**
	*app ios
	* */
	public static String APP_ID_IOS = SystemProperty.getConfig("APP_ID_IOS");
	/**
	 * Same four settings as the APP_ group, read from keys with the _IOS suffix.
	 */
	public static String APP_PARTNER_IOS=SystemProperty.getConfig("APP_PARTNER_IOS");
	public static String APP_PARTNER_KEY_IOS=SystemProperty.getConfig("APP_PARTNER_KEY_IOS");
	public static String APP_TRADE_TYPE_IOS=SystemProperty.getConfig("APP_TRADE_TYPE_IOS");

	/**
	 * 微信提交信息
	 */
	public final static  String weixinHost =SystemProperty.getConfig("weixinHost");

    /**
 * 微信证书地址
 */
    public static String APICLIENT_CERT  = SystemProperty.getConfig("APICLIENT_CERT");

   /**
	     * 支付宝
	     **/

	public final static String ALIPAY_APPID = SystemProperty.getConfig("ALIPAY_APPID");

	/**
	 * The Alipay identity and key fields are final. They are fixed once the class has loaded.
	 */
	public final static String ALIPAY_PID = SystemProperty.getConfig("ALIPAY_PID");

	public final static String ALIPAY_PUBLIC_KEY = SystemProperty.getConfig("ALIPAY_PUBLIC_KEY");

	public final static String ALIPAY_ACOUNT = SystemProperty.getConfig("ALIPAY_ACOUNT");

	public final static String ALIPAY_PRIVATE_KEY = SystemProperty.getConfig("ALIPAY_PRIVATE_KEY");

	/**
	 *支付宝交易状态
	 **/

	 /*交易创建，等待买家付款*/
	public final static String ALIPAY_WAIT_BUYER_PAY = "WAIT_BUYER_PAY";

	 //未付款交易超时关闭，或支付完成后全额退款
	 public final static String ALIPAY_TRADE_CLOSED		= "TRADE_CLOSED";//交易关闭

	/*交易支付成功*/
	public final static String ALIPAY_TRADE_SUCCESS   = "TRADE_SUCCESS";

	/*交易结束，不可退款*/
	public final static String ALIPAY_TRADE_FINISHED   = "TRADE_FINISHED";

	/**
	 * 支付宝地址
	 */
  public final static String ALIPAY_PAY_BASE_URL = "https://openapi.alipay.com";

	/**
	 *支付方式
	 **/
	public static final String ALIPAY = "alipay";
	/**
	 * Payment-method identifiers are hard-coded literals, not configuration. Code comparing
	 * against them must use these exact lowercase strings.
	 */
	public static final String WXPAY = "wxpay";

	/**
	 * 发邮件的邮箱
	 */
	public static String EMAILADDRESS = SystemProperty.getConfig("mail.fromMail.addr");

}

/*
 * Reads every result code from the result configuration through SystemProperty when the class
 * first loads, and turns each into an int with Integer.valueOf. Any entry that is not a decimal
 * integer makes class initialization throw, so no code can use ResultCode. getMsg goes the other
 * way: it turns a code back into text. The fields are public static and not final, so an
 * assignment anywhere changes the value for every reader.
 */
package com.github.welteza.security.common.util.process;

import com.github.welteza.security.common.util.SystemProperty;

/**
 * 执行结果标识码
 *
 */
public class ResultCode {
	//参数错误
	public static int PARAM_ILLEGAL_CODE = Integer.valueOf(SystemProperty.getResultConfig("PARAM_ILLEGAL_CODE"));  // 参数错误
	public static int SUCCESS_CODE = Integer.valueOf(SystemProperty.getResultConfig("SUCCESS_CODE"));  // 成功
	public static int FAILED_CODE = Integer.valueOf(SystemProperty.getResultConfig("FAILED_CODE"));  // 失败
	public static int NULL_CODE = Integer.valueOf(SystemProperty.getResultConfig("NULL_CODE"));  // 空结果
	public static int EXCEPTION_CODE = Integer.valueOf(SystemProperty.getResultConfig("EXCEPTION_CODE")); // 异常错误
	public static int EXIST_CODE = Integer.valueOf(SystemProperty.getResultConfig("EXIST_CODE")); //  名字已存在
	public static int NOTEXIST_CODE = Integer.valueOf(SystemProperty.getResultConfig("NOTEXIST_CODE")); //  根据ID查询不到数据
	/**
	 * These two codes cover an RSTOKEN that has expired and one whose stored data is missing.
	 * Callers can report the two cases apart.
	 */
	public static int RSTOKEN_EXPIRED_CODE = Integer.valueOf(SystemProperty.getResultConfig("RSTOKEN_EXPIRED_CODE")); // RSTOKEN 过期
	public static int RSTOKEN_NULL_CODE = Integer.valueOf(SystemProperty.getResultConfig("RSTOKEN_NULL_CODE")); // RSTOKEN 对应的数据不存在
	public static int DB_OPERATION_FAIL_CODE = Integer.valueOf(SystemProperty.getResultConfig("DB_OPERATION_FAIL_CODE")); // 数据库操作失败

    public static int WXAPI_CODE = Integer.valueOf(SystemProperty.getResultConfig("WXAPI_CODE")); // 微信API异常，请稍后重试

    public static int WXNOTEXIST_CODE = Integer.valueOf(SystemProperty.getResultConfig("WXNOTEXIST_CODE")); // 微信号不存在

    public static int USER_NOTEXIST_CODE = Integer.valueOf(SystemProperty.getResultConfig("USER_NOTEXIST_CODE")); // 用户不存在

    public static int USER_EXIST_CODE = Integer.valueOf(SystemProperty.getResultConfig("USER_EXIST_CODE")); // 用户已存在

    public static int ORG_DONTHAVE_PUBLIC_CODE = Integer.valueOf(SystemProperty.getResultConfig("ORG_DONTHAVE_PUBLIC_CODE")); // 机构未获得授权

    public static int GET_AUTH_INFO_FAILED_CODE = Integer.valueOf(SystemProperty.getResultConfig("GET_AUTH_INFO_FAILED_CODE")); // 获取授权信息失败

    public static int WRONG_FORMAT_OF_ID_CARD = Integer.valueOf(SystemProperty.getResultConfig("WRONG_FORMAT_OF_ID_CARD")); // 错误的身份证格式或号码

    public static int INCOMPLETE_DATA = Integer.valueOf(SystemProperty.getResultConfig("INCOMPLETE_DATA")); //数据不完整

    public static int ORDER_NOT_EXIST = Integer.valueOf(SystemProperty.getResultConfig("ORDER_NOT_EXIST")); //订单不存在



	/**
	 * Looks up the code's decimal string as a key in the same result configuration. So that
	 * configuration holds both name-to-number entries and number-to-message entries. For example,
	 * if SUCCESS_CODE is configured as 200, getMsg(200) reads the key "200".
	 */
	public static String getMsg(int resultCode){
		return SystemProperty.getResultConfig(String.valueOf(resultCode));
	}
}

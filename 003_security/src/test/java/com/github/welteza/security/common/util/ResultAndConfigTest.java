package com.github.welteza.security.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Collections;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.github.welteza.security.common.util.process.ResultCode;
import com.github.welteza.security.common.util.process.SystemConfig;
import com.github.welteza.security.common.util.result.JsonResultUtil;

public class ResultAndConfigTest {

	@Test
	public void resultsCarryConfiguredStatusAndMessage() {
		assertEquals(1000, ResultCode.SUCCESS_CODE);
		assertEquals(1002, ResultCode.FAILED_CODE);
		assertEquals("{\"status\":1000,\"message\":\"操作成功\"}", JSON.toJSONString(JsonResultUtil.createSuccessResult()));
		assertEquals(1002, JsonResultUtil.createDefaultFail().get("status"));

		JSONObject withData = JsonResultUtil.createSuccessResultWithObj(Collections.singletonMap("id", 7));
		assertEquals("{\"status\":1000,\"message\":\"操作成功\",\"data\":{\"id\":7}}", JSON.toJSONString(withData));
		assertSame(JsonResultUtil.SUCCESS_RESULT_JSON, JsonResultUtil.createSuccessResult());

		JSONObject failed = JsonResultUtil.createFailedResult(ResultCode.EXIST_CODE, "taken", "x");
		assertEquals("{\"status\":1005,\"message\":\"taken\",\"data\":\"x\"}", JSON.toJSONString(failed));

		JSONObject byCode = JsonResultUtil.createFailedResultMsg(ResultCode.PARAM_ILLEGAL_CODE);
		assertEquals(1001, byCode.get("status"));
		assertEquals("参数错误", byCode.get("message"));
		assertEquals("订单不存在", ResultCode.getMsg(ResultCode.ORDER_NOT_EXIST));
		assertEquals(null, ResultCode.getMsg(-1));
	}

	@Test
	public void systemConfigReadsTheSettingsFile() {
		assertEquals(Integer.valueOf(7200), SystemConfig.TOKENOVERTIME);
		assertEquals(Integer.valueOf(1800), SystemConfig.SESSION_TIME);
		assertEquals("APP", SystemConfig.APP_TRADE_TYPE);
		assertEquals("", SystemConfig.ACCESSKEYSECRET);
		assertEquals("", SystemConfig.getCongif("mail.fromMail.addr"));
		assertEquals(null, SystemConfig.getCongif("NO_SUCH_KEY"));
	}
}

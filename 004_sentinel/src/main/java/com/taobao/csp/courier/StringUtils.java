package com.taobao.csp.courier;

/**
 * The courier's string checks (isEmpty, isNotEmpty, isBlank, isNotBlank): those of commons-lang, which the
 * rest of the part calls directly.
 */
public class StringUtils extends org.apache.commons.lang.StringUtils {
}

package com.taobao.csp.sentinel.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 表示类与类或者说类的实例是线程安全的,即多线程访问的时候不需要同步,
 * 另外,这里不要求类的children是线程安全的，即其Children类如果不在包含这个Annotation，
 * 其实例可能是NonThreadSafe，所以请勿想当然的假设这里有传递性
 */
@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface ThreadSafe {
}

/*
 * Runtime-retained method annotation whose trace flag, true unless set otherwise, can be read by
 * reflection.
 */
package com.taobao.csp.sentinel.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注的方法的追踪方式  method Annotation   Trace
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MethodTrace {
	boolean trace() default true;
}

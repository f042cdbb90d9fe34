/*
 * Runtime-visible annotation for fields. It carries a required description and level, plus
 * optional value descriptions, allowed values, tags and a callback class, which defaults to the
 * SwitchCallback type itself.
 */
package com.taobao.csp.switchcenter.annotation;

import com.taobao.csp.switchcenter.bean.Switch;
import com.taobao.csp.switchcenter.core.SwitchCallback;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface AppSwitch {
    @Deprecated
    String generic() default "";

    String des();

    Switch.Level level();

    String valueDes() default ""; /* 如果会动态增加entry项(values为空),写清格式即可;否则写清每一项的含义 */

    String[] values() default {};

    Class<? extends SwitchCallback> callback() default SwitchCallback.class;

    String[] tags() default {};
}

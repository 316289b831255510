/*
 * Field annotation kept at runtime so reflection can read it. value and paramName both default to
 * empty, and valueToJson defaults to false.
 */
package com.netease.urs.android.http.utils.parameter.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字段作为参数时的名字, 以及是否把值转换为 JSON
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Parameter {

    String value() default "";

    String paramName() default "";

    boolean valueToJson() default false;
}

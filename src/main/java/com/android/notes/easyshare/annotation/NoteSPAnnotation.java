/*
 * Marks fields that name SharedPreferences keys to migrate. Because it is retained at runtime and
 * applies to fields, its values can be read through reflection: type tells how to read the stored
 * value, spName names the preferences file, and supportFBE allows migration in FBE mode.
 */
package com.android.notes.easyshare.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 迁移过程中需要迁移的SharedPreferences的KEY值的注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface NoteSPAnnotation {
    public static final int TYPE_INT = 1; // 该字段是int型
    public static final int TYPE_BOOLEAN = 2; // 该字段是boolean型
    public static final int TYPE_STRING = 3; // 该字段是String型
    public static final int TYPE_LONG = 4; // 该字段是Long型

    /**
     * sp的key，运行时通过注解获取
     *
     * @return String
     */
    public String value() default "";

    /**
     * type has no default, so every use must set it, usually to one of the TYPE_ constants above.
     */
    public int type();

    /**
     * sp的文件名
     *
     * @return String
     */
    public String spName() default "com.android.notes";

    /**
     * 该SP是否支持在FBE模式下迁移，默认不支持
     *
     * @return boolean
     */
    public boolean supportFBE() default false;

}

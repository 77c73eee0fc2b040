/*
 * Runtime-retained annotation that can only be placed on annotation types; its elements describe
 * one JSON field, and Helpful.toJsonFieldModel copies each of them into a JsonFieldModel.
 */
package com.github.galralio.jeanson.annotation;

import com.github.galralio.jeanson.typehandler.AccessorType;
import com.github.galralio.jeanson.typehandler.DefaultHandler;
import com.github.galralio.jeanson.typehandler.TypeHandler;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.ANNOTATION_TYPE)
@Documented
public @interface JsonField {
    /**
     * The only element without a default, so every use must set it.
     */
    String name();


    String viewName() default "";

    boolean isConstant() default false;

    String constantValue() default "";

    String jsonName() default "";

    String getter() default "";

    int levelAs() default -1;

    /**
     * The default is the abstract DefaultHandler class, which cannot itself be instantiated.
     */
    Class<? extends TypeHandler> typeHandler() default DefaultHandler.class;

    Class<?> classType() default Class.class;

    String[] params() default {};

    AccessorType accessorType() default AccessorType.DEFAULT;

}

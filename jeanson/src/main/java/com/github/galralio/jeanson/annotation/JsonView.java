package com.github.galralio.jeanson.annotation;

import com.github.galralio.jeanson.typehandler.AccessorType;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention lets views be read by reflection. With no arguments there are no fields and no
 * ignores, and uses holds the single entry "{all}".
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
public @interface JsonView {

    /**
     * name of view
     *
     * @return
     */
    String name() default "";

    /**
     * Type of accessing to fields/properties. Field Name will be used as json key, if JsonFields.jsonName
     * is not specified.
     *
     * @return
     */
    AccessorType accessorType() default AccessorType.DEFAULT;


    /**
     * describe set of json fileds in individual JsonField annotations
     *
     * @return
     */
    JsonField[] fields() default {};

    /**
     * list of fields/properties names. For json keys see {@JsonView.accessorType}.
     *
     * @return
     */
    String[] ignore() default {};


    /**
     * plugins
     *
     * @return
     */
    String[] uses() default {"{all}"};

}

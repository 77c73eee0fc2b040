/*
 * Holds the settings of one JSON field of a view, plus the values that ObjectMapper.map works out
 * for it. Empty strings, Class.class, DefaultHandler.class and AccessorType.DEFAULT mark a setting
 * as not given. map replaces the jsonName and classType markers with real values, weighs
 * accessorType against the view's, and fills getterMethod, collection and typeHandler. Equality
 * and hash use the name alone, so a set of models holds at most one field per name and keeps the
 * first one added.
 */
package com.github.galralio.jeanson.mapper;

import com.github.galralio.jeanson.typehandler.AccessorType;
import com.github.galralio.jeanson.typehandler.DefaultHandler;
import com.github.galralio.jeanson.typehandler.TypeHandler;

import java.lang.reflect.Method;
import java.util.Objects;

/**
 * One json field of a view, as {@link com.github.galralio.jeanson.annotation.JsonField} describes it.
 * A new model has the annotation's defaults; fields are equal by name.
 */
public class JsonFieldModel {

    /**
     * Key for equals and hashCode; change it only before the model goes into a hash set, or the
     * set can no longer find it.
     */
    private String name;
    private String jsonName = "";
    private String getter = "";
    private Class<? extends TypeHandler> typeHandlerClass = DefaultHandler.class;
    /**
     * Class.class means not given; ObjectMapper.map turns it into Object.class.
     */
    private Class<?> classType = Class.class;
    private String[] params = {};
    private AccessorType accessorType = AccessorType.DEFAULT;
    /**
     * Set by ObjectMapper.map from the declared type: true for collections, maps and arrays of
     * non-primitive elements.
     */
    private boolean collection;
    private int levelAs = -1;
    private String constantValue = "";
    private boolean constant;
    private String viewName = "";
    /**
     * Stays null for constant fields, and wherever the type is read from a declared field rather
     * than a getter.
     */
    private Method getterMethod;
    /**
     * Null unless the field names its own handler class or params, in which case it comes from the
     * handler factory.
     */
    private TypeHandler typeHandler;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getJsonName() {
        return jsonName;
    }

    public void setJsonName(String jsonName) {
        this.jsonName = jsonName;
    }

    public String getGetter() {
        return getter;
    }

    public void setGetter(String getter) {
        this.getter = getter;
    }

    public Class<? extends TypeHandler> getTypeHandlerClass() {
        return typeHandlerClass;
    }

    public void setTypeHandlerClass(Class<? extends TypeHandler> typeHandlerClass) {
        this.typeHandlerClass = typeHandlerClass;
    }

    public Class<?> getClassType() {
        return classType;
    }

    public void setClassType(Class<?> classType) {
        this.classType = classType;
    }

    public String[] getParams() {
        return params;
    }

    public void setParams(String[] params) {
        this.params = params;
    }

    public AccessorType getAccessorType() {
        return accessorType;
    }

    public void setAccessorType(AccessorType accessorType) {
        this.accessorType = accessorType;
    }

    public boolean isCollection() {
        return collection;
    }

    public void setCollection(boolean collection) {
        this.collection = collection;
    }

    public int getLevelAs() {
        return levelAs;
    }

    public void setLevelAs(int levelAs) {
        this.levelAs = levelAs;
    }

    public String getConstantValue() {
        return constantValue;
    }

    public void setConstantValue(String constantValue) {
        this.constantValue = constantValue;
    }

    public boolean isConstant() {
        return constant;
    }

    public void setConstant(boolean constant) {
        this.constant = constant;
    }

    public String getViewName() {
        return viewName;
    }

    public void setViewName(String viewName) {
        this.viewName = viewName;
    }

    public Method getGetterMethod() {
        return getterMethod;
    }

    public void setGetterMethod(Method getterMethod) {
        this.getterMethod = getterMethod;
    }

    public TypeHandler getTypeHandler() {
        return typeHandler;
    }

    public void setTypeHandler(TypeHandler typeHandler) {
        this.typeHandler = typeHandler;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof JsonFieldModel && Objects.equals(name, ((JsonFieldModel) o).name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }
}

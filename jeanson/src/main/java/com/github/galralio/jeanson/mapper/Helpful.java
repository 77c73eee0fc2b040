/*
 * Converts the JsonField, JsonView and JsonViewResolvers annotations into mutable model objects.
 * toMap calls toJsonViewModel for every view of every resolver, and toJsonViewModel calls
 * toJsonFieldModel for each field. getField separately finds a reflected field by walking a
 * class's superclass chain.
 */
package com.github.galralio.jeanson.mapper;

import com.github.galralio.jeanson.annotation.JsonField;
import com.github.galralio.jeanson.annotation.JsonView;
import com.github.galralio.jeanson.annotation.JsonViewResolver;
import com.github.galralio.jeanson.annotation.JsonViewResolvers;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;

public class Helpful {


    /**
     * Build JsonFieldModel for annotation
     *
     * @param nf
     * @return
     */
    public static JsonFieldModel toJsonFieldModel(final JsonField nf) {
        // Copies every element one to one except collection, which the annotation has no element
        // for and which is fixed to false.
        JsonFieldModel f = new JsonFieldModel();
        f.setName(nf.name());
        f.setJsonName(nf.jsonName());
        f.setGetter(nf.getter());
        f.setTypeHandlerClass(nf.typeHandler());
        f.setClassType(nf.classType());
        f.setParams(nf.params());
        f.setAccessorType(nf.accessorType());
        f.setCollection(false);
        f.setLevelAs(nf.levelAs());
        f.setConstantValue(nf.constantValue());
        f.setConstant(nf.isConstant());
        f.setViewName(nf.viewName());
        return f;
    }

    public static JsonViewModel toJsonViewModel(JsonView view, boolean keepFieldsOrder) {
        JsonViewModel vm = new JsonViewModel();
        vm.setAccessorType(view.accessorType());
        // A LinkedHashSet keeps fields in annotation order and a HashSet does not; both drop any
        // entry equal, under JsonFieldModel's equals, to one already added.
        if (keepFieldsOrder) {
            vm.setFields(new LinkedHashSet<>());
        } else {
            vm.setFields(new HashSet<>());
        }
        for (JsonField f : view.fields()) {
            vm.getFields().add(toJsonFieldModel(f));
        }
        vm.setIgnore(view.ignore());
        vm.setUses(view.uses());
        vm.setName(view.name());
        return vm;
    }

    /**
     * Build the views of each resolver's class, fields kept in the order they are listed
     *
     * @param resolvers
     * @return
     */
    public static Map<Class, JsonViewsModel> toMap(JsonViewResolvers resolvers) {
        Map<Class, JsonViewsModel> result = new HashMap<>();
        for (JsonViewResolver resolver : resolvers.value()) {
            JsonViewsModelImpl views = new JsonViewsModelImpl();
            for (JsonView view : resolver.views()) {
                // Always asks for ordered fields, whatever the factory's keepFieldsOrder setting
                // is.
                views.getViews().add(toJsonViewModel(view, true));
            }
            // Keyed by forClass, so if two resolvers name the same class, the later one replaces
            // the earlier.
            result.put(resolver.forClass(), views);
        }
        return result;
    }

    /**
     * Find the field declared by the class or by one of its superclasses
     *
     * @param clazz
     * @param name
     * @return
     * @throws NoSuchFieldException
     */
    public static Field getField(Class<?> clazz, String name) throws NoSuchFieldException {
        // Walks up one class at a time; for C extends B extends Object with the field declared in
        // B, the lookup on C fails and B returns it.
        for (Class<?> c = clazz; ; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException ex) {
                // Stops at a class with no superclass, such as Object or an interface, and
                // rethrows that class's own NoSuchFieldException.
                if (c.getSuperclass() == null) {
                    throw ex;
                }
            }
        }
    }

}

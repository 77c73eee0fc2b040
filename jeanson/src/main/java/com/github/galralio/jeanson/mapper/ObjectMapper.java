/*
 * Builds the set of JSON fields for one class under one view and prepares each field for writing.
 * The constructor settles the effective access type and reads the bean properties. It then takes
 * the view's listed fields, or builds one field per property or per declared field while skipping
 * ignored names. map then fills in each field's JSON name, getter, collection flag and handler.
 * Reflection failures surface as an IllegalStateException that names the class and the view.
 */
package com.github.galralio.jeanson.mapper;

import com.github.galralio.jeanson.annotation.JsonView;
import com.github.galralio.jeanson.typehandler.AccessorType;
import com.github.galralio.jeanson.typehandler.DefaultHandler;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Maps one class, for one view, to the json fields that the writer writes.
 */
public class ObjectMapper {

    private final String viewName;
    private Set<JsonFieldModel> mappedFields;

    /**
     * Default mapping of the class: every property (or field) by the factory's default access type
     *
     * @param clazz
     * @param factory
     */
    public ObjectMapper(Class<?> clazz, ObjectMapperFactory factory) {
        this(clazz, new JsonViewModel(), factory);
    }

    public ObjectMapper(Class<?> clazz, JsonView view, ObjectMapperFactory factory) {
        this(clazz, Helpful.toJsonViewModel(view, factory.isKeepFieldsOrder()), factory);
    }

    public ObjectMapper(Class<?> clazz, JsonViewModel view, ObjectMapperFactory factory) {
        this.viewName = view.getName();
        // DEFAULT on the view defers to the factory, so the view's own setting wins only when it
        // is given.
        AccessorType viewAccess = AccessorType.DEFAULT.equals(view.getAccessorType())
                ? factory.getDefaultAccessType() : view.getAccessorType();
        try {
            Map<String, PropertyDescriptor> properties = new LinkedHashMap<>();
            for (PropertyDescriptor p : Introspector.getBeanInfo(clazz).getPropertyDescriptors()) {
                // Only readable properties count, and "class" is dropped because every object has
                // getClass().
                if (p.getReadMethod() != null && !"class".equals(p.getName())) {
                    properties.put(p.getName(), p);
                }
            }
            if (view.getFields().isEmpty()) {
                // With keepFieldsOrder the names keep the order in which they are found; a HashSet
                // gives no fixed order.
                mappedFields = factory.isKeepFieldsOrder() ? new LinkedHashSet<JsonFieldModel>() : new HashSet<JsonFieldModel>();
                List<String> ignore = Arrays.asList(view.getIgnore());
                Collection<String> names = properties.keySet();
                if (AccessorType.FIELD.equals(viewAccess)) {
                    names = new LinkedHashSet<>();
                    // Walks from the class up through its superclasses, so subclass fields come
                    // first; a name seen twice is kept once.
                    for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
                        for (Field field : c.getDeclaredFields()) {
                            // Static, transient and synthetic fields are left out, so a transient
                            // field is not written even when it has a getter.
                            if (!field.isSynthetic() && (field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
                                names.add(field.getName());
                            }
                        }
                    }
                }
                for (String name : names) {
                    if (!ignore.contains(name)) {
                        JsonFieldModel f = new JsonFieldModel();
                        f.setName(name);
                        mappedFields.add(f);
                    }
                }
            } else {
                // The view's own set is used as is, so map below changes the view's field models
                // in place.
                mappedFields = view.getFields();
            }
            for (JsonFieldModel f : mappedFields) {
                map(clazz, f, viewAccess, properties.get(f.getName()), factory);
            }
        } catch (IntrospectionException | ReflectiveOperationException ex) {
            throw new IllegalStateException("Cannot map " + clazz.getName() + " for view \"" + viewName + "\"", ex);
        }
    }

    private static void map(Class<?> clazz, JsonFieldModel f, AccessorType viewAccess, PropertyDescriptor property,
            ObjectMapperFactory factory) throws ReflectiveOperationException {
        if (f.getJsonName().isEmpty()) {
            f.setJsonName(f.getName());
        }
        if (Class.class.equals(f.getClassType())) {
            f.setClassType(Object.class);
        }
        if (f.isConstant()) {
            return;
        }
        AccessorType access = AccessorType.DEFAULT.equals(f.getAccessorType()) ? viewAccess : f.getAccessorType();
        if (!f.getGetter().isEmpty()) {
            // An explicit getter must be a public no-argument method; if none exists, the
            // NoSuchMethodException is wrapped by the constructor.
            f.setGetterMethod(clazz.getMethod(f.getGetter()));
        } else if (AccessorType.PROPERTY.equals(access) && property != null) {
            f.setGetterMethod(property.getReadMethod());
        }
        // With no getter, as in FIELD access or a property without a read method, the type comes
        // from the field of that name.
        Class<?> type = f.getGetterMethod() != null ? f.getGetterMethod().getReturnType()
                : Helpful.getField(clazz, f.getName()).getType();
        // For example, List and Map give true, String[] gives true, and int[] gives false.
        f.setCollection(Collection.class.isAssignableFrom(type) || Map.class.isAssignableFrom(type)
                || type.isArray() && !type.getComponentType().isPrimitive());
        // A handler is made only for a custom handler class or given params; DefaultHandler plus
        // params uses the class registered for the declared type, so typeHandler may stay null.
        if (!DefaultHandler.class.equals(f.getTypeHandlerClass()) || f.getParams().length > 0) {
            f.setTypeHandler(factory.getHandlerFactory().create(type, f.getTypeHandlerClass(), f.getParams()));
        }
    }

    public String getViewName() {
        return viewName;
    }

    public Set<JsonFieldModel> getMappedFields() {
        return mappedFields;
    }
}

/*
 * Builds ObjectMapper instances and caches them per class and view name. create first looks for a
 * cached mapper whose view name matches. Otherwise it reads the class's JsonViews or JsonView
 * annotation, builds a mapper for the matching view or a default one, and appends it to that
 * class's list. Each mapper receives this factory, which also holds the handler factory and the
 * writeNulls, keepFieldsOrder and default access settings.
 */
package com.github.galralio.jeanson.mapper;

import com.github.galralio.jeanson.annotation.JsonView;
import com.github.galralio.jeanson.annotation.JsonViews;
import com.github.galralio.jeanson.typehandler.AccessorType;
import com.github.galralio.jeanson.typehandler.TypeHandlerFactory;
import com.github.galralio.jeanson.typehandler.TypeHandlerFactoryImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

public final class ObjectMapperFactory {

    private TypeHandlerFactory handlerFactory;
    private boolean writeNulls;
    private boolean keepFieldsOrder;
    private AccessorType defaultAccessType = AccessorType.PROPERTY;
    /**
     * Class keys are held weakly, so a class's cached list can disappear once the class is no
     * longer strongly reachable.
     */
    private final Map<Class, List<ObjectMapper>> mappers = new WeakHashMap<>();

    public ObjectMapperFactory() {
        this.handlerFactory = new TypeHandlerFactoryImpl();
    }

    /**
     * Builds or fetches the default-view mapper only for its caching effect; the mapper is not
     * returned.
     */
    public void create(final Class<?> clazz) {
        create(clazz, null);
    }


    public ObjectMapper create(final Class<?> clazz, final String viewName) {
        ObjectMapper result;
        // Null is treated as the empty name, which also matches a JsonView whose name was left at
        // its empty default.
        final String processedViewName = viewName == null ? "" : viewName;
        result = getByViewName(processedViewName, clazz);
        if (result != null) {
            return result;
        }
        // Reuses the cached list when present, so new mappers sit alongside earlier views of the
        // same class.
        List<ObjectMapper> omList = mappers.get(clazz);
        final boolean isNamed = !processedViewName.isEmpty();
        if (omList == null) {
            omList = new ArrayList<>();
        }
        try {
            final JsonView[] views = getViewsFromClass(clazz);
            if (views.length != 0) {
                // find specified view
                JsonView v = null;
                // Takes the first view with an equal name, so any later view with the same name is
                // never used.
                for (JsonView view : views) {
                    if (Objects.equals(processedViewName, view.name())) {
                        v = view;
                        break;
                    }
                }
                if (v != null) {
                    result = new ObjectMapper(clazz, v, this);
                } else if (v == null) { // if specified view not found than try to create default view else error
                    // A named request with no matching view is an error; an unnamed one falls back
                    // to a mapper built without a view.
                    if (isNamed) {
                        throw new RuntimeException("Not found JsonView for class " + clazz.getName() + " with name \"" + processedViewName + "\"");
                    } else {
                        result = new ObjectMapper(clazz, this);
                    }
                }
                omList.add(result);
            } else {
                // Without any view annotation only the unnamed request can succeed, and a default
                // mapper is built only when the class has no cached mapper yet.
                if (isNamed)
                    throw new RuntimeException("Not found JsonView for class " + clazz.getName() + " with name \"" + processedViewName + "\"");
                if (omList.isEmpty()) { // only if we havnt default view
                    result = new ObjectMapper(clazz, this);
                    omList.add(result);
                }
            }
            // Needed the first time a class is seen, because the new list was not yet in the map.
            mappers.put(clazz, omList);
            return result;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * JsonViews wins over a single JsonView when a class carries both; with neither, the array is
     * empty.
     */
    private JsonView[] getViewsFromClass(final Class<?> clazz) {
        JsonViews views = clazz.getAnnotation(JsonViews.class);
        if (views != null) {
            return views.value();
        }
        JsonView view = clazz.getAnnotation(JsonView.class);
        if (view == null) {
            return new JsonView[0];
        } else {
            return new JsonView[]{view};
        }
    }

    /**
     * Returns null both when the class has no cached list and when no cached mapper has an equal
     * view name.
     */
    private ObjectMapper getByViewName(final String viewName, Class clazz) {
        List<ObjectMapper> list = mappers.get(clazz);
        if (list != null && !list.isEmpty()) {
            for (ObjectMapper o : list) {
                if (Objects.equals(o.getViewName(), viewName)) {
                    return o;
                }
            }
            return null;
        }
        return null;
    }

    public TypeHandlerFactory getHandlerFactory() {
        return handlerFactory;
    }

    public void setHandlerFactory(TypeHandlerFactory handlerFactory) {
        this.handlerFactory = handlerFactory;
    }


    /**
     * Returns the live cache map itself.
     */
    public Map<Class, List<ObjectMapper>> getMappers() {
        return mappers;
    }

    public void clearMappers() {
        mappers.clear();
    }

    public boolean isWriteNulls() {
        return writeNulls;
    }

    public void setWriteNulls(boolean writeNulls) {
        this.writeNulls = writeNulls;
    }

    public boolean isKeepFieldsOrder() {
        return keepFieldsOrder;
    }

    public void setKeepFieldsOrder(boolean keepFieldsOrder) {
        this.keepFieldsOrder = keepFieldsOrder;
    }

    public AccessorType getDefaultAccessType() {
        return defaultAccessType;
    }

    public void setDefaultAccessType(AccessorType defaultAccessType) {
        // Rejecting null and DEFAULT keeps the field at FIELD or PROPERTY; it starts at PROPERTY.
        if (defaultAccessType == null || AccessorType.DEFAULT.equals(defaultAccessType)) {
            throw new IllegalArgumentException("New AccessorType should be AccessorType.FIELD or AccessorType.PROPERTY");
        }
        this.defaultAccessType = defaultAccessType;
    }
}

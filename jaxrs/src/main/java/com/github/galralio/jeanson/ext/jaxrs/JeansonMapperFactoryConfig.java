package com.github.galralio.jeanson.ext.jaxrs;

import com.github.galralio.jeanson.typehandler.AccessorType;
import com.github.galralio.jeanson.typehandler.TypeHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings that JeansonMessageBodyWriter copies onto its writer's mapper factory when a
 * ContextResolver supplies this config.
 */
public class JeansonMapperFactoryConfig {

    private boolean writeNulls;
    private AccessorType defaultAccessType = AccessorType.PROPERTY;
    private final Map<Class<?>, Class<? extends TypeHandler>> defaultHandlers = new HashMap<Class<?>, Class<? extends TypeHandler>>();

    public void registerTypeHandler(Class<?> forClass,
            Class<? extends TypeHandler> handlerClass) {
        // A second registration for the same class replaces the first. At write time each entry
        // overrides the writer's own handler for that class.
        defaultHandlers.put(forClass, handlerClass);
    }

    public boolean isWriteNulls() {
        return writeNulls;
    }

    /**
     * Determine if object writer should write all property from {@link #defaultAccessType
     * default access} including those contained {@code null}s.
     *
     * @param writeNulls
     *            if this is set to {@code true}, writer will write all property from
     *            default access even if those are null valued. otherwise it will only
     *            contain non-null valued property contained in the serialization target
     *            object. default value is {@code false}.
     */
    public void setWriteNulls(boolean writeNulls) {
        this.writeNulls = writeNulls;
    }

    public AccessorType getDefaultAccessType() {
        return defaultAccessType;
    }

    /**
     * Set the default access type which used as property copy-paste {@code source} if no
     * annotation present on PoJO.
     *
     * @param defaultAccessType
     *            it <b>cannot</b> be {@code null} or {@link AccessorType#DEFAULT}.
     */
    public void setDefaultAccessType(AccessorType defaultAccessType) {
        // Null and DEFAULT are both rejected, so the value stays FIELD or PROPERTY. It starts as
        // PROPERTY.
        if (defaultAccessType == null
                || AccessorType.DEFAULT.equals(defaultAccessType)) {
            throw new IllegalArgumentException(
                    "New AccessorType should be AccessorType.FIELD or AccessorType.PROPERTY");
        }
        this.defaultAccessType = defaultAccessType;
    }

    public Map<Class<?>, Class<? extends TypeHandler>> getDefaultHandlers() {
        // Returns the live map, so entries put through it are also copied on later writes.
        return defaultHandlers;
    }

}

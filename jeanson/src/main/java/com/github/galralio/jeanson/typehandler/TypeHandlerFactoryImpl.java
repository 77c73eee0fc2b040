/*
 * Two maps work together: defaultHandlers says which handler class serves a type, and
 * typeHandlerMap caches one instance per type. getDefaultFor fills the cache lazily from the class
 * map, while create always builds a new, configured instance. Lookups use the exact class as key,
 * so a subclass of a registered type gets no handler.
 */
package com.github.galralio.jeanson.typehandler;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps the handler class registered for each type, and one instance of it for writing values of that type.
 */
public class TypeHandlerFactoryImpl implements TypeHandlerFactory {

    private final Map<Class<?>, Class<? extends TypeHandler>> defaultHandlers = new HashMap<>();
    private final Map<Class<?>, TypeHandler> typeHandlerMap = new HashMap<>();

    public TypeHandlerFactoryImpl() {
        defaultHandlers.put(String.class, DefaultStringHandler.class);
        defaultHandlers.put(Character.class, DefaultCharacterHandler.class);
        defaultHandlers.put(BigDecimal.class, DefaultBigDecimalHandler.class);
        defaultHandlers.put(byte[].class, DefaultByteArrayHandler.class);
        defaultHandlers.put(UUID.class, DefaultUUIDHandler.class);
        defaultHandlers.put(Boolean.class, DefaultBooleanHandler.class);
        for (Class<?> number : new Class<?>[]{Integer.class, Long.class, Short.class, Byte.class, Double.class,
                Float.class, BigInteger.class}) {
            defaultHandlers.put(number, DefaultNumberHandler.class);
        }
    }

    @Override
    public void clearTypeHandlerMap() {
        typeHandlerMap.clear();
    }

    @Override
    public void clearTypeHandlers() {
        defaultHandlers.clear();
        typeHandlerMap.clear();
    }

    @Override
    public void registerTypeHandlerInstanceAsDefault(Class<?> key, TypeHandler defaultHandlerInstance) {
        // Goes only into the cache, so getDefaultFor returns it even when no class is registered,
        // and clearTypeHandlerMap removes it.
        typeHandlerMap.put(key, defaultHandlerInstance);
    }

    @Override
    public void registerTypeHandler(Class<?> key, Class<? extends TypeHandler> defaultHandlerClass) {
        defaultHandlers.put(key, defaultHandlerClass);
        // Drops any cached instance, so the next getDefaultFor builds one of the new class.
        typeHandlerMap.remove(key);
    }

    @Override
    public TypeHandler create(Class<?> type, String[] params) throws InstantiationException, IllegalAccessException {
        Class<? extends TypeHandler> handlerClass = defaultHandlers.get(type);
        return handlerClass == null ? null : create(type, handlerClass, params);
    }

    @Override
    public TypeHandler create(Class<?> type, Class<? extends TypeHandler> customHandler, String[] params)
            throws InstantiationException, IllegalAccessException {
        // null or DefaultHandler falls back to the class registered for the type, which gives null
        // if none is registered.
        if (customHandler == null || DefaultHandler.class.equals(customHandler)) {
            return create(type, params);
        }
        // Needs an accessible no-argument constructor; each call returns a fresh instance
        // configured with params.
        TypeHandler handler = customHandler.newInstance();
        handler.setConfig(params);
        return handler;
    }

    @Override
    public TypeHandler getDefaultFor(Class<?> type) {
        TypeHandler handler = typeHandlerMap.get(type);
        if (handler == null && defaultHandlers.containsKey(type)) {
            try {
                // The cached default is configured with an empty params array.
                handler = create(type, new String[0]);
            } catch (InstantiationException | IllegalAccessException ex) {
                throw new IllegalStateException("Cannot create type handler for " + type.getName(), ex);
            }
            typeHandlerMap.put(type, handler);
        }
        return handler;
    }

    @Override
    public Map<Class<?>, Class<? extends TypeHandler>> getDefaultHandlers() {
        // The live map: entries put here directly do not evict a cached instance the way
        // registerTypeHandler does.
        return defaultHandlers;
    }
}

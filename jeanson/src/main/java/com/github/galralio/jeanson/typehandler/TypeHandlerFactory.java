package com.github.galralio.jeanson.typehandler;

import java.util.Map;

/**
 * Creates and looks up the handlers that write values of a given class.
 */
public interface TypeHandlerFactory {

    /**
     * Drops cached instances only; registrations stay.
     */
    void clearTypeHandlerMap();

    /**
     * Drops both registrations and cached instances, leaving no handler for any type.
     */
    void clearTypeHandlers();

    /**
     * used while resetting (as default!) handler for specified class( type )
     * @param key
     * @param defaultHandlerInstance
     * @deprecated
     */
    @Deprecated
    public void registerTypeHandlerInstanceAsDefault(final Class<?> key, final TypeHandler defaultHandlerInstance);

    /**
     * used while resetting (as default!) handler for specified class( type )
     *
     * @param key
     * @param defaultHandlerClass
     */
    void registerTypeHandler(final Class<?> key, final Class<? extends TypeHandler> defaultHandlerClass);

    /**
     * generate custom handler instance
     *
     * @param type
     * @param customHandler
     * @return
     */
    TypeHandler create(final Class<?> type, final String[] customHandler) throws InstantiationException, IllegalAccessException;

    /**
     * customHandler may be the DefaultHandler marker, meaning the class registered for the type.
     */
    TypeHandler create(final Class<?> type, final Class<? extends TypeHandler> customHandler, final String[] params) throws InstantiationException, IllegalAccessException;


    /**
     * The writer calls this with an exact class; null means no handler, and the writer then maps
     * the value as an object.
     */
    TypeHandler getDefaultFor(final Class<?> type);

    public Map<Class<?>, Class<? extends TypeHandler>> getDefaultHandlers();

}

package com.github.galralio.jeanson.typehandler;

/**
 * Dummy handler
 */
public abstract class DefaultHandler implements TypeHandler<Object> {

}

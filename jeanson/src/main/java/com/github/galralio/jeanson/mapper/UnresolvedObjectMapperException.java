/*
 * Checked exception type, built with or without a message.
 */
package com.github.galralio.jeanson.mapper;

public class UnresolvedObjectMapperException extends Exception {

    public UnresolvedObjectMapperException() {
    }

    public UnresolvedObjectMapperException(String msg) {
        super(msg);
    }

}

/*
 * Turns a T value and a field name into a U result.
 */
package com.github.galralio.jeanson.mapper;

public interface ModelResolver<T, U> {

    U resolve(T value, String field);

}

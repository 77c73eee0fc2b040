/*
 * Single-method function mapping a T value to a U result.
 */
package com.github.galralio.jeanson.mapper;

public interface Callback<T, U> {

    U call(T value);

}

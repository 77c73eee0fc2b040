/*
 * Contract for writing one value of a type to a Writer, configured by string parameters.
 */
package com.github.galralio.jeanson.typehandler;

import java.io.IOException;
import java.io.Writer;

public interface TypeHandler<T> {

    void write(Writer w, T obj) throws IOException;

    void setConfig(String[] params);

}

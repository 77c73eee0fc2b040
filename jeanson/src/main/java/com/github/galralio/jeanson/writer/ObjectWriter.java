/*
 * Defines writing an object to a replaceable Writer, optionally through a named view, using
 * mappers from an ObjectMapperFactory; JsonWriter implements it, delegating clearMappers to that
 * factory.
 */
package com.github.galralio.jeanson.writer;

import com.github.galralio.jeanson.mapper.ObjectMapperFactory;

import java.io.IOException;
import java.io.Writer;

public interface ObjectWriter {

    ObjectMapperFactory getObjectMapperFactory();

    void setObjectMapperFactory(ObjectMapperFactory f);

    void write(Object obj) throws IOException;

    void write(Object obj, String namedView) throws IOException;

    void flush() throws IOException;

    void close() throws IOException;

    Writer getWriter();

    void setWriter(Writer writer);
    
    void clearMappers();
}

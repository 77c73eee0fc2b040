/*
 * Writes a UUID as its standard hyphenated 36-character text in quotes, or the null literal;
 * setConfig ignores its parameters.
 */
package com.github.galralio.jeanson.typehandler;

import java.io.IOException;
import java.io.Writer;
import java.util.UUID;

public class DefaultUUIDHandler implements TypeHandler<UUID> {

    @Override
    public void write(Writer w, UUID obj) throws IOException {
        if (obj == null) {
            w.write("null");
            return;
        }
        w.write("\"");
        w.write(obj.toString());
        w.write("\"");
    }

    @Override
    public void setConfig(String[] params) {

    }
}

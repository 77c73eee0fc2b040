/*
 * Writes a Boolean as the JSON literal true or false; null becomes null.
 */
package com.github.galralio.jeanson.typehandler;

import java.io.IOException;
import java.io.Writer;

public class DefaultBooleanHandler implements TypeHandler<Boolean> {

    public void setConfig(String[] params) {
    }

    public void write(Writer w, Boolean obj) throws IOException {
        w.write(String.valueOf(obj));
    }
}

/*
 * Writes a number in its toString form, except that a non-finite Double or Float is quoted, e.g.
 * Double.NaN becomes "NaN".
 */
package com.github.galralio.jeanson.typehandler;

import java.io.IOException;
import java.io.Writer;

public class DefaultNumberHandler implements TypeHandler<Number> {

    public void setConfig(String[] params) {
    }

    public void write(Writer w, Number obj) throws IOException {
        if ((obj instanceof Double || obj instanceof Float) && !Double.isFinite(obj.doubleValue())) {
            w.write("\"" + obj + "\""); // json has no number for NaN and the infinities
        } else {
            w.write(String.valueOf(obj));
        }
    }
}

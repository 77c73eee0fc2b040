/*
 * Writes a Character as a one-character string, or the null literal; it takes no configuration.
 */
package com.github.galralio.jeanson.typehandler;

import java.io.IOException;
import java.io.Writer;

public class DefaultCharacterHandler implements TypeHandler<Character> {

    public void setConfig(String[] params) {
    }

    public void write(Writer w, Character obj) throws IOException {
        if (obj == null) {
            w.write("null");
            return;
        }
        // Quoting and escaping are left to DefaultStringHandler.escapeAndQuote.
        DefaultStringHandler.escapeAndQuote(w, String.valueOf(obj));
    }
}

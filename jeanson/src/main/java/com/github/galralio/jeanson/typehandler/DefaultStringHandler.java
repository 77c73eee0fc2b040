/*
 * Writes a String as a quoted, escaped JSON string, or as the literal null when the value is null.
 * The escaping itself sits in the static escapeAndQuote, which can be called without a handler
 * instance.
 */
package com.github.galralio.jeanson.typehandler;

import java.io.IOException;
import java.io.Writer;

public class DefaultStringHandler implements TypeHandler<String> {

    public void setConfig(String[] params) {
    }

    public void write(Writer w, String obj) throws IOException {
        if (obj == null) {
            w.write("null");
            return;
        }
        escapeAndQuote(w, obj);
    }

    /**
     * Writes the string as a json string: in double quotes, with quotes, backslashes and control characters escaped
     *
     * @param w
     * @param s
     * @throws IOException
     */
    public static void escapeAndQuote(Writer w, String s) throws IOException {
        w.write('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"':
                    w.write("\\\"");
                    break;
                case '\\':
                    w.write("\\\\");
                    break;
                case '\n':
                    w.write("\\n");
                    break;
                case '\r':
                    w.write("\\r");
                    break;
                case '\t':
                    w.write("\\t");
                    break;
                default:
                    if (c < 0x20) {
                        w.write(String.format("\\u%04x", (int) c));
                    } else {
                        w.write(c);
                    }
            }
        }
        w.write('"');
    }
}

/*
 * Writes byte arrays as a quoted Base64 string, or the null literal; configuration is ignored.
 */
package com.github.galralio.jeanson.typehandler;

import java.io.IOException;
import java.io.Writer;

import javax.xml.bind.DatatypeConverter;

public class DefaultByteArrayHandler implements TypeHandler<byte[]> {

    public void setConfig(String[] params) {
    }

    public void write(Writer w, byte[] obj) throws IOException {
        if (obj == null) {
            w.write("null");
            return;
        }
        w.write("\"");
        // For the bytes 1, 2, 3 the output is AQID inside quotes.
        w.write(DatatypeConverter.printBase64Binary(obj));
        w.write("\"");
    }

}

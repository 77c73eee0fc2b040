package com.github.galralio.jeanson.typehandler;

import java.io.IOException;
import java.io.Writer;

public class DefaultNumberHandler implements TypeHandler<Number> {

    public void setConfig(String[] params) {
    }

    public void write(Writer w, Number obj) throws IOException {
        w.write(String.valueOf(obj));
    }
}

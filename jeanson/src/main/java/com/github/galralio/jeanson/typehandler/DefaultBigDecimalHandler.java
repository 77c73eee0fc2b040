/*
 * Writes BigDecimal values as bare JSON numbers, or the null literal; it takes no configuration.
 */
package com.github.galralio.jeanson.typehandler;

import java.io.IOException;
import java.io.Writer;
import java.math.BigDecimal;

public class DefaultBigDecimalHandler implements TypeHandler<BigDecimal> {

    public void setConfig(String[] params) {
    }

    public void write(Writer w, BigDecimal obj) throws IOException {
        if (obj == null) {
            w.write("null");
            return;
        }
        // Plain notation after dropping trailing zeros: 1.500 becomes 1.5, and 1E+3 becomes 1000.
        w.write(obj.stripTrailingZeros().toPlainString());
    }
}

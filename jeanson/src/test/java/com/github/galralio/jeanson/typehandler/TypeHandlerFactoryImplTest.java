package com.github.galralio.jeanson.typehandler;

import com.github.galralio.jeanson.annotation.JsonField;
import com.github.galralio.jeanson.annotation.JsonView;
import com.github.galralio.jeanson.writer.JsonWriter;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class TypeHandlerFactoryImplTest {

    public static class Money {
        public int getCents() {
            return 5;
        }
    }

    public static class MoneyHandler implements TypeHandler<Money> {
        private String unit;

        public void setConfig(String[] params) {
            unit = params.length > 0 ? params[0] : "cents";
        }

        public void write(Writer w, Money obj) throws IOException {
            w.write("\"" + obj.getCents() + " " + unit + "\"");
        }
    }

    @JsonView(fields = {@JsonField(name = "price", typeHandler = MoneyHandler.class, params = "USD"),
            @JsonField(name = "cost", params = "EUR")})
    public static class Wallet {
        public Money getPrice() {
            return new Money();
        }

        public Money getCost() {
            return new Money();
        }
    }

    private static String write(JsonWriter writer, Object obj) throws IOException {
        writer.setWriter(new StringWriter());
        writer.write(obj);
        return writer.getWriter().toString();
    }

    @Test
    public void writesTheDefaultHandledKinds() {
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("s", "a\"b\\\n\u0001");
        values.put("i", 42);
        values.put("d", 1.5);
        values.put("b", true);
        values.put("bd", new BigDecimal("1.50"));
        values.put("bytes", new byte[]{1, 2});
        values.put("c", 'x');
        values.put("u", new UUID(0, 1));
        values.put("k\"\t", 0);
        assertEquals("{\"s\":\"a\\\"b\\\\\\n\\u0001\",\"i\":42,\"d\":1.5,\"b\":true,\"bd\":1.5,\"bytes\":\"AQI=\",\"c\":\"x\","
                + "\"u\":\"00000000-0000-0000-0000-000000000001\",\"k\\\"\\t\":0}", JsonWriter.toJson(values));
    }

    @Test
    public void registersHandlers() throws Exception {
        JsonWriter writer = new JsonWriter(new StringWriter());
        TypeHandlerFactory handlers = writer.getObjectMapperFactory().getHandlerFactory();
        assertEquals("{\"cents\":5}", write(writer, new Money()));

        handlers.registerTypeHandler(Money.class, MoneyHandler.class);
        assertEquals("\"5 cents\"", write(writer, new Money()));
        MoneyHandler euro = new MoneyHandler();
        euro.setConfig(new String[]{"EUR"});
        handlers.registerTypeHandlerInstanceAsDefault(Money.class, euro);
        assertEquals("\"5 EUR\"", write(writer, new Money()));
        handlers.clearTypeHandlerMap();
        assertEquals("\"5 cents\"", write(writer, new Money()));

        StringWriter out = new StringWriter();
        handlers.create(Money.class, new String[]{"USD"}).write(out, new Money());
        assertEquals("\"5 USD\"", out.toString());

        handlers.clearTypeHandlers();
        assertNull(handlers.getDefaultFor(Money.class));
        assertNull(handlers.getDefaultFor(String.class));
        assertNull(handlers.create(Money.class, new String[0]));
    }

    @Test
    public void configuresAFieldsHandlerWithItsParams() throws IOException {
        JsonWriter writer = new JsonWriter(new StringWriter());
        writer.getObjectMapperFactory().setKeepFieldsOrder(true);
        writer.getObjectMapperFactory().getHandlerFactory().getDefaultHandlers().put(Money.class, MoneyHandler.class);
        assertEquals("{\"price\":\"5 USD\",\"cost\":\"5 EUR\"}", write(writer, new Wallet()));
    }
}

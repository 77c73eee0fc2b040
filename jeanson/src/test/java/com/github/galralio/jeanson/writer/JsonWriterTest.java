/*
 * Tests JsonWriter end to end through small fixture classes. It covers the default mapping in
 * property and field mode, named views from @JsonView, the mapper cache in ObjectMapperFactory,
 * the error for an unknown view name, depth limits, and views supplied by a resolver. Most tests
 * use writer(), which keeps field order, and write(), which sends one object to a fresh
 * StringWriter with a view name or a depth, so each assertion compares one whole JSON text.
 */
package com.github.galralio.jeanson.writer;

import com.github.galralio.jeanson.annotation.JsonField;
import com.github.galralio.jeanson.annotation.JsonView;
import com.github.galralio.jeanson.annotation.JsonViewResolver;
import com.github.galralio.jeanson.annotation.JsonViewResolvers;
import com.github.galralio.jeanson.annotation.JsonViews;
import com.github.galralio.jeanson.mapper.Helpful;
import com.github.galralio.jeanson.mapper.JsonViewsModel;
import com.github.galralio.jeanson.mapper.ObjectMapperFactory;
import com.github.galralio.jeanson.typehandler.AccessorType;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class JsonWriterTest {

    /**
     * Superclass of Address, so field mode must walk up the hierarchy to find city.
     */
    public static class Place {
        protected String city = "Oslo";

        public String getCity() {
            return city;
        }
    }

    /**
     * The named view "street" is used by Member's card view; Address's default mapping still has
     * both fields.
     */
    @JsonView(name = "street", fields = @JsonField(name = "street"))
    public static class Address extends Place {
        private String street = "Main 1";

        public String getStreet() {
            return street;
        }
    }

    public static class Person {
        /**
         * Static, so field mode never maps it.
         */
        public static int count;
        private String name = "Ann";
        private int age = 42;
        private boolean active = true;
        private Address address = new Address();
        private List<String> tags = Arrays.asList("a", "b");
        private Map<String, Integer> scores = Collections.singletonMap("math", 5);
        /**
         * Transient: left out in field mode, yet still written in property mode through
         * getNickname.
         */
        private transient String nickname;

        public String getName() {
            return name;
        }

        public int getAge() {
            return age;
        }

        public boolean isActive() {
            return active;
        }

        public Address getAddress() {
            return address;
        }

        public List<String> getTags() {
            return tags;
        }

        public Map<String, Integer> getScores() {
            return scores;
        }

        public String getNickname() {
            return nickname;
        }
    }

    /**
     * card renames a field, uses a getter method, adds a constant, nests a named view and writes
     * home as a Place; private reads fields and skips the two addresses.
     */
    @JsonViews({
            @JsonView(name = "card", fields = {
                    @JsonField(name = "name", jsonName = "fullName"),
                    @JsonField(name = "title", getter = "describe"),
                    @JsonField(name = "kind", isConstant = true, constantValue = "member"),
                    @JsonField(name = "address", viewName = "street"),
                    @JsonField(name = "home", classType = Place.class)}),
            @JsonView(name = "private", accessorType = AccessorType.FIELD, ignore = {"address", "home"})})
    public static class Member {
        private String name = "Ann";
        private int age = 42;
        private Address address = new Address();
        private Address home = new Address();

        public String getName() {
            return name;
        }

        public Address getAddress() {
            return address;
        }

        public Address getHome() {
            return home;
        }

        // Not a bean getter, so only getter = "describe" reaches it.
        public String describe() {
            return "Dr. " + name;
        }
    }

    /**
     * Linked nodes for the depth tests; the chain a, b, c is three levels deep.
     */
    public static class Node {
        private final String name;
        private final Node next;

        Node(String name, Node next) {
            this.name = name;
            this.next = next;
        }

        public String getName() {
            return name;
        }

        public Node getNext() {
            return next;
        }
    }

    /**
     * first is cut after one level by its own levelAs; second has no limit of its own.
     */
    @JsonView(fields = {@JsonField(name = "first", levelAs = 1), @JsonField(name = "second")})
    public static class Pair {
        public Node getFirst() {
            return new Node("a", new Node("b", null));
        }

        public Node getSecond() {
            return new Node("a", new Node("b", new Node("c", null)));
        }
    }

    /**
     * No annotations, so Plain also shows the unknown-view error and the resolver's views.
     */
    public static class Plain {
        public String getName() {
            return "p";
        }

        public String getSecret() {
            return "s";
        }
    }

    public static class Other {
        public String getValue() {
            return "o";
        }
    }

    private static JsonWriter writer() {
        JsonWriter writer = new JsonWriter(new StringWriter());
        // With field order kept, listed fields and declared fields come out in the order given.
        writer.getObjectMapperFactory().setKeepFieldsOrder(true);
        return writer;
    }

    private static String write(JsonWriter writer, Object obj, Object viewOrLevel) throws IOException {
        writer.setWriter(new StringWriter());
        if (viewOrLevel instanceof Integer) {
            // An Integer picks the depth overload; anything else is cast to a view name, with ""
            // for the default view.
            writer.write(obj, (int) (Integer) viewOrLevel);
        } else {
            writer.write(obj, (String) viewOrLevel);
        }
        return writer.getWriter().toString();
    }

    @Test
    public void writesTheDefaultMapping() throws IOException {
        // Without writeNulls the null nickname is left out, and the static count never shows.
        assertEquals("{\"active\":true,\"address\":{\"city\":\"Oslo\",\"street\":\"Main 1\"},\"age\":42,\"name\":\"Ann\","
                + "\"scores\":{\"math\":5},\"tags\":[\"a\",\"b\"]}", JsonWriter.toJson(new Person(), true));

        JsonWriter writer = writer();
        ObjectMapperFactory factory = writer.getObjectMapperFactory();
        factory.setWriteNulls(true);
        Person person = new Person();
        person.tags = new ArrayList<>();
        person.scores = Collections.emptyMap();
        person.address = null;
        // The empty list stays [] while the empty map is expected as null, and the null address
        // and nickname are now written.
        assertEquals("{\"active\":true,\"address\":null,\"age\":42,\"name\":\"Ann\",\"nickname\":null,\"scores\":null,"
                + "\"tags\":[]}", write(writer, person, ""));

        factory.setDefaultAccessType(AccessorType.FIELD);
        // Mappers are cached per class, as writesNamedViews checks, so the Person mapper built in
        // property mode must be dropped before field mode applies.
        factory.clearMappers();
        // Field mode gives declaration order; nickname stays out despite writeNulls because it is
        // transient.
        assertEquals("{\"name\":\"Ann\",\"age\":42,\"active\":true,\"address\":null,\"tags\":[],\"scores\":null}",
                write(writer, person, ""));
        // The subclass field street comes before the inherited city.
        assertEquals("{\"street\":\"Main 1\",\"city\":\"Oslo\"}", write(writer, new Address(), ""));
        // An object with no properties is expected as null, just like null itself.
        assertEquals("null", JsonWriter.toJson(new Object()));
        assertEquals("null", JsonWriter.toJson(null));
        assertEquals("[1,2]", JsonWriter.toJson(new int[]{1, 2}));
        assertEquals("[[1.5]]", JsonWriter.toJson(new Object[]{new double[]{1.5}}));
        try {
            factory.setDefaultAccessType(AccessorType.DEFAULT);
            fail();
        } catch (IllegalArgumentException expected) {
            // The rejected value leaves the earlier access type in place.
            assertEquals(AccessorType.FIELD, factory.getDefaultAccessType());
        }
    }

    @Test
    public void writesNamedViews() throws IOException {
        JsonWriter writer = writer();
        // home holds an Address but is written as a Place, so only city appears.
        assertEquals("{\"fullName\":\"Ann\",\"title\":\"Dr. Ann\",\"kind\":\"member\",\"address\":{\"street\":\"Main 1\"},"
                + "\"home\":{\"city\":\"Oslo\"}}", write(writer, new Member(), "card"));
        // The view applies to each array element; private finds age as a field even though Member
        // has no getAge.
        assertEquals("[{\"name\":\"Ann\",\"age\":42}]", write(writer, new Member[]{new Member()}, "private"));

        Map<Class, List<com.github.galralio.jeanson.mapper.ObjectMapper>> mappers = writer.getObjectMapperFactory().getMappers();
        assertEquals(2, mappers.get(Member.class).size());
        // card and private each have one cached mapper, and create returns the cached card mapper.
        assertSame(mappers.get(Member.class).get(0), writer.getObjectMapperFactory().create(Member.class, "card"));
        for (Class<?> clazz : new Class<?>[]{Plain.class, Member.class}) {
            // "" and null both name the default view and share one mapper.
            assertSame(writer.getObjectMapperFactory().create(clazz, ""), writer.getObjectMapperFactory().create(clazz, null));
        }
        writer.clearMappers();
        // The writer clears the same map the factory handed out.
        assertTrue(mappers.isEmpty());
    }

    @Test
    public void failsOnAnUnknownViewName() throws IOException {
        for (Object obj : new Object[]{new Member(), new Plain()}) {
            try {
                write(writer(), obj, "nope");
                fail();
            } catch (RuntimeException expected) {
                assertTrue(expected.getMessage(), expected.getMessage().contains(
                        "Not found JsonView for class " + obj.getClass().getName() + " with name \"nope\""));
            }
        }
    }

    @Test
    public void limitsTheDepth() throws IOException {
        JsonWriter writer = writer();
        Node chain = new Pair().getSecond();
        // Depth 0 writes the whole chain; the real null next of c is left out.
        assertEquals("{\"name\":\"a\",\"next\":{\"name\":\"b\",\"next\":{\"name\":\"c\"}}}", write(writer, chain, 0));
        // Depth 1 keeps only a; the cut next is written as null even without writeNulls.
        assertEquals("{\"name\":\"a\",\"next\":null}", write(writer, chain, 1));
        // The list does not use up a level: depth 2 still writes a and b.
        assertEquals("[{\"name\":\"a\",\"next\":{\"name\":\"b\",\"next\":null}}]",
                write(writer, Collections.singletonList(chain), 2));
        assertEquals("{\"name\":\"a\",\"next\":{\"name\":\"b\",\"next\":{\"name\":\"c\"}}}", write(writer, chain, ""));

        // With no depth given, only the levelAs = 1 on first cuts anything.
        assertEquals("{\"first\":{\"name\":\"a\",\"next\":null},"
                + "\"second\":{\"name\":\"a\",\"next\":{\"name\":\"b\",\"next\":{\"name\":\"c\"}}}}", write(writer, new Pair(), ""));
        // Depth 3 counts Pair as level 1, so second writes a and b and cuts c, while first is
        // still cut by its own levelAs.
        assertEquals("{\"first\":{\"name\":\"a\",\"next\":null},\"second\":{\"name\":\"a\",\"next\":{\"name\":\"b\",\"next\":null}}}",
                write(writer, new Pair(), 3));
    }

    /**
     * Holds the resolver annotation: Plain's default view keeps only name, renamed to title, and
     * the "full" view lists no fields, so it maps every property.
     */
    @JsonViewResolvers(@JsonViewResolver(forClass = Plain.class, views = {
            @JsonView(fields = @JsonField(name = "name", jsonName = "title")),
            @JsonView(name = "full")}))
    public void resolved() {
    }

    @Test
    public void takesViewsFromAResolver() throws Exception {
        final Map<Class, JsonViewsModel> views = Helpful.toMap(
                getClass().getMethod("resolved").getAnnotation(JsonViewResolvers.class));
        JsonWriter writer = writer();
        // Map.get returns null for Other, which the test expects to be written with its own
        // default mapping.
        writer.setMapperResolver(views::get);
        assertEquals("[{\"title\":\"p\"},{\"value\":\"o\"}]", write(writer, Arrays.asList(new Plain(), new Other()), ""));
        assertEquals("{\"name\":\"p\",\"secret\":\"s\"}", write(writer, new Plain(), "full"));
        // Mappers that come from the resolver are not stored in the factory's cache for Plain.
        assertFalse(writer.getObjectMapperFactory().getMappers().containsKey(Plain.class));
    }
}

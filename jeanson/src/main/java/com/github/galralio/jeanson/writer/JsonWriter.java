/*
 * Turns Java objects, maps, collections and arrays into JSON text on a Writer. write branches on
 * the runtime kind of the value. serialize first tries a type handler, then the container
 * branches, and otherwise gets an ObjectMapper (from the resolver's views, else the factory). It
 * then emits each mapped field through serializeField, which calls back into serialize for the
 * value. Objects and maps open their brace only at the first entry actually written, so one with
 * nothing written becomes null. The level and levelAs fields are shared by these recursive calls
 * to cap object nesting, and a field may replace that cap for its own subtree.
 */
package com.github.galralio.jeanson.writer;

import com.github.galralio.jeanson.mapper.Callback;
import com.github.galralio.jeanson.mapper.Helpful;
import com.github.galralio.jeanson.mapper.JsonFieldModel;
import com.github.galralio.jeanson.mapper.JsonViewModel;
import com.github.galralio.jeanson.mapper.JsonViewsModel;
import com.github.galralio.jeanson.mapper.ObjectMapper;
import com.github.galralio.jeanson.mapper.ObjectMapperFactory;
import com.github.galralio.jeanson.typehandler.DefaultStringHandler;
import com.github.galralio.jeanson.typehandler.TypeHandler;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public class JsonWriter implements ObjectWriter {

    /**
     * Target of all output; it is null after the no-argument and factory-only constructors, so
     * setWriter must come before any write, while flush and close just do nothing on null.
     */
    private Writer writer;
    private ObjectMapperFactory mapperFactory;
    private Callback<Class, JsonViewsModel> mapperResolver;
    /**
     * Maximum object nesting for the write under way, 0 meaning no limit; level counts the objects
     * currently open and serialize compares it against this.
     */
    private int levelAs;
    private int level;
    public final static char QUOTE = '"';
    public final static char COLON = ':';
    public final static char COMMA = ',';
    public final static char LEFT_BRACE = '{';
    public final static char RIGHT_BRACE = '}';
    public final static char LEFT_BRACKET = '[';
    public final static char RIGHT_BRACKET = ']';
    public final static String NULL = "null";
    public final static String EMPTY_ARRAY = "[]";

    /**
     * Each call builds a writer with its own new ObjectMapperFactory; an IOException from the
     * StringWriter is rethrown unchecked.
     */
    public static String toJson(Object o) {
        try (StringWriter buffer = new StringWriter()) {
            JsonWriter jsonWriter = new JsonWriter(buffer);
            jsonWriter.write(o);

            return buffer.toString();
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    public static String toJson(Object o, boolean keepFieldsOrder) {
        try (StringWriter buffer = new StringWriter()) {
            JsonWriter jsonWriter = new JsonWriter(buffer);
            jsonWriter.getObjectMapperFactory().setKeepFieldsOrder(keepFieldsOrder);
            jsonWriter.write(o);

            return buffer.toString();
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    public JsonWriter() {

    }

    public JsonWriter(Writer writer) {
        this.writer = writer;
        this.mapperFactory = new ObjectMapperFactory();
    }

    public JsonWriter(Writer writer, ObjectMapperFactory mapperFactory) {
        this.writer = writer;
        this.mapperFactory = mapperFactory;
    }

    public JsonWriter(ObjectMapperFactory mapperFactory) {
        this.mapperFactory = mapperFactory;
    }

    @Override
    public ObjectMapperFactory getObjectMapperFactory() {
        return this.mapperFactory;
    }

    @Override
    public void setObjectMapperFactory(ObjectMapperFactory f) {
        this.mapperFactory = f;
    }

    @Override
    public void clearMappers() {
        mapperFactory.clearMappers();
    }

    /**
     * @return the writer
     */
      @Override
    public Writer getWriter() {
        return writer;
    }

    /**
     * @param writer the writer to set
     */
      @Override
    public void setWriter(Writer writer) {
        this.writer = writer;
    }

    @Override
    public void flush() throws IOException {
        if (writer != null) {
            writer.flush();
        }
    }

    @Override
    public void close() throws IOException {
        if (writer != null) {
            writer.close();
        }
    }

    /**
     * @param mapperResolver gives the views of a class in place of its own annotations
     */
    public void setMapperResolver(Callback<Class, JsonViewsModel> mapperResolver) {
        this.mapperResolver = mapperResolver;
    }

    /**
     * Views from the resolver win: the first view whose name equals viewName, with null matched as
     * the empty string, builds the mapper. Only when the resolver is unset, returns null or has no
     * such view does the factory create one, and a null from the factory fails the write.
     */
    private ObjectMapper getObjectMapper(Class clazz, String viewName) {
        ObjectMapper op = null;
        JsonViewsModel views = mapperResolver == null ? null : mapperResolver.call(clazz);
        if (views != null) {
            for (JsonViewModel view : views.getViews()) {
                if (view.getName().equals(viewName == null ? "" : viewName)) {
                    op = new ObjectMapper(clazz, view, mapperFactory);
                    break;
                }
            }
        }
        if (op == null) {
            op = mapperFactory.create(clazz, viewName);
        }

        if (op == null) {
            throw new RuntimeException("Mapper not found for " + clazz);
        }

        return op;
    }

    @Override
    public void write(Object obj) throws IOException {
        write(obj, "");
    }

    /**
     * Writes the object with at most levelAs levels of objects; deeper objects are written as null
     *
     * @param obj
     * @param levelAs 0 for no limit
     * @throws IOException
     */
    public void write(Object obj, int levelAs) throws IOException {
        this.levelAs = levelAs;
        try {
            write(obj, "");
        } finally {
            // Reset in finally so the limit covers this call only and later writes are unlimited,
            // even if this one throws.
            this.levelAs = 0;
        }
    }

    /**
     * This method distinct between top level array and object, objects and
     * primitive values are handled in {@link  #serialize(java.lang.Object,
     * java.lang.String, java.lang.Class)} and arrays are handled in
     * {@link #serializeArray(java.lang.Object, java.lang.String)}
     *
     * @param obj
     * @param viewName
     * @throws IOException
     */
    @Override
    public void write(Object obj, String viewName) throws IOException {
        if (obj == null) {
            writer.write(NULL);
        } else if (obj instanceof Map) {
            serializeMap((Map) obj, viewName);
        } else {
            // Byte and byte arrays skip the array branch and go to serialize, so a type handler
            // for their class, if one exists, writes them rather than element by element.
            if (obj.getClass().isArray()) {
                Class<?> componentType = obj.getClass().getComponentType();

                if (!byte.class.isAssignableFrom(componentType)
                        && !Byte.class.isAssignableFrom(componentType)) {
                    serializeArray(obj, viewName);
                    return;
                }
            }

            if (obj instanceof Collection) {
                serializeCollection((Collection) obj, viewName);
            } else {
                serialize(obj, viewName, obj.getClass());
            }
        }
    }

    private void serialize(Object obj, String viewName, Class clazz) throws IOException {
        // A declared type of Object carries no mapping, so the runtime class is looked up instead.
        if (Object.class.equals(clazz)) {
            clazz = obj.getClass();
        }

        // A handler registered for clazz takes precedence over every branch below, including Map
        // and Collection types.
        TypeHandler typeHandler = mapperFactory.getHandlerFactory().getDefaultFor(clazz);

        if (typeHandler != null) {
            typeHandler.write(writer, obj);
            return;
        }

        if (obj == null) {
            writer.write(NULL);
            return;
        }

        if (obj instanceof Map) {
            serializeMap((Map) obj, viewName);
            return;
        }

        if (obj instanceof Collection) {
            serializeCollection((Collection) obj, viewName);
            return;
        }

        if (obj.getClass().isArray()) {
            Class<?> componentType = obj.getClass().getComponentType();

            if (!byte.class.isAssignableFrom(componentType)
                    && !Byte.class.isAssignableFrom(componentType)) {
                serializeArray(obj, viewName);
                return;
            }
        }

        // this is object here      
        if (levelAs > 0 && level >= levelAs) {
            writer.write(NULL);
            return;
        }
        ObjectMapper op = getObjectMapper(clazz, viewName);

        // Stays true until serializeField writes something; serializeField writes the opening
        // brace itself on the first written field, so this flag decides both that brace and the
        // closing token.
        boolean emptyObject = true;
        level++;

        try {
            Iterator<JsonFieldModel> iter = op.getMappedFields().iterator();

            while (iter.hasNext()) {
                boolean wrote = serializeField(clazz, obj, iter.next(), emptyObject);

                if (wrote) {
                    emptyObject = false;
                }
            }
        } finally {
            // Runs even when a field throws, restoring level for the caller; an object with no
            // written field (none mapped, or all null while writeNulls is off) comes out as null,
            // never {}.
            level--;
            if (emptyObject) {
                writer.write(NULL);
            } else {
                writer.write(RIGHT_BRACE);
            }
        }
    }

    private void writeFieldName(String name, boolean writeCommaBefore) throws IOException {
        if (writeCommaBefore) {
            writer.write(COMMA);
        }

        DefaultStringHandler.escapeAndQuote(writer, name);
        writer.write(COLON);
    }

    /**
     * Writes one key-value pair after the entries already written; emptyObject says whether this
     * is the first entry, and the return value tells the caller whether anything was written.
     */
    private boolean serializeField(Class rootClass, Object entity, JsonFieldModel f, boolean emptyObject) throws IOException {
        Object propertyValue;

        if (f.isConstant()) {
            propertyValue = f.getConstantValue();
        } else {
            //if getter method is assigned
            if (f.getGetterMethod() != null) {
                //TODO Throws UncheckedException
                propertyValue = AccessController.doPrivileged(new PrivilegedAction() {
                    @Override
                    public Object run() {
                        boolean wasAccessible = f.getGetterMethod().isAccessible();

                        try {
                            f.getGetterMethod().setAccessible(true);
                            return f.getGetterMethod().invoke(entity);
                        } catch (Exception ex) {
                            throw new IllegalStateException("Cannot invoke method get", ex);
                        } finally {
                            f.getGetterMethod().setAccessible(wasAccessible);
                        }
                    }
                });
            } else { //or accessing directly
                Field declaredField;

                try {
                    // Without a getter, the field is looked up by its Java name on the class being
                    // written, not by its JSON name.
                    declaredField = Helpful.getField(rootClass, f.getName());
                } catch (NoSuchFieldException | SecurityException ex) {
                    throw new RuntimeException(ex);
                }

                //TODO Throws UncheckedException
                propertyValue = AccessController.doPrivileged(new PrivilegedAction() {
                    @Override
                    public Object run() {
                        boolean wasAccessible = declaredField.isAccessible();

                        try {
                            declaredField.setAccessible(true);
                            return declaredField.get(entity);
                        } catch (Exception ex) {
                            throw new IllegalStateException("Cannot invoke method get", ex);
                        } finally {
                            declaredField.setAccessible(wasAccessible);
                        }
                    }
                });
            }
        }

        // A null value is written as name:null only when writeNulls is on; otherwise the field is
        // skipped and, by returning false, leaves emptyObject unchanged, so the next field still
        // opens the brace and gets no leading comma.
        if (propertyValue == null) {
            if (mapperFactory.isWriteNulls()) {
                if (emptyObject) {
                    writer.write(LEFT_BRACE);
                }

                writeFieldName(f.getJsonName(), !emptyObject);
                writer.write(NULL);

                return true;
            } else {
                return false;
            }
        }

        if (emptyObject) {
            writer.write(LEFT_BRACE);
        }

        writeFieldName(f.getJsonName(), !emptyObject);

        // A field's own levelAs of 0 or more replaces the limit for its value's subtree, with
        // level starting at 0, so 0 lifts any limit there. For example, under a global limit of 1
        // a field with levelAs 2 still gets its value's child objects written. Both values are
        // restored in finally.
        int outerLevelAs = levelAs;
        int outerLevel = level;
        if (f.getLevelAs() >= 0) { // the field's value is counted afresh
            levelAs = f.getLevelAs();
            level = 0;
        }
        try {
            // Collection fields go through serializeCollection, which also takes maps and arrays;
            // other fields use the field's own handler if set, otherwise serialize with the
            // declared type.
            if (f.isCollection()) {
                serializeCollection(propertyValue, f.getViewName());
            } else {
                if (f.getTypeHandler() == null) {
                    serialize(propertyValue, f.getViewName(), f.getClassType());
                } else {
                    f.getTypeHandler().write(writer, propertyValue);
                }
            }
        } finally {
            levelAs = outerLevelAs;
            level = outerLevel;
        }

        return true;
    }

    private void serializeMap(Map map, String namedView) throws IOException {
        // An empty map becomes null rather than {}, as objects do, whereas empty collections and
        // arrays become []. A map whose values are all null while writeNulls is off also ends as
        // null.
        if (map.isEmpty()) {
            writer.write(NULL);
            return;
        }

        boolean emptyObject=true;

        try {
            Iterator iter = map.entrySet().iterator();

            while (iter.hasNext()) {
                Map.Entry pair = (Map.Entry) iter.next();

                // String.valueOf turns a null key into the text null and other keys into their
                // toString.
                String key = String.valueOf(pair.getKey());
                Object o = pair.getValue();

                if (o == null) {
                    if (mapperFactory.isWriteNulls()) {
                        if (emptyObject) {
                            writer.write(LEFT_BRACE);
                        }
    
                        writeFieldName(key, !emptyObject);
                        writer.write(NULL);

                        emptyObject = false;
                    }
                } else {
                    if (emptyObject) {
                        writer.write(LEFT_BRACE);
                    }

                    writeFieldName(key, !emptyObject);
                    emptyObject = false;
                    // Values are dispatched on their runtime class and keep the map's view name.
                    serialize(o, namedView, o.getClass());
                }
            }
        } finally {
            if (emptyObject) {
                writer.write(NULL);
            } else {
                writer.write(RIGHT_BRACE);
            }
        }
    }

    private void serializeCollection(Object collection, String viewName) throws IOException {
        // Maps and arrays are accepted too, since collection-marked fields arrive here without a
        // type check; here even byte arrays are written element by element. Anything else must be
        // a Collection or the cast fails.
        if (collection instanceof Map) {
            serializeMap((Map) collection, viewName);
            return;
        }

        if (collection.getClass().isArray()) {
            serializeArray(collection, viewName);
            return;
        }

        Collection c = (Collection) collection;

        if (c.isEmpty()) {
            writer.write(EMPTY_ARRAY);
            return;
        }

        writer.write(LEFT_BRACKET);

        try {
            Iterator<Object> it = c.iterator();

            while (it.hasNext()) {
                Object next = it.next();

                // Null elements are always written as null, whatever writeNulls says, so element
                // positions are kept.
                if (next == null) {
                    writer.write(NULL);
                } else {
                    serialize(next, viewName, next.getClass());
                }

                if (it.hasNext()) {
                    writer.write(COMMA);
                }
            }
        } finally {
            writer.write(RIGHT_BRACKET);
        }
    }

    private void serializeArray(Object c, String viewName) throws IOException {
        // A null array is written as [] here, not null.
        if (c == null || Array.getLength(c) == 0) {
            writer.write(EMPTY_ARRAY);
            return;
        }

        writer.write(LEFT_BRACKET);

        try {
            // A comma goes before each element after the first, and the loop breaks after the last
            // index; for example, length 3 writes e0, then ,e1, then ,e2 and breaks at i = 2.
            // Array.get boxes primitive elements, which are then dispatched on the wrapper class.
            for (int i = 0; ; i++) {
                if (i > 0) {
                    writer.write(COMMA);
                }

                Object o = Array.get(c, i);

                if (o == null) {
                    writer.write(NULL);
                } else {
                    serialize(o, viewName, o.getClass());
                }

                if (i >= (Array.getLength(c) - 1)) {
                    break;
                }
            }
        } finally {
            writer.write(RIGHT_BRACKET);
        }
    }
}

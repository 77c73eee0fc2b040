/*
 * Serializes any response entity to JSON with Jeanson's JsonWriter, except strings, which are sent
 * as they are. For each call, writeTo reads the LevelAs and JsonViewResolvers annotations passed
 * in and applies them to a new JsonWriter. It then looks up a JeansonMapperFactoryConfig through a
 * JAX-RS ContextResolver and copies its settings into that writer's mapper factory before writing.
 * The injected Providers field is the only state kept between calls.
 */
package com.github.galralio.jeanson.ext.jaxrs;

import com.github.galralio.jeanson.annotation.JsonViewResolvers;
import com.github.galralio.jeanson.annotation.LevelAs;
import com.github.galralio.jeanson.mapper.Callback;
import com.github.galralio.jeanson.mapper.Helpful;
import com.github.galralio.jeanson.mapper.JsonViewsModel;
import com.github.galralio.jeanson.mapper.ObjectMapperFactory;
import com.github.galralio.jeanson.typehandler.TypeHandler;
import com.github.galralio.jeanson.writer.JsonWriter;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Map;

import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.ContextResolver;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;
import javax.ws.rs.ext.Providers;

@Provider
@Produces(MediaType.APPLICATION_JSON)
public class JeansonMessageBodyWriter implements MessageBodyWriter<Object> {

    /**
     * Injected by the JAX-RS runtime; when it is null, no config is looked up and the writer's own
     * defaults apply.
     */
    @Context
    private Providers providers;

    public boolean isWriteable(Class<?> type, Type genericType,
            Annotation[] annotations, MediaType mediaType) {
        // Accepts every type, so only the @Produces media type limits when this writer is used.
        return true;
    }

    public long getSize(Object t, Class<?> type, Type genericType,
            Annotation[] annotations, MediaType mediaType) {
        // Minus one means the length is unknown, so the runtime does not take a content length
        // from here.
        return -1;
    }

    public void writeTo(Object obj, Class<?> type, Type genericType,
            Annotation[] annotations, MediaType mediaType,
            MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream)
                    throws IOException, WebApplicationException {
        // Try-with-resources closes the writer on every path, and with it the underlying entity
        // stream.
        try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(entityStream,
                "UTF-8"))) {
            // strings are written through unchanged
            if (obj instanceof String) {
                // The text is neither quoted nor escaped as a JSON string.
                writer.write((String) obj);
                writer.flush();
                writer.close();
                return;
            }
            JsonWriter jsonWriter = new JsonWriter(writer);
            int levelAs = 0;
            LevelAs annLevelAs = (LevelAs) getAnnotation(LevelAs.class, annotations);
            // Negative values are ignored, so @LevelAs(-1) keeps the level at 0.
            if (annLevelAs != null && annLevelAs.value() > -1)
                levelAs = annLevelAs.value();
            JsonViewResolvers resolvers = (JsonViewResolvers) getAnnotation(
                    JsonViewResolvers.class, annotations);
            if (resolvers != null) {
                // The map is built once per request, and the callback returns null for any class
                // not listed in the annotation.
                final Map<Class, JsonViewsModel> viewsMap = Helpful.toMap(resolvers);
                Callback<Class, JsonViewsModel> resolverCallback = new Callback<Class, JsonViewsModel>() {
                    @Override
                    public JsonViewsModel call(Class t) {
                        return viewsMap.get(t);
                    }
                };
                jsonWriter.setMapperResolver(resolverCallback);
            }
            JeansonMapperFactoryConfig factoryCfg = locateMapperFactoryViaProvider(type,
                    mediaType);
            if (factoryCfg != null) {
                ObjectMapperFactory factory = jsonWriter.getObjectMapperFactory();
                factory.setWriteNulls(factoryCfg.isWriteNulls());
                factory.setDefaultAccessType(factoryCfg.getDefaultAccessType());
                // Config handlers are put into the factory's handler map, replacing any handler
                // already registered for the same class.
                Map<Class<?>, Class<? extends TypeHandler>> defaultHandlers = factory
                        .getHandlerFactory().getDefaultHandlers();
                for (Map.Entry<Class<?>, Class<? extends TypeHandler>> entry : factoryCfg
                        .getDefaultHandlers().entrySet()) {
                    defaultHandlers.put(entry.getKey(), entry.getValue());
                }
            }
            jsonWriter.write(obj, levelAs);
            writer.flush();
            writer.close();
        }
    }

    /**
     * Returns the first annotation whose type equals clazz exactly, or null if there is none.
     */
    private Annotation getAnnotation(Class<? extends Annotation> clazz,
            Annotation[] annotations) {
        for (Annotation annotation : annotations) {
            if (clazz.equals(annotation.annotationType())) {
                return annotation;
            }
        }
        return null;
    }

    private JeansonMapperFactoryConfig locateMapperFactoryViaProvider(Class<?> type,
            MediaType mediaType) {
        if (providers != null) {
            ContextResolver<JeansonMapperFactoryConfig> resolver = providers
                    .getContextResolver(JeansonMapperFactoryConfig.class, mediaType);
            if (resolver == null) {
                // Falls back to a resolver registered without a media type.
                resolver = providers.getContextResolver(JeansonMapperFactoryConfig.class,
                        null);
            }
            if (resolver != null) {
                // The resolver may return null, which leaves the writer's factory settings
                // untouched.
                return resolver.getContext(type);
            }
        }
        return null;
    }

}

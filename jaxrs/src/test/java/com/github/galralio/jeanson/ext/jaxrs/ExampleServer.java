/*
 * Runs a small Jersey application on the JDK's built-in HTTP server, where resource methods return
 * plain objects and JeansonMessageBodyWriter turns them into JSON using the settings
 * ExampleConfigResolver supplies. start registers the writer, the resource and the resolver in one
 * ResourceConfig; main only adds the port choice and prints the address. The resource shows four
 * cases the test checks: the default mapping, a String passed through unchanged, a @LevelAs(1)
 * method whose nested address comes out as null, and a view declared on the method itself.
 */
package com.github.galralio.jeanson.ext.jaxrs;

import com.github.galralio.jeanson.annotation.JsonField;
import com.github.galralio.jeanson.annotation.JsonView;
import com.github.galralio.jeanson.annotation.JsonViewResolver;
import com.github.galralio.jeanson.annotation.JsonViewResolvers;
import com.github.galralio.jeanson.annotation.LevelAs;
import com.github.galralio.jeanson.typehandler.AccessorType;
import com.github.galralio.jeanson.typehandler.TypeHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Writer;
import java.net.URI;
import java.util.Date;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.ContextResolver;
import javax.ws.rs.ext.Provider;

import org.glassfish.jersey.jdkhttp.JdkHttpServerFactory;
import org.glassfish.jersey.server.ResourceConfig;

/**
 * Example: serves {@link ExampleResource} in Jersey, written by {@link JeansonMessageBodyWriter}
 * and configured by {@link ExampleConfigResolver}. The port is the first argument, 8080 by default.
 */
public class ExampleServer {

    public static void main(String[] args) {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Serving on http://localhost:" + server.getAddress().getPort() + "/");
    }

    /**
     * Port 0 lets the system pick a free port; callers read the bound port back from getAddress(),
     * as the test does.
     */
    static HttpServer start(int port) {
        ResourceConfig config = new ResourceConfig(JeansonMessageBodyWriter.class, ExampleResource.class,
                ExampleConfigResolver.class);
        return JdkHttpServerFactory.createHttpServer(URI.create("http://localhost:" + port + "/"), config);
    }

    public static class Address {
        private String city = "Oslo";
    }

    public static class Person {
        private String name = "Ann";
        /**
         * Date(0) is the epoch, so EpochMillisHandler writes it as 0.
         */
        private Date born = new Date(0);
        private Address address = new Address();
        /**
         * Left null so the output shows the effect of writeNulls: the test expects
         * "nickname":null.
         */
        private String nickname;
    }

    @Path("/")
    @Produces(MediaType.APPLICATION_JSON)
    public static class ExampleResource {

        @GET
        @Path("person")
        public Person person() {
            return new Person();
        }

        @GET
        @Path("text")
        public String text() {
            // The test expects this exact text in the response, not re-quoted as a JSON string.
            return "{\"as\":\"is\"}";
        }

        @GET
        @Path("top")
        @LevelAs(1)
        public Person top() {
            return new Person();
        }

        @GET
        @Path("card")
        @JsonViewResolvers(@JsonViewResolver(forClass = Person.class, views = @JsonView(fields = {
                @JsonField(name = "name", jsonName = "fullName"),
                @JsonField(name = "address")})))
        public Person card() {
            return new Person();
        }
    }

    /**
     * The application's configuration of the writer: nulls written, fields read, dates as epoch milliseconds
     */
    @Provider
    public static class ExampleConfigResolver implements ContextResolver<JeansonMapperFactoryConfig> {

        /**
         * Builds a new config on every call and ignores the requested type, so every lookup gets
         * the same settings.
         */
        public JeansonMapperFactoryConfig getContext(Class<?> type) {
            JeansonMapperFactoryConfig config = new JeansonMapperFactoryConfig();
            config.setWriteNulls(true);
            config.setDefaultAccessType(AccessorType.FIELD);
            config.registerTypeHandler(Date.class, EpochMillisHandler.class);
            return config;
        }
    }

    public static class EpochMillisHandler implements TypeHandler<Date> {

        public void write(Writer w, Date obj) throws IOException {
            // getTime() is milliseconds since the epoch, written bare so the value is a JSON
            // number.
            w.write(String.valueOf(obj.getTime()));
        }

        public void setConfig(String[] params) {
        }
    }
}

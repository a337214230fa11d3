/*
 * Runs the built web app in an embedded Jetty server for HTTP tests, started lazily by the first
 * call to port(), which request, get and webapp all go through. Starting runs schema.sql against
 * the local MariaDB, assembles target/test-webapp from the exploded war, the compiled test classes
 * and src/test/webapp, then serves it on a free loopback port. The server and the port are static
 * and shared by every test in the JVM.
 */
package com.yy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Map;
import java.util.stream.Stream;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

import com.yy.web.config.WebConfig;

/**
 * Starts the exploded war (target/yy-core-VERSION) in Jetty once per test run, as jetty:run-exploded does,
 * with the shipped schema loaded into MariaDB and src/test/webapp laid over a copy of the war.
 */
public final class TestServer
{
    /**
     * No database is selected in the URL. allowMultiQueries lets sql() send a whole script of
     * several statements, such as schema.sql, in one execute call.
     */
    public static final String JDBC = "jdbc:mariadb://127.0.0.1:3306/?user=root&password=&allowMultiQueries=true";

    /**
     * Null until the first port() call starts the server; from then on port holds the bound port.
     */
    private static Server server;

    private static int port;

    public static class Response
    {
        public int status;

        public Map<String, java.util.List<String>> headers;

        public byte[] body;

        public String text()
        {
            return new String(body, StandardCharsets.UTF_8);
        }

        public String header(String name)
        {
            // Returns only the first value of a header, and null when the response has none.
            return headers.containsKey(name) ? headers.get(name).get(0) : null;
        }
    }

    /**
     * Sets a configs.properties value in the configuration the started web app holds
     */
    public static class Config extends WebConfig
    {
        Config()
        {
            super(null);
        }

        /**
         * String.valueOf turns any value into its text, so set(key, 30) stores "30" and set(key,
         * null) stores "null".
         */
        public static void set(String key, Object value)
        {
            configMap.put(key, String.valueOf(value));
        }
    }

    /**
     * Synchronized so that tests calling at the same moment start the server a single time. Any
     * failure while starting is rethrown as IllegalStateException.
     */
    public static synchronized int port()
    {
        if (server == null)
        {
            try
            {
                start();
            }
            catch (Exception e)
            {
                throw new IllegalStateException(e);
            }
        }
        return port;
    }

    public static void sql(String sql) throws Exception
    {
        try (Connection conn = DriverManager.getConnection(JDBC); Statement stmt = conn.createStatement())
        {
            stmt.execute(sql);
        }
    }

    private static void start() throws Exception
    {
        // The schema is loaded before Jetty starts, so the app finds its tables on first use. The
        // path is relative, so the run must start in the project root.
        sql(new String(Files.readAllBytes(Paths.get("src/main/webapp/WEB-INF/schema.sql")), StandardCharsets.UTF_8));

        Path war;
        try (Stream<Path> dirs = Files.list(Paths.get("target")))
        {
            // Picks the first directory in target whose name starts with yy-core-.
            // findFirst().get() throws NoSuchElementException when no exploded war has been built.
            war = dirs.filter(p -> p.getFileName().toString().startsWith("yy-core-") && Files.isDirectory(p)).findFirst().get();
        }
        Path webapp = Paths.get("target/test-webapp");
        // Order matters: each later copy replaces files with the same path. Test classes therefore
        // override the war's WEB-INF/classes, and src/test/webapp files override both.
        copy(war, webapp);
        copy(Paths.get("target/test-classes"), webapp.resolve("WEB-INF/classes"));
        copy(Paths.get("src/test/webapp"), webapp);

        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        // Listens on loopback only. No port is set, so the connector takes a free one, which is
        // read back after start.
        connector.setHost("127.0.0.1");
        server.addConnector(connector);
        WebAppContext context = new WebAppContext(webapp.toAbsolutePath().toString(), "/");
        // Classes are looked up in the test's class path before WEB-INF. The app and the tests
        // therefore share one copy of static state, such as WebConfig's configMap and
        // DbSourceCache.
        context.setParentLoaderPriority(true);
        server.setHandler(context);
        server.start();
        port = connector.getLocalPort();
    }

    private static void copy(Path from, Path to) throws IOException
    {
        // A missing source, such as an absent src/test/webapp, is skipped without error.
        if (!Files.exists(from))
        {
            return;
        }
        try (Stream<Path> files = Files.walk(from))
        {
            // Files.walk lists a directory before its contents, so each directory exists before
            // files are copied into it. The source root itself maps to the target folder.
            for (Path file : (Iterable<Path>) files::iterator)
            {
                Path dest = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file))
                {
                    Files.createDirectories(dest);
                }
                else
                {
                    Files.copy(file, dest, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    public static Response get(String path) throws IOException
    {
        return request("GET", path, null, null);
    }

    /**
     * Sends one request to the started web app; redirects are not followed.
     */
    public static Response request(String method, String path, String contentType, byte[] body, String... headers) throws IOException
    {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + port() + path).openConnection();
        conn.setInstanceFollowRedirects(false);
        conn.setRequestMethod(method);
        // Extra headers come as name, value pairs, and a trailing name without a value is ignored.
        // For example, ("Accept", "text/html", "X") sets only Accept.
        for (int i = 0; i + 1 < headers.length; i += 2)
        {
            conn.setRequestProperty(headers[i], headers[i + 1]);
        }
        if (body != null)
        {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = conn.getOutputStream())
            {
                out.write(body);
            }
        }
        Response response = new Response();
        response.status = conn.getResponseCode();
        response.headers = conn.getHeaderFields();
        // For status 400 and above, getInputStream throws, so the body comes from getErrorStream
        // instead. That stream can be null, and the body is then an empty array.
        InputStream in = response.status < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null)
        {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0;)
            {
                bytes.write(buffer, 0, n);
            }
            in.close();
        }
        response.body = bytes.toByteArray();
        return response;
    }

    public static File webapp()
    {
        // Starts the server first, so the returned folder has already been assembled.
        port();
        return new File("target/test-webapp");
    }
}

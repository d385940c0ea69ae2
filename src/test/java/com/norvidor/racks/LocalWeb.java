package com.norvidor.racks;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test helper: a web server on loopback that every http (and, through a URL handler, https) request
 * of the app reaches as its proxy, so the app's URLs stay as they are and nothing leaves the
 * machine. It answers the pages put in PAGES (by path) and 404 otherwise, and notes each path asked.
 */
public final class LocalWeb {

    public static final Map<String, byte[]> PAGES = new ConcurrentHashMap<String, byte[]>();
    public static final List<String> ASKED = new CopyOnWriteArrayList<String>();

    private static final String[] PROXY = { "http.proxyHost", "http.proxyPort", "http.nonProxyHosts" };
    private static final String[] sSaved = new String[PROXY.length];
    private static HttpServer sServer;

    private LocalWeb() {
    }

    public static void start() throws IOException {
        // Done before the server starts, and only once, as a JVM accepts one URL stream handler
        // factory and a second call throws an Error.
        routeHttpsToHttp();
        PAGES.clear();
        ASKED.clear();
        // Port 0 takes any free port; the port actually bound is read back for the proxy setting.
        sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        sServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                ASKED.add(path);
                byte[] page = PAGES.get(path);
                // For 404 the length is -1, meaning no body; for 200 it is the exact page size.
                exchange.sendResponseHeaders(page == null ? 404 : 200, page == null ? -1 : page.length);
                OutputStream out = exchange.getResponseBody();
                if (page != null) {
                    out.write(page);
                }
                // Closing the body ends the exchange; without it the client keeps waiting.
                out.close();
            }
        });
        sServer.start();
        // The old values are saved before being overwritten so stop() can restore them.
        for (int i = 0; i < PROXY.length; i++) {
            sSaved[i] = System.getProperty(PROXY[i]);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(sServer.getAddress().getPort()));
        // The default list exempts localhost; emptying it sends every host through the proxy.
        System.setProperty("http.nonProxyHosts", "");
    }

    /** Stops the server and puts the proxy properties back as they were. */
    public static void stop() {
        for (int i = 0; i < PROXY.length; i++) {
            // A property that was unset is cleared, as setProperty rejects a null value.
            if (sSaved[i] == null) {
                System.clearProperty(PROXY[i]);
            } else {
                System.setProperty(PROXY[i], sSaved[i]);
            }
        }
        // A delay of 0 stops at once without waiting for open exchanges.
        sServer.stop(0);
    }

    /** Once per JVM: https URLs are opened as plain http, so they go through the proxy above too. */
    private static void routeHttpsToHttp() {
        // A system property marks the factory as set, because it lasts as long as the JVM.
        if (System.getProperty("racks.test.https") != null) {
            return;
        }
        System.setProperty("racks.test.https", "http");
        URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
            @Override
            public URLStreamHandler createURLStreamHandler(String protocol) {
                if (!"https".equals(protocol)) {
                    // Null for any other protocol leaves it to the JDK's default handler.
                    return null;
                }
                return new URLStreamHandler() {
                    @Override
                    protected URLConnection openConnection(URL u) throws IOException {
                        // Host, port and file are kept; a URL with no port keeps -1, so the http
                        // default applies, and the proxy receives it either way.
                        return new URL("http", u.getHost(), u.getPort(), u.getFile()).openConnection();
                    }
                };
            }
        });
    }
}

/*
 * Stand-in for a live stream's server (stubs/): a SHOUTcast v2 style status page on this machine
 * (127.0.0.1). GET /stats?sid=1 answers with the status report in the file it is given (XML,
 * <SHOUTCASTSERVER> with CURRENTLISTENERS, PEAKLISTENERS, MAXLISTENERS, UNIQUELISTENERS,
 * STREAMSTATUS, BITRATE, SONGTITLE ...), read anew for each request, so an edit of the file shows
 * at the next request; other paths and other stream ids get 404. A stream entry
 * http://127.0.0.1:PORT/... gets its status here. Run:
 *   mvn -q test-compile exec:java -Dexec.mainClass=com.mivorio.dev276233.app433380.server.StreamStatusServer -Dexec.args="PORT FILE"
 */
package com.mivorio.dev276233.app433380.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

public final class StreamStatusServer {

    private final HttpServer server;
    private final File statusFile;

    /** Listens on 127.0.0.1:port (0 picks a free port); start() begins answering. */
    public StreamStatusServer(int port, File statusFile) throws IOException {
        this.statusFile = statusFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::answer);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void answer(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        byte[] body = new byte[0];
        int code = 404;
        if ("/stats".equals(exchange.getRequestURI().getPath()) && (query == null || Arrays.asList(query.split("&")).contains("sid=1"))) {
            body = Files.readAllBytes(statusFile.toPath());
            code = 200;
            exchange.getResponseHeaders().set("Content-Type", "text/xml");
        }
        exchange.sendResponseHeaders(code, body.length > 0 ? body.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        StreamStatusServer server = new StreamStatusServer(Integer.parseInt(args[0]), new File(args[1]));
        server.start();
        System.out.println("Stream status at http://127.0.0.1:" + server.getPort() + "/stats?sid=1 from " + args[1]);
        Thread.currentThread().join();
    }
}

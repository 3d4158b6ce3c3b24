/*
 * Stand-in for any HTTP file server, on 127.0.0.1: serves the files of a folder by name with
 * Last-Modified and the Cache-Control it is given, answers 304 to an If-Modified-Since that is not
 * older than the file, and 404 for a missing file.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

public class FileServer extends StubHttpServer {
    private final File folder;
    private final String cacheControl;

    public FileServer(File folder, String cacheControl) throws IOException {
        super();
        this.folder = folder;
        this.cacheControl = cacheControl;
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        File file = new File(folder, exchange.getRequestURI().getPath().substring(1));
        if (!file.isFile()) {
            send(exchange, 404, "no such file");
            return;
        }
        long modified = file.lastModified() / 1000;
        exchange.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME
                .format(Instant.ofEpochSecond(modified).atZone(ZoneOffset.UTC)));
        exchange.getResponseHeaders().set("Cache-Control", cacheControl);
        String since = exchange.getRequestHeaders().getFirst("If-Modified-Since");
        if (since != null && modified <= ZonedDateTime.parse(since, DateTimeFormatter.RFC_1123_DATE_TIME).toEpochSecond()) {
            send(exchange, 304, (byte[]) null);
        } else {
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        }
    }
}

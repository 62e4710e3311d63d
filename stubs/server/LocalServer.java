// Stands in for the material, look and online-library servers (downloads.example, cdn.api.example, api.example): serves stubs/server/www on 127.0.0.1.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * A small HTTP server on 127.0.0.1 that answers for the app's servers from plain files:
 * <ul>
 * <li>a path naming a file under the root is served as it is;</li>
 * <li>a path naming a folder is served by its index.json;</li>
 * <li>"&lt;folder&gt;.zip" is that folder packed into a zip when asked for;</li>
 * <li>"&lt;rrggbb&gt;.png" with no such file is a plain square of that colour (placeholder art).</li>
 * </ul>
 * Start it with {@link #start(File, int)} (port 0 takes a free one) and point the app at
 * {@link #baseUrl()} by setting the system property "beautycam.server" ({@link #pointApp()}), or
 * run {@code main} to serve from stubs/server/www on a given port.
 */
public class LocalServer {

    public static final String APP_SETTING = "beautycam.server";

    private final File root;
    private final HttpServer http;

    private LocalServer(File root, HttpServer http) {
        this.root = root;
        this.http = http;
    }

    /** The default data folder: stubs/server/www under the project folder. */
    public static File defaultRoot() {
        return new File(System.getProperty("beautycam.server.root", "stubs/server/www")).getAbsoluteFile();
    }

    public static LocalServer start(File root, int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final LocalServer server = new LocalServer(root, http);
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                server.handle(exchange);
            }
        });
        http.start();
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Sends the app's requests here. */
    public LocalServer pointApp() {
        System.setProperty(APP_SETTING, baseUrl());
        return this;
    }

    public void stop() {
        if (baseUrl().equals(System.getProperty(APP_SETTING))) {
            System.clearProperty(APP_SETTING);
        }
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        String type = "application/octet-stream";
        File file = new File(root, path).getCanonicalFile();
        if (file.getPath().startsWith(root.getCanonicalPath())) {
            if (file.isDirectory() && new File(file, "index.json").isFile()) {
                file = new File(file, "index.json");
            }
            if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
                type = typeOf(file.getName());
            } else if (path.endsWith(".zip") && new File(file.getPath().substring(0, file.getPath().length() - 4)).isDirectory()) {
                body = zip(new File(file.getPath().substring(0, file.getPath().length() - 4)));
                type = "application/zip";
            } else if (file.getName().matches("[0-9a-fA-F]{6}\\.png")) {
                body = square(Integer.parseInt(file.getName().substring(0, 6), 16));
                type = "image/png";
            }
        }
        if (body == null) {
            body = ("not found: " + path).getBytes("UTF-8");
            exchange.sendResponseHeaders(404, body.length);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
        }
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String typeOf(String name) {
        if (name.endsWith(".json")) return "application/json; charset=utf-8";
        if (name.endsWith(".png")) return "image/png";
        return "application/octet-stream";
    }

    /** The folder's files, with paths relative to it. */
    private static byte[] zip(File dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        addTo(zip, dir, "");
        zip.close();
        return bytes.toByteArray();
    }

    private static void addTo(ZipOutputStream zip, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) return;
        java.util.Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                addTo(zip, f, prefix + f.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
    }

    private static byte[] square(int rgb) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, 96, 96);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** java server.LocalServer [port] — serves stubs/server/www until stopped. */
    public static void main(String[] args) throws IOException {
        LocalServer server = start(defaultRoot(), args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("serving " + server.root + " at " + server.baseUrl() + "; run the app with -D" + APP_SETTING + "=" + server.baseUrl());
    }
}

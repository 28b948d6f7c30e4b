// Stand-in for the issue-report server that SendReport's reportUrl names, which can't be had here.
// It takes the form's POST (account, product, appName, issueType, details, debugData, email),
// refuses one that misses a field, keeps each report and answers with a new ticket of its own.
// Run: java stubs/reportserver/ReportServer.java 8080   (it listens on 127.0.0.1 only)
package reportserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportServer {
    private static final List<String> FIELDS = Arrays.asList("account", "product", "appName", "issueType", "details", "debugData", "email");

    public final List<Map<String, String>> reports = new ArrayList<>();
    private final HttpServer server;

    public ReportServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/android/issue_guard/send_report.php";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> report = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                report.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }

        int status = 400;
        String answer = "a field is missing";
        if ("POST".equals(exchange.getRequestMethod()) && report.keySet().containsAll(FIELDS)) {
            synchronized (reports) {
                reports.add(report);
                answer = String.format("IG-%05d", reports.size());
            }
            status = 200;
            System.out.println(answer + ": " + report);
        }

        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        ReportServer server = new ReportServer(Integer.parseInt(args[0]));
        System.out.println("Report server at " + server.url());
    }
}

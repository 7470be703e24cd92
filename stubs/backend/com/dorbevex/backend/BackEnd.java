/*
 * Stand-in for the DorbeVex back end, a server that can't be had here. It answers the paths
 * UrlManager builds in the format RequestManager speaks (a JSON object posted, a JSON object
 * back): it knows the apps it serves (FAID to sub-domain) and refuses an unknown FAID, issues
 * unique session ids, keeps the logs, attributes and push tokens it receives and prints each as
 * a line, and serves the campaigns of a JSON file given at start.
 *
 * Start: BackEnd [PORT [APPS_PROPERTIES [CAMPAIGNS_JSON]]], by default 8085 and the files of
 * stubs/backend.
 */
package com.dorbevex.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackEnd {

    private final HttpServer server;
    private final Map<String, String> apps;
    private final String campaigns;
    private final AtomicLong lastSessionId = new AtomicLong();

    /**
     * What was received, each with the FAID that sent it ("faid") and, for logs, its "session_id"
     */
    public final List<JSONObject> logs = Collections.synchronizedList(new ArrayList<JSONObject>());
    public final List<JSONObject> attributes = Collections.synchronizedList(new ArrayList<JSONObject>());
    public final List<JSONObject> tokens = Collections.synchronizedList(new ArrayList<JSONObject>());

    public static void main(String[] args) throws IOException {
        String[] defaults = {"8085", "stubs/backend/apps.properties", "stubs/backend/campaigns.json"};
        System.arraycopy(args, 0, defaults, 0, Math.min(args.length, defaults.length));
        args = defaults;
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(args[1])) {
            properties.load(in);
        }
        Map<String, String> apps = new HashMap<>();
        for (String faid : properties.stringPropertyNames()) {
            apps.put(faid, properties.getProperty(faid));
        }
        String campaigns = new String(Files.readAllBytes(Paths.get(args[2])), StandardCharsets.UTF_8);
        BackEnd backEnd = new BackEnd(Integer.parseInt(args[0]), apps, campaigns);
        System.out.println("back end listening on port " + backEnd.getPort() + " for " + apps);
    }

    /**
     * @param port      the port, 0 for any free one
     * @param apps      the applications served: FAID to sub-domain
     * @param campaigns the campaigns served, a JSON object
     */
    public BackEnd(int port, Map<String, String> apps, String campaigns) throws IOException {
        this.apps = apps;
        this.campaigns = campaigns;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        JSONObject answer = new JSONObject();
        try {
            JSONObject request = new JSONObject(read(exchange.getRequestBody()));
            String faid = request.optString("faid");
            String domain = apps.get(faid);
            String path = exchange.getRequestURI().getPath();
            if (domain == null || !"POST".equals(exchange.getRequestMethod())) {
                code = 403;
            } else if (!exchange.getRequestHeaders().getFirst("Host").startsWith(expectedHost(path, domain))) {
                code = 404;
            } else if (path.equals("/api/deployment")) {
                answer.put("domain", domain);
            } else if (path.equals("/api/sessionId")) {
                answer.put("session_id", domain + "-" + lastSessionId.incrementAndGet());
                print("session", answer.put("faid", faid).put("config", request.getJSONObject("config")));
            } else if (path.equals("/api/logs")) {
                JSONArray sessions = request.getJSONArray("sessions");
                for (int i = 0; i < sessions.length(); i++) {
                    JSONObject session = sessions.getJSONObject(i);
                    JSONArray sessionLogs = session.getJSONArray("logs");
                    for (int j = 0; j < sessionLogs.length(); j++) {
                        keep(logs, "log", sessionLogs.getJSONObject(j).put("faid", faid).put("session_id", session.getString("session_id")));
                    }
                }
            } else if (path.equals("/api/attribute_values")) {
                JSONArray values = request.getJSONArray("attributes");
                for (int i = 0; i < values.length(); i++) {
                    keep(attributes, "attribute", values.getJSONObject(i).put("faid", faid).put("sor", request.getString("sor")));
                }
            } else if (path.equals("/api/notification")) {
                keep(tokens, "token", request);
            } else if (path.equals("/api/campaigns")) {
                answer = new JSONObject(campaigns);
            } else {
                code = 404;
            }
        } catch (JSONException e) {
            code = 400;
            answer = new JSONObject();
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The deployment is asked of "auth", attributes go to "sor-DOMAIN", the rest to "DOMAIN".
     */
    private static String expectedHost(String path, String domain) {
        if (path.equals("/api/deployment")) {
            return "auth.";
        }
        return (path.equals("/api/attribute_values") ? "sor-" : "") + domain + ".";
    }

    private static void keep(List<JSONObject> list, String kind, JSONObject value) {
        list.add(value);
        print(kind, value);
    }

    private static void print(String kind, JSONObject value) {
        System.out.println(kind + " " + value);
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
}

/*
 * Answers three form-encoded calls under /nuevo/ over HTTPS on the loopback address, reading
 * fields from a POST body or the query string and keeping accounts in static maps guarded by the
 * class lock. Sign-in records a new device id until an account holds three, the session call pads
 * the list to three entries, and unknown calls get 404.
 */
package com.velnorex.android.exoplayer2.tvmaxplay;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

/**
 * Stand-in for the sign-in server at https://api.service.example/nuevo/, written from MainActivity's calls alone. It
 * serves HTTPS on 127.0.0.1:443 and keeps accounts (email, password, up to three device ids) in memory, starting with
 * none. The JVM's host file and trust store point api.service.example at it.
 */
public final class SignInServer
{
    private static final Map<String, String> passwords = new HashMap<String, String>();
    private static final Map<String, List<String>> devices = new HashMap<String, List<String>>();
    private static HttpsServer server;

    public static synchronized void addAccount(final String email, final String password, final String... deviceIds) {
        passwords.put(email, password);
        devices.put(email, new ArrayList<String>(Arrays.asList(deviceIds)));
    }

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/nuevo/", exchange -> {
            final String form = exchange.getRequestMethod().equals("POST") ? new String(exchange.getRequestBody().readAllBytes(), UTF_8) : exchange.getRequestURI().getRawQuery();
            final Map<String, String> params = new HashMap<String, String>();
            for (final String pair : form == null ? new String[0] : form.split("&")) {
                final String[] keyValue = pair.split("=", 2);
                params.put(URLDecoder.decode(keyValue[0], UTF_8), keyValue.length < 2 ? "" : URLDecoder.decode(keyValue[1], UTF_8));
            }
            final String answer = answer(exchange.getRequestURI().getPath().substring(7), params);
            final byte[] body = answer == null ? new byte[0] : answer.getBytes(UTF_8);
            exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static synchronized String answer(final String call, final Map<String, String> params) {
        if (call.equals("validarusuario.php")) {
            final List<String> ids = devices.get(params.get("usuario"));
            if (ids == null || !passwords.get(params.get("usuario")).equals(params.get("password"))) {
                return "";
            }
            if (!ids.contains(params.get("id"))) {
                if (ids.size() >= 3) {
                    return new String(new byte[] { 91, 123, 34, 109, 115, 103, 34, 58, 34, 100, 105, 115, 112, 111, 115, 105, 116, 105, 118, 111, 115, 95, 115, 117, 112, 101, 114, 97, 100, 111, 115, 34, 125, 93 });
                }
                ids.add(params.get("id"));
            }
            return "OK";
        }
        if (call.equals("sesiones_activas_api.php")) {
            final List<String> ids = new ArrayList<String>(devices.getOrDefault(params.get("correo"), new ArrayList<String>()));
            while (ids.size() < 3) {
                ids.add("");
            }
            return String.format("[{\"device1\":\"%s\",\"device2\":\"%s\",\"device3\":\"%s\"}]", ids.toArray());
        }
        if (call.equals("eliminar_device.php")) {
            for (final List<String> ids : devices.values()) {
                if (ids.remove(params.get("id"))) {
                    return "OK";
                }
            }
            return "";
        }
        return null;
    }
}

/*
 * A small working stand-in of the tariff server (not the real one): HTTPS on loopback (the JDK's
 * HttpsServer), POST of a JSON object under /G2TaxametrovyServer/, answering with a JSON object:
 *   ZiskejNoveTaxiSazby {vyrcislotaxametru} -> {jsou_k_dispozici, taxi_sazby [{tariff_id,
 *     initial_charge, initial_distance_m, initial_time_s, price_per_distance, price_per_time}],
 *     cislo_servisu, opravneni}: the tariffs offered to that serial.
 *   ZiskejHesloAutorizaceTiskarny {heslo, pocet_cyklu} -> {heslo}: AuthRule.password.
 *   ZiskejAutorizacniKodTaxametru {kod1, kod2, kod3, servis, opravneni} -> {autorizacni_kod_data_b64}:
 *     AuthRule.code, base64.
 *   NastavNoveTaxiSazbyZapsanyPresApp {vyrcislotaxametru, zapsano_do_taxametru, taxi_sazby} ->
 *     {uspech, kod_chyby}: written and the tariffs offered to that serial: uspech, kod_chyby 0, and
 *     nothing more is offered to it (for this server's lifetime, and for later starts: the start keeps the
 *     serial in target/stub-tls/written-serials.txt); else kod_chyby 1.
 * Offers: stubs/server-tariffs.csv (from the working directory), one tariff a line:
 *   serial;tariff_id;initial_charge kr;initial_distance_m;initial_time_s;price_per_distance kr;price_per_time kr
 * Key: a self-signed RSA key for localhost, made with keytool into the trust store file that the
 * start and the tests trust (javax.net.ssl.trustStore, default target/stub-tls/truststore.jks); kept
 * there and reused, never committed.
 */
package com.pritavel.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.*;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TariffServerStub {
    static final int SERVIS = 417, OPRAVNENI = 2;
    static final String[] FIELDS = {"tariff_id", "initial_charge", "initial_distance_m", "initial_time_s",
            "price_per_distance", "price_per_time"};

    /** Serials whose write was confirmed, kept across starts when set (the start sets it; tests don't). */
    static final Path WRITTEN = System.getProperty("tariffserver.written") == null ? null
            : Paths.get(System.getProperty("tariffserver.written"));
    private final Map<Integer, JSONArray> offers = new HashMap<>();
    private final HttpsServer server;
    /** For AppHost: whether the last ZiskejNoveTaxiSazby offered tariffs; null until asked. */
    volatile Boolean offered;

    public TariffServerStub() throws Exception {
        for (String line : Files.readAllLines(Paths.get("stubs/server-tariffs.csv"))) {
            String[] f = line.split(";");
            JSONObject t = new JSONObject();
            for (int i = 0; i < FIELDS.length; i++)
                t.put(FIELDS[i], Double.parseDouble(f[i + 1]));
            offers.computeIfAbsent(Integer.parseInt(f[0]), k -> new JSONArray()).put(t);
        }
        if (WRITTEN != null && Files.exists(WRITTEN))
            for (String serial : Files.readAllLines(WRITTEN))
                offers.remove(Integer.parseInt(serial));
        File store = new File(System.getProperty("javax.net.ssl.trustStore", "target/stub-tls/truststore.jks"));
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        if (!store.exists()) {
            store.getParentFile().mkdirs();
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
                    "-keystore", store.getPath(), "-storepass", new String(pass)).inheritIO().start();
            if (p.waitFor() != 0)
                throw new IllegalStateException("keytool failed");
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(KeyStore.getInstance(store, pass), pass);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/G2TaxametrovyServer/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange x) {
        try (x) {
            String method = x.getRequestURI().getPath().substring("/G2TaxametrovyServer/".length());
            JSONObject a = null;
            try {
                a = answer(method, new JSONObject(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            } catch (JSONException e) {
                // a bad request gets 400
            }
            byte[] body = a == null ? new byte[0] : a.toString().getBytes(StandardCharsets.UTF_8);
            x.getResponseHeaders().set("Content-Type", "application/json");
            x.sendResponseHeaders(a == null ? 400 : 200, body.length == 0 ? -1 : body.length);
            x.getResponseBody().write(body);
        } catch (Exception e) {
            System.out.println("[tariff server] " + e);
        }
    }

    synchronized JSONObject answer(String method, JSONObject q) throws Exception {
        switch (method) {
            case "ZiskejNoveTaxiSazby": {
                JSONArray o = offers.get(q.getInt("vyrcislotaxametru"));
                JSONObject a = new JSONObject().put("jsou_k_dispozici", o != null);
                offered = o != null;
                return o == null ? a : a.put("taxi_sazby", o).put("cislo_servisu", SERVIS).put("opravneni", OPRAVNENI);
            }
            case "ZiskejHesloAutorizaceTiskarny":
                return new JSONObject().put("heslo", AuthRule.password(q.getInt("heslo"), q.getInt("pocet_cyklu")));
            case "ZiskejAutorizacniKodTaxametru":
                return new JSONObject().put("autorizacni_kod_data_b64", Base64.getEncoder().encodeToString(AuthRule.code(
                        q.getInt("kod1"), q.getInt("kod2"), q.getInt("kod3"), q.getInt("servis"), q.getInt("opravneni"))));
            case "NastavNoveTaxiSazbyZapsanyPresApp": {
                int serial = q.getInt("vyrcislotaxametru");
                boolean ok = q.getBoolean("zapsano_do_taxametru") && same(offers.get(serial), q.optJSONArray("taxi_sazby"));
                if (ok) {
                    offers.remove(serial);
                    if (WRITTEN != null)
                        Files.writeString(WRITTEN, serial + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                }
                return new JSONObject().put("uspech", ok).put("kod_chyby", ok ? 0 : 1);
            }
            default:
                return null;
        }
    }

    private static boolean same(JSONArray a, JSONArray b) throws JSONException {
        if (a == null || b == null || a.length() != b.length())
            return false;
        for (int i = 0; i < a.length(); i++)
            for (String f : FIELDS)
                if (a.getJSONObject(i).getDouble(f) != b.getJSONObject(i).getDouble(f))
                    return false;
        return true;
    }
}

// Stands in for the maker's exchange-rate server, which can't be had: a small HTTP server on loopback
// that answers the app's two POSTs, <host>/cacl/exchange/getName.do? (currency list) and
// <host>/cacl/exchange/getRates.do? (rates for the asked pair), from the data file currencies.txt
// beside this file, in the reply shapes the app parses (entry/CurrencyEntry, entry/ExchangeEntry).
// The app is pointed at it by the system property com.android.bbkcalculator.host (or the manifest
// meta-data calculatorServerUrl) set to getUrl().
//
// Wire format, as app/net/NetUtils and GsonRequest use it: the request body is
// "jvq_param=<Base64 URL-safe of the (cipher-wrapped) parameters>"; the security-key cipher stand-in
// passes bytes through, so the parameters are plain "lang=..&ver=.." / "curr1=..&curr2=..". A body of
// plain parameters is taken as well (handy with curl). The reply is the JSON, URL-encoded in UTF-8,
// since the client URL-decodes the body before handing it to the cipher and Gson.
//
// Only JDK classes: it runs inside the tests and by hand, e.g. from the project root:
//   java stubs/ratesserver/RatesServer.java 8037
// (port 0 or none = any free port; a second argument names another data file).
package ratesserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.MathContext;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RatesServer {
    public static final String NAME_PATH = "/cacl/exchange/getName.do";
    public static final String RATES_PATH = "/cacl/exchange/getRates.do";
    /** Where the data file lies when run from the project root. */
    public static final String DEFAULT_DATA = "stubs/ratesserver/currencies.txt";

    private final HttpServer server;
    private final File dataFile;

    private RatesServer(HttpServer server, File dataFile) {
        this.server = server;
        this.dataFile = dataFile;
    }

    /** Starts on loopback; port 0 takes any free port. */
    public static RatesServer start(int port, File dataFile) throws IOException {
        if (!dataFile.isFile()) {
            throw new IOException("rates data file not found: " + dataFile.getAbsolutePath());
        }
        HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        RatesServer ratesServer = new RatesServer(httpServer, dataFile);
        httpServer.createContext(NAME_PATH, ratesServer::handle);
        httpServer.createContext(RATES_PATH, ratesServer::handle);
        httpServer.start();
        return ratesServer;
    }

    public static RatesServer start(int port) throws IOException {
        return start(port, defaultDataFile());
    }

    /** The file named by the system property ratesserver.data, else DEFAULT_DATA. */
    public static File defaultDataFile() {
        return new File(System.getProperty("ratesserver.data", DEFAULT_DATA));
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The host value for the app: scheme, loopback address and port. */
    public String getUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File data = args.length > 1 ? new File(args[1]) : defaultDataFile();
        RatesServer ratesServer = start(port, data);
        System.out.println("rates server on " + ratesServer.getUrl() + " serving " + data.getAbsolutePath());
        System.out.println("  curl -s -X POST -d 'curr1=CNY&curr2=USD' " + ratesServer.getUrl() + RATES_PATH + "?");
    }

    // ---- requests

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                send(exchange, 405, "POST only");
                return;
            }
            Map<String, String> params = parseParams(readBody(exchange.getRequestBody()));
            Data data = Data.read(dataFile);
            String path = exchange.getRequestURI().getPath();
            String json = NAME_PATH.equals(path) ? nameReply(data, params) : ratesReply(data, params);
            send(exchange, 200, URLEncoder.encode(json, "UTF-8"));
        } catch (RuntimeException | IOException e) {
            send(exchange, 500, String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private static String readBody(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
    }

    /** Parameters from "jvq_param=<b64>" or from a plain "a=b&c=d" body. */
    static Map<String, String> parseParams(String body) {
        String text = body;
        if (body.startsWith("jvq_param=")) {
            String value = URLDecoder.decode(body.substring("jvq_param=".length()), StandardCharsets.UTF_8);
            try {
                text = new String(Base64.getUrlDecoder().decode(value.trim()), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                text = "";
            }
        }
        Map<String, String> params = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- replies

    /** Currency list in the asked language (names in Chinese for "zh…", else English). */
    static String nameReply(Data data, Map<String, String> params) {
        String lang = params.getOrDefault("lang", "");
        boolean chinese = lang.toLowerCase(Locale.ROOT).startsWith("zh");
        StringBuilder json = new StringBuilder();
        json.append("{\"retcode\":0,\"ver\":").append(quote(data.ver)).append(",\"data\":[");
        int position = 0;
        for (Currency currency : data.currencies) {
            if (position > 0) {
                json.append(',');
            }
            json.append("{\"position\":").append(position)
                    .append(",\"curr\":").append(quote(currency.code))
                    .append(",\"cy\":").append(quote(String.join("\n", currency.countries)))
                    .append(",\"name\":").append(quote(chinese ? currency.nameZh : currency.nameEn))
                    .append(",\"url\":\"\",\"ver\":").append(quote(data.ver)).append('}');
            position++;
        }
        return json.append("]}").toString();
    }

    /**
     * Rates of every currency against the pair's first currency (curr1 = 1): each is what one unit
     * of that currency is worth in curr1, so the app's other ÷ local gives how many curr1 one curr2
     * buys (the app shows "1 other = rate local"). An unknown code gets retcode 1.
     */
    static String ratesReply(Data data, Map<String, String> params) {
        Currency local = data.find(params.get("curr1"));
        Currency other = data.find(params.get("curr2"));
        if (local == null || other == null) {
            return "{\"retcode\":1,\"message\":" + quote("unknown currency: "
                    + (local == null ? params.get("curr1") : params.get("curr2"))) + ",\"data\":null}";
        }
        StringBuilder rates = new StringBuilder("{");
        for (Currency currency : data.currencies) {
            if (rates.length() > 1) {
                rates.append(',');
            }
            BigDecimal rate = local.perUsd.divide(currency.perUsd, MathContext.DECIMAL64)
                    .round(new MathContext(8)).stripTrailingZeros();
            rates.append(quote(currency.code)).append(':').append(quote(rate.toPlainString()));
        }
        rates.append('}');
        // rate travels as a string holding the JSON object: the app reads it back with
        // new JSONObject(String.valueOf(rate)).
        return "{\"retcode\":0,\"data\":{\"cfrom\":" + quote(data.sourceZh)
                + ",\"cfromEn\":" + quote(data.sourceEn)
                + ",\"time\":" + data.time
                + ",\"rate\":" + quote(rates.toString()) + "}}";
    }

    static String quote(String s) {
        if (s == null) {
            return "null";
        }
        StringBuilder out = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': out.append("\\\""); break;
                case '\\': out.append("\\\\"); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                case '\t': out.append("\\t"); break;
                default:
                    if (c < 0x20) {
                        out.append(String.format("\\u%04x", (int) c));
                    } else {
                        out.append(c);
                    }
            }
        }
        return out.append('"').toString();
    }

    // ---- data file

    static final class Currency {
        final String code;
        final List<String> countries;
        final String nameZh;
        final String nameEn;
        final BigDecimal perUsd;

        Currency(String code, List<String> countries, String nameZh, String nameEn, BigDecimal perUsd) {
            this.code = code;
            this.countries = countries;
            this.nameZh = nameZh;
            this.nameEn = nameEn;
            this.perUsd = perUsd;
        }
    }

    static final class Data {
        String ver = "1";
        long time;
        String sourceZh = "";
        String sourceEn = "";
        final List<Currency> currencies = new ArrayList<>();
        private final Map<String, Currency> byCode = new LinkedHashMap<>();

        /** Read on every request, so an edited file answers the next request. */
        static Data read(File file) throws IOException {
            Data data = new Data();
            data.time = file.lastModified();
            for (String raw : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                String line = raw.trim();
                if (line.isEmpty()) {
                    continue;
                }
                if (line.startsWith("#")) {
                    String header = line.substring(1).trim();
                    int eq = header.indexOf('=');
                    String key = eq > 0 ? header.substring(0, eq) : "";
                    // "# key=value" lines only; the key has no blank, unlike prose comments.
                    if (!key.isEmpty() && !key.contains(" ")) {
                        String value = header.substring(eq + 1).trim();
                        switch (key) {
                            case "ver": data.ver = value; break;
                            case "time": data.time = Long.parseLong(value); break;
                            case "source-zh": data.sourceZh = value; break;
                            case "source-en": data.sourceEn = value; break;
                            default: break;
                        }
                    }
                    continue;
                }
                String[] f = line.split("\\|");
                if (f.length < 5) {
                    throw new IOException("bad data line: " + line);
                }
                List<String> countries = new ArrayList<>();
                for (String country : f[1].split(",")) {
                    if (!country.trim().isEmpty()) {
                        countries.add(country.trim());
                    }
                }
                Currency currency = new Currency(f[0].trim(), countries, f[2].trim(), f[3].trim(),
                        new BigDecimal(f[4].trim()));
                data.currencies.add(currency);
                data.byCode.put(currency.code.toUpperCase(Locale.ROOT), currency);
            }
            return data;
        }

        Currency find(String code) {
            return code == null ? null : byCode.get(code.trim().toUpperCase(Locale.ROOT));
        }
    }
}

// Stand-in for the horoscope content host in HoroscopeRequestFactory's addresses
// (mobilesource.astrology.com), which is not rebuilt: a small HTTP server on 127.0.0.1 that the app
// reaches as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>), so no address in
// the code changes. It answers /iphone/iscopes/3.3/horoscopes/gzplist/<yyyyMMdd>/<segment>/<NN>.plist
// with an XML plist, horosigns[0].horogroups[0].horotypes[0].horoscopes = three dictionaries with a
// "text", made from the data file <horoscopes.dir>/texts.properties (default stubs/horoscopes);
// any other path answers 404.
package com.cloud.constellation.stub;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves made-up horoscope plists from one static loopback HttpServer: start() reloads
 * texts.properties and replaces any running server, and each request path is matched and turned
 * into a plist by plist(). For each comma-separated offset in the segment's periods, the date
 * moves by the segment's unit and snaps to Monday for weeks or to day 1 for months. The template
 * is the period's count of units since 1970-01-01 plus the sign number, modulo the count of
 * consecutive templates from 0, so texts rotate by period and sign.
 */
public class HoroscopeServer {
    public static final int DEFAULT_PORT = 8710;
    private static final Pattern PATH =
            Pattern.compile("/iphone/iscopes/3\\.3/horoscopes/gzplist/(\\d{8})/(\\d{5})/(\\d{2})\\.plist");

    private static HttpServer server;
    private static Properties texts;

    /**
     * Starts serving on 127.0.0.1 (port 0 picks a free one) and returns the port; a running server
     * is stopped first.
     */
    public static synchronized int start(int port) throws IOException {
        stop();
        texts = new Properties();
        File file = new File(System.getProperty("horoscopes.dir", "stubs/horoscopes"), "texts.properties");
        try (InputStream in = new FileInputStream(file)) {
            texts.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = plist(exchange.getRequestURI().getPath());
                if (body == null) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    exchange.getResponseHeaders().set("Content-Type", "application/x-plist");
                    exchange.sendResponseHeaders(200, body.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                }
                exchange.close();
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /**
     * Argument: the port, 8710 when none is given.
     */
    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("HoroscopeServer on 127.0.0.1:" + port
                + "; start the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + port);
    }

    /**
     * The plist for a known path, null for any other.
     */
    private static byte[] plist(String path) {
        Matcher matcher = path == null ? null : PATH.matcher(path);
        if (matcher == null || !matcher.matches()) {
            return null;
        }
        String segment = matcher.group(2);
        String sign = texts.getProperty("sign." + matcher.group(3));
        String unit = texts.getProperty(segment + ".unit");
        if (sign == null || unit == null) {
            return null;
        }
        LocalDate date;
        try {
            date = LocalDate.parse(matcher.group(1), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (DateTimeParseException e) {
            return null;
        }
        ChronoUnit chronoUnit = ChronoUnit.valueOf(unit);
        DateTimeFormatter format = DateTimeFormatter.ofPattern(texts.getProperty(segment + ".format"), Locale.ENGLISH);
        int templates = 0;
        while (texts.getProperty(segment + ".text." + templates) != null) {
            templates++;
        }
        String[] periods = texts.getProperty(segment + ".periods").split(",");
        NSArray horoscopes = new NSArray(periods.length);
        for (int i = 0; i < periods.length; i++) {
            LocalDate start = date.plus(Long.parseLong(periods[i].trim()), chronoUnit);
            if (chronoUnit == ChronoUnit.WEEKS) {
                start = start.with(DayOfWeek.MONDAY);
            } else if (chronoUnit == ChronoUnit.MONTHS) {
                start = start.withDayOfMonth(1);
            }
            long number = chronoUnit.between(LocalDate.ofEpochDay(0), start) + Integer.parseInt(matcher.group(3));
            String text = texts.getProperty(segment + ".text." + (number % templates))
                    .replace("{sign}", sign).replace("{period}", start.format(format));
            NSDictionary horoscope = new NSDictionary();
            horoscope.put("text", text);
            horoscopes.setValue(i, horoscope);
        }
        NSDictionary type = new NSDictionary();
        type.put("horoscopes", horoscopes);
        NSDictionary group = new NSDictionary();
        group.put("horotypes", new NSArray(type));
        NSDictionary horosign = new NSDictionary();
        horosign.put("horogroups", new NSArray(group));
        NSDictionary root = new NSDictionary();
        root.put("horosigns", new NSArray(horosign));
        return root.toXMLPropertyList().getBytes(StandardCharsets.UTF_8);
    }
}

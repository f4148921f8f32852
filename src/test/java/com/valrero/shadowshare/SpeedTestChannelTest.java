/*
 * Drives the speedtest channel against an HTTP server on a free loopback port, which is started
 * before each test and stopped after it. Synchronous methods are checked by their answers. The
 * start methods report back as invoked lines, which the tests count by channel and method prefix
 * while DartSide runs the main looper.
 */
package com.valrero.shadowshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestChannelTest {
    private static final String CHANNEL = "com.valrero.shadowshare/speedtest";
    /**
     * Loopback port 1, where no server is expected to listen; it is used to make a measurement
     * fail.
     */
    private static final String FAILED = "http://127.0.0.1:1/";

    private final DartSide dart = new DartSide();
    private HttpServer server;
    private String url;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and the port actually bound is read back below
        // into url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Requests to /slow are held for 300 ms before the answer, so a cancel can arrive
            // while nodes are still queued.
            if (exchange.getRequestURI().getPath().equals("/slow")) {
                LockSupport.parkNanos(300_000_000);
            }
            // Status 204 with length -1 sends the headers and no body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * The varargs are taken in pairs: even positions are keys and odd positions their values. An
     * odd count throws ArrayIndexOutOfBoundsException.
     */
    private String call(String method, Object... keysAndValues) {
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return dart.call(CHANNEL, method, arguments);
    }

    private long count(String method) {
        // The trailing space makes the method name match whole, so a longer name that starts with
        // it is not counted.
        return dart.invoked.stream().filter(line -> line.startsWith(CHANNEL + " " + method + " ")).count();
    }

    @Test
    public void initEnvAndGetVersion() {
        assertEquals("true", call("initEnv"));
        assertEquals("speedtest-stand-in 1.0", call("getVersion"));
    }

    @Test
    public void measureDelay() {
        assertTrue(Long.parseLong(call("measureDelay", "config", "{\"tag\":\"a\"}", "testUrl", url)) >= 0);
        // The refused connection answers -1 rather than an error.
        assertEquals("-1", call("measureDelay", "config", "{}", "testUrl", FAILED));
        // An empty config is refused by the channel before any measurement, while {} passes
        // because it is valid JSON.
        assertEquals("error INVALID_ARGS: config is required", call("measureDelay", "config", "", "testUrl", url));
    }

    @Test
    public void measureDelayWithIpAndInitIp2Region() throws Exception {
        // Before initIP2Region no location is loaded, but the ip is already the resolved host
        // address.
        assertEquals("127.0.0.1", new JSONObject(call("measureDelayWithIP", "config", "{}", "testUrl", url)).get("ip"));
        assertEquals("true", call("initIP2Region"));
        assertTrue(new File(dart.activity.getFilesDir(), "ip2region.xdb").isFile());
        // Once the database is in the files directory, the loopback address resolves to the
        // Loopback ZZ Localhost location.
        JSONObject after = new JSONObject(call("measureDelayWithIP", "config", "{}", "testUrl", url));
        assertEquals("Loopback ZZ Localhost", after.get("country") + " " + after.get("countryCode") + " " + after.get("city"));
        // A failed node gives index 0, delay -1 and empty ip and location fields.
        assertEquals("{\"index\":0,\"delay\":-1,\"ip\":\"\",\"country\":\"\",\"countryCode\":\"\",\"city\":\"\"}",
            call("measureDelayWithIP", "config", "{}", "testUrl", FAILED));
    }

    @Test
    public void batchMeasure() throws Exception {
        // The second config is not JSON, so only it fails with -1. The third is a JSON object
        // rather than a string, and it still measures because each element is read as its text.
        JSONArray results = new JSONArray(call("batchMeasure",
            "configsJson", "[\"{}\", \"not json\", {\"tag\":\"c\"}]", "testUrl", url, "concurrent", 2));
        assertEquals(3, results.length());
        assertTrue(results.getJSONObject(0).getLong("delay") >= 0);
        assertEquals(-1, results.getJSONObject(1).getLong("delay"));
        assertTrue(results.getJSONObject(2).getLong("delay") >= 0);
        assertEquals("error INVALID_ARGS: configsJson is required", call("batchMeasure", "testUrl", url));
        // A JSON object where an array is needed fails the whole call as MEASURE_ERROR, not
        // INVALID_ARGS.
        assertTrue(call("batchMeasure", "configsJson", "{}", "testUrl", url).startsWith("error MEASURE_ERROR"));
    }

    @Test
    public void startBatchMeasure() {
        // The start method answers true at once; progress and completion arrive later as invoked
        // lines.
        assertEquals("true", call("startBatchMeasure", "configsJson", "[\"{}\",\"x\",\"{}\"]", "testUrl", url));
        assertTrue(dart.waitFor(() -> count("onComplete") == 1, 20_000));
        assertEquals(3, count("onProgress"));
        // The third invoked line is the last progress report, so it must carry completed=3 of
        // total=3.
        assertTrue(dart.invoked.get(2).endsWith("completed=3, total=3}"));
    }

    @Test
    public void startFullBatchMeasure() {
        assertEquals("true", call("startFullBatchMeasure", "configsJson", "[\"{}\",\"{}\"]", "testUrl", url));
        assertTrue(dart.waitFor(() -> count("onComplete") == 1, 20_000));
        assertEquals(2, count("onFullProgress"));
        // Even the first full progress line already carries the server's loopback ip.
        assertTrue(dart.invoked.get(0).contains("ip=127.0.0.1"));
    }

    @Test
    public void cancelMeasure() {
        // Cancelling with nothing running still answers true.
        assertEquals("true", call("cancelMeasure"));
        String configs = new JSONArray(Collections.nCopies(20, "{}")).toString();
        // Twenty slow nodes run one at a time take about six seconds, which leaves room for the
        // cancel to skip most of them. onComplete still comes once, with fewer than twenty
        // progress reports.
        assertEquals("true", call("startBatchMeasure", "configsJson", configs, "testUrl", url + "slow", "concurrent", 1));
        assertEquals("true", call("cancelMeasure"));
        assertTrue(dart.waitFor(() -> count("onComplete") == 1, 20_000));
        assertTrue(count("onProgress") < 20);
    }
}

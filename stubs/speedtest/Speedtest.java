// Stand-in for the gomobile speedtest library, which can't be had. No proxy engine runs, so a node
// is measured by one direct HTTP GET of the test URL, after its configuration is checked to be JSON;
// locations come from the ip2region database that initIP2Region loads.
package speedtest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lionsoul.ip2region.xdb.Searcher;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public abstract class Speedtest {
    private static final int TIMEOUT_MS = 5000;
    private static volatile Searcher searcher;

    /** One measured node: a failed one has delay -1 and empty strings. */
    private static final class Node {
        static final Node FAILED = new Node(-1, "");
        final long delay;
        final String ip, country, countryCode, city;

        Node(long delay, String ip) {
            this.delay = delay;
            this.ip = ip;
            // country|province|city|isp|countryCode, padded for a missing region
            String[] region = (region(ip) + "||||").split("\\|", -1);
            country = region[0];
            city = region[2];
            countryCode = region[4];
        }
    }

    public static String version() {
        return "speedtest-stand-in 1.0";
    }

    public static void initEnv(String assetPath, String xudpKey) {
        // No proxy engine runs here, so nothing reads its assets or key.
    }

    public static void initIP2Region(String dbPath) throws Exception {
        searcher = Searcher.newWithBuffer(Searcher.loadContentFromFile(dbPath));
    }

    public static long measureDelay(String config, String testUrl) throws Exception {
        return probe(config, testUrl).delay;
    }

    public static String measureDelayWithIP(String config, String testUrl) throws Exception {
        Node node = probe(config, testUrl);
        return new JSONObject().put("index", 0).put("delay", node.delay).put("ip", node.ip)
            .put("country", node.country).put("countryCode", node.countryCode).put("city", node.city).toString();
    }

    public static String batchMeasureJSON(String configsJson, String testUrl, long concurrent) throws Exception {
        JSONArray configs = new JSONArray(configsJson);
        long[] delays = new long[configs.length()];
        run(configs, testUrl, concurrent, (index, delay, ip, country, countryCode, city, completed, total) ->
            delays[(int) index] = delay).waitFinish();
        JSONArray results = new JSONArray();
        for (int i = 0; i < delays.length; i++) {
            results.put(new JSONObject().put("index", i).put("delay", delays[i]));
        }
        return results.toString();
    }

    public static MeasureController startBatchMeasureJSON(String configsJson, String testUrl, long concurrent,
                                                          MeasureCallback callback) {
        return run(arrayOrEmpty(configsJson), testUrl, concurrent, (index, delay, ip, country, countryCode, city,
            completed, total) -> callback.onProgress(index, delay, completed, total));
    }

    public static MeasureController startFullBatchMeasureJSON(String configsJson, String testUrl, long concurrent,
                                                              FullMeasureCallback callback) {
        return run(arrayOrEmpty(configsJson), testUrl, concurrent, callback);
    }

    /** Times one HTTP GET of testUrl; throws when config is not JSON or the request fails. */
    private static Node probe(String config, String testUrl) throws Exception {
        new JSONObject(config);
        URL url = new URL(testUrl);
        InetAddress address = InetAddress.getByName(url.getHost());
        long start = System.nanoTime();
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setInstanceFollowRedirects(false);
        try {
            connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
        return new Node((System.nanoTime() - start) / 1_000_000, address.getHostAddress());
    }

    /** Measures every node, at most concurrent at once, in the background. */
    private static MeasureController run(JSONArray configs, String testUrl, long concurrent, FullMeasureCallback callback) {
        int total = configs.length();
        MeasureController controller = new MeasureController(total);
        ExecutorService pool = Executors.newFixedThreadPool((int) Math.max(1, concurrent));
        AtomicLong completed = new AtomicLong();
        for (int i = 0; i < total; i++) {
            int index = i;
            String config = configs.opt(i).toString();
            pool.execute(() -> {
                if (!controller.cancelled) {
                    Node node;
                    try {
                        node = probe(config, testUrl);
                    } catch (Exception e) {
                        node = Node.FAILED;
                    }
                    synchronized (controller) {
                        callback.onProgress(index, node.delay, node.ip, node.country, node.countryCode, node.city,
                            completed.incrementAndGet(), total);
                    }
                }
                controller.finished.countDown();
            });
        }
        pool.shutdown();
        return controller;
    }

    private static JSONArray arrayOrEmpty(String configsJson) {
        try {
            return new JSONArray(configsJson);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private static String region(String ip) {
        Searcher loaded = searcher;
        try {
            return loaded == null ? "" : loaded.search(ip);
        } catch (Exception e) {
            return "";  // not an IPv4 address
        }
    }
}

/*
 * Tests LogService end to end over RMI against the embedded node, and calls EsHighRestClient
 * directly for fluentd fields, scrolling and client cleanup. startService fixes the order: start
 * the node, drop old indices, write the fixtures into daily indices, refresh, start LogServer,
 * then look up the shared stub. Expected lists are traced by hand from the fixture timestamps.
 */
package com.elvilia.logview;

import com.elvilia.logview.exception.ParamersException;
import com.elvilia.logview.service.LogService;
import com.elvilia.logview.utils.ReadConfig;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.rmi.Naming;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.Client;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/**
 * 经RMI调用LogServer启动的服务，ES为本地节点
 */
public class LogServiceTest {

    private static final String URL = "rmi://%s:%d/logService";

    /**
     * Client of the embedded node, used to build the fixtures and to open a raw scroll.
     */
    private static Client es;

    private static LogService service;

    @BeforeClass
    public static void startService() throws Exception {
        es = LocalElasticsearchNode.start().client();
        // The node keeps its data under target, so old indices are removed to keep counts such as
        // the seven app lines exact.
        es.admin().indices().prepareDelete("app-*", "fluent-*", "night-*").get();
        // filebeat：id、@timestamp、message
        index("app", "d1", "2018-07-01T10:00:00.000Z", "message", "day1 JVM up");
        index("app", "a", "2018-07-02T05:58:00.000Z", "message", "a out");
        index("app", "b", "2018-07-02T05:59:30.000Z", "message", "b in");
        index("app", "c", "2018-07-02T06:00:00.000Z", "message", "c JVM entry");
        index("app", "d", "2018-07-02T06:00:30.000Z", "message", "d in");
        index("app", "e", "2018-07-02T06:02:00.000Z", "message", "e out");
        index("app", "f", "2018-07-03T08:00:00.000Z", "message", "day3 JVM gc");
        index("night", "n1", "2018-07-01T23:59:50.000Z", "message", "n1 before midnight");
        index("night", "n2", "2018-07-02T00:00:20.000Z", "message", "n2 after midnight");
        // fluentd：id、@timestamp（写入ES的时间）、time、timestamp、log
        index("fluent", "x", "2018-07-02T05:58:00.000Z", "log", "x out");
        index("fluent", "y", "2018-07-02T06:00:00.000Z", "log", "y JVM entry");
        index("fluent", "z", "2018-07-02T06:00:30.000Z", "log", "z in");
        // Refresh makes the new documents searchable before the server starts answering queries.
        es.admin().indices().prepareRefresh().get();
        LogServer.main(new String[0]);
        service = lookup();
    }

    private static void index(String name, String id, String timestamp, String field, String line) {
        Map<String, Object> source = new HashMap<>();
        source.put("id", id);
        source.put("@timestamp", timestamp);
        if ("log".equals(field)) {
            source.put("time", timestamp);
            source.put("timestamp", timestamp);
            source.put("@timestamp", "2018-07-02T06:05:00.000Z");
        }
        // night：Linux程序的日志只以\n结尾
        source.put(field, "{\"log\":\"" + line + ("night".equals(name) ? "\\n" : "\\r\\n") + "\",\"stream\":\"stdout\"}");
        es.prepareIndex(name + "-" + timestamp.substring(0, 10).replace("-", "."), "doc", id).setSource(source).get();
    }

    private static LogService lookup() throws Exception {
        return (LogService) Naming.lookup(String.format(URL, ReadConfig.getString("rmi.host"), ReadConfig.getIntOfDef("rmi.port", 1092)));
    }

    private static EsHighRestClient client(String logType) {
        return new EsHighRestClient(ReadConfig.getString("es.ip"), ReadConfig.getIntOfDef("es.port", 9200), logType);
    }

    private static List<String> sorted(List<String> lines) {
        List<String> copy = new ArrayList<>(lines);
        Collections.sort(copy);
        return copy;
    }

    @Test
    public void serverBindsService() throws Exception {
        assertEquals(Arrays.asList("a out"), lookup().formDayToDay(1, 1, "app", null, null, null, null, null));
    }

    @Test
    public void contextIsOneMinuteAroundEntry() throws Exception {
        // c is at 06:00:00, so b (05:59:30) and d (06:00:30) fall within a minute while a (05:58)
        // and e (06:02) do not. For n2 at 00:00:20 the window reaches back into 2018-07-01, so n1
        // comes from the previous day's index.
        assertEquals(Arrays.asList("b in", " ----->> c JVM entry <<------- ", "d in"),
                service.getContextById("c", "app", "2018-07-02"));
        assertEquals(Arrays.asList("n1 before midnight", " ----->> n2 after midnight <<------- "),
                service.getContextById("n2", "night", "2018-07-02"));
    }

    @Test
    public void fullSearchAllDays() throws Exception {
        assertEquals(Arrays.asList("c JVM entry", "day1 JVM up", "day3 JVM gc"), sorted(service.fullSearch(10, "app", "JVM")));
    }

    @Test
    public void fullSearchSkipsMissingDay() throws Exception {
        // app-2018.07.04 does not exist and is skipped, and day1 on 2018-07-01 lies outside the
        // range.
        assertEquals(Arrays.asList("c JVM entry", "day3 JVM gc"),
                sorted(service.fullSearchFromDayToDay(10, "app", "JVM", "2018-07-02", "2018-07-04")));
    }

    @Test
    public void oneDayFromTime() throws Exception {
        // Starting at 06:00:00.000 keeps c, which sits exactly on the start, and drops a and b
        // from earlier that day.
        assertEquals(Arrays.asList("c JVM entry", "d in", "e out"), service.getOneDay(-1, "app", "2018-07-02", "06:00:00.000"));
    }

    @Test
    public void allInTimeOrder() throws Exception {
        assertEquals(Arrays.asList("day1 JVM up", "a out", "b in", "c JVM entry", "d in", "e out", "day3 JVM gc"),
                service.getAll("app"));
    }

    @Test
    public void pageMarksHighlight() throws Exception {
        // Five app lines lie between 2018-07-02 05:59 and the end of 2018-07-03 (b, c, d, e, f).
        // The result fits pages of three, with the second page holding e and f, and f is marked as
        // the given id.
        assertEquals(Arrays.asList("e out", " ----->> day3 JVM gc <<------- "),
                service.formDayToDay(3, 2, "app", "2018-07-02", "05:59:00.000", "2018-07-03", null, "f"));
    }

    @Test
    public void fluentdFields() {
        EsHighRestClient client = client("fluentd");
        // All three fluent documents share one @timestamp, so the context comes from the time
        // fields: y at 06:00 takes z at 06:00:30 but not x at 05:58.
        assertEquals(Arrays.asList(" ----->> y JVM entry <<------- ", "z in"), client.getContentById("y", "fluent", "2018-07-02", 10));
        assertEquals(Arrays.asList("y JVM entry"), client.fullSearch(10, "fluent", "JVM", null, null));
    }

    @Test
    public void scrollSearchPrintsEachPage() {
        EsHighRestClient client = client("filebeat");
        assertEquals(Arrays.asList("n1 before midnight", "n2 after midnight"),
                sorted(printed(() -> client.srollSearch(10, null, "night-*", null, null))));
        // A raw scroll with page size 1 takes one night line. Passing its scroll id must print
        // only the other line, and which one that is depends on the first hit.
        SearchResponse first = es.prepareSearch("night-*").setSize(1).setScroll("1m").get();
        String second = "n1".equals(first.getHits().getAt(0).getId()) ? "n2 after midnight" : "n1 before midnight";
        assertEquals(Arrays.asList(second), printed(() -> client.srollSearch(1, first.getScrollId(), "night-*", null, null)));
        try {
            client.srollSearch(-1, null, "night-*", null, null);
            fail();
        } catch (ParamersException e) {
            // 参数错误，服务照常运行
        }
    }

    @Test
    public void indexSizeReleasesItsClient() {
        EsHighRestClient client = client("filebeat");
        // d1, a to e, and f make seven app documents across three daily indices.
        assertEquals(7, client.getIndexSize("app", null, null));
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // 未关闭的客户端留下非守护线程，调用它的程序无法退出
            assertFalse(thread.getName(), thread.getName().startsWith("I/O dispatcher"));
        }
    }

    /**
     * Captures stdout for one call and restores the original stream in finally, even when the call
     * throws. It then splits the trimmed text on any line break, so no output yields a single
     * empty string.
     */
    private static List<String> printed(Runnable call) {
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            call.run();
        } finally {
            System.setOut(stdout);
        }
        return Arrays.asList(out.toString().trim().split("\\R"));
    }

    @Test
    public void mistakesTheCodeChecks() throws Exception {
        // Each of these inputs comes back as null: an empty keyword, size 10001, a date without
        // zero padding and a null index name; formDayToDay throws instead.
        assertNull(service.fullSearch(10, "app", ""));
        assertNull(service.fullSearch(10001, "app", "JVM"));
        assertNull(service.getContextById("c", "app", "2018-7-2"));
        assertNull(service.getContextById("c", null, "2018-07-02"));
        try {
            service.formDayToDay(0, 10001, "app", null, null, null, null, null);
            fail();
        } catch (ParamersException e) {
            // 经RMI原样抛出
        }
    }
}

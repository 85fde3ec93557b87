/*
 * A static initializer starts a fake Play application and a JDK HttpServer on a free loopback
 * port, then points the VK, OK and Mail.ru address properties at that server. Every request
 * reaches respond, which records it as a Sent and takes the next queued status and body. Tests
 * queue bodies with answer or answerWith, then read back what was sent with sent, onlySent, await
 * or failure. The queue and the record list are static, shared by all subclasses and guarded by
 * the class lock, and clear empties both before each test.
 */
package ru.dordania.social.lib;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;

import play.test.Helpers;

import scala.concurrent.Await;
import scala.concurrent.ExecutionContext;
import scala.concurrent.Future;
import scala.concurrent.duration.Duration;

/**
 * Starts, once for all tests, a Play fake application (the host that Play WS needs) and an HTTP
 * server on 127.0.0.1 that the VK, OK and Mail.ru addresses point at. Each test queues the answers
 * the server gives, in order, and reads back the requests it got.
 */
public abstract class ApiTestBase {
    /**
     * The default Play execution context, handed to each client constructor in the tests.
     */
    protected static final ExecutionContext ec = play.api.libs.concurrent.Execution.defaultContext();

    /**
     * Each entry is {Integer status, String body}; respond casts the two slots in that order.
     */
    private static final Deque<Object[]> answers = new ArrayDeque<>();
    private static final List<Sent> sent = new ArrayList<>();
    protected static String base;

    /** One request as the server saw it. */
    protected static class Sent {
        public final String path;
        public final Map<String, String> query = new HashMap<>();

        /**
         * Splits the raw query on & and then on the first =, URL-decoding both sides; a key
         * without = maps to an empty string, and a repeated key keeps its last value, so a=1&b
         * gives {a=1, b=}.
         */
        Sent(String path, String rawQuery) {
            this.path = path;
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
                }
            }
        }

        /**
         * Splits a comma-joined value into a set, so order and duplicates do not count:
         * user_ids=2,1 gives {1, 2}. It throws NullPointerException if the parameter is absent.
         */
        public Set<String> list(String name) {
            return new HashSet<>(Arrays.asList(query.get(name).split(",")));
        }
    }

    static {
        try {
            Helpers.start(Helpers.fakeApplication());
            // Port 0 lets the OS choose a free port, which is read back below for base.
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", ApiTestBase::respond);
            server.start();
            base = "http://127.0.0.1:" + server.getAddress().getPort();
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
        // These are set only once base is known, because each address carries the chosen port.
        System.setProperty("VK.AUTH_URL", base + "/authorize");
        System.setProperty("VK.TOKEN_URL", base + "/access_token");
        System.setProperty("VK.GRAPH_HOST", base + "/method");
        System.setProperty("OK.APP_URL", base + "/ok/api");
        System.setProperty("My.APP_URL", base + "/my/platform/api");
    }

    private static void respond(HttpExchange exchange) throws java.io.IOException {
        Object[] next;
        synchronized (ApiTestBase.class) {
            sent.add(new Sent(exchange.getRequestURI().getPath(), exchange.getRequestURI().getRawQuery()));
            // With nothing queued the server answers 500 with a plain text body, so an extra
            // request gets an error instead of waiting.
            next = answers.isEmpty() ? new Object[]{500, "no answer queued"} : answers.poll();
        }
        byte[] body = ((String) next[1]).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        // The content length is the byte count of the UTF-8 body, not its char count, so Cyrillic
        // text goes out whole.
        exchange.sendResponseHeaders((Integer) next[0], body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs before each test, and tests also call it directly to start a second round with an empty
     * queue and an empty record.
     */
    @Before
    public void clear() {
        synchronized (ApiTestBase.class) {
            answers.clear();
            sent.clear();
        }
    }

    /** Queues answers with status 200. */
    protected static void answer(String... bodies) {
        for (String body : bodies) {
            answerWith(200, body);
        }
    }

    /**
     * A synchronized static method takes the class lock, the same lock that respond and clear
     * take.
     */
    protected static synchronized void answerWith(int status, String body) {
        answers.add(new Object[]{status, body});
    }

    protected static synchronized List<Sent> sent() {
        return new ArrayList<>(sent);
    }

    /**
     * Asserts that exactly one request was made and returns it.
     */
    protected static Sent onlySent() {
        List<Sent> all = sent();
        org.junit.Assert.assertEquals(1, all.size());
        return all.get(0);
    }

    /**
     * Waits up to 20 seconds; a failed future throws its exception out of Await.result.
     */
    protected static <T> T await(Future<T> future) throws Exception {
        return Await.result(future, Duration.create(20, "seconds"));
    }

    /** The exception that fails the future. */
    protected static Throwable failure(Future<?> future) {
        // Any Throwable, including a timeout from await, is returned as the failure.
        try {
            await(future);
        } catch (Throwable t) {
            return t;
        }
        throw new AssertionError("the future did not fail");
    }
}

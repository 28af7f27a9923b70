/*
 * Tests both HTTP helpers against a LocalServer on this machine. HttpPoster.sendGet must give its
 * callback the parsed JSON. When the body is not JSON, the status is 404 or the connection is
 * refused, it must give an error object with code -1 instead. sendPost must deliver its body
 * unchanged. HttpRequest.sendGet and doPost must report an answer through onFinish and a refused
 * connection through onError. Every callback adds to one queue that answer() drains, so each check
 * waits for the callback of the call just made.
 */
package com.almevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.almevia.jedidata.cn.proxy.client.HttpPoster;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {
    private LocalServer server;
    /**
     * The capacity of ten is more than one test ever queues. A full queue would make add throw
     * inside the callback.
     */
    private final BlockingQueue<Object> answers = new ArrayBlockingQueue<>(10);

    @Before
    public void startServer() throws Exception {
        server = new LocalServer();
        server.answer("/json", 200, "{\"code\":0,\"data\":\"203.0.113.9\"}");
        server.answer("/text", 200, "hello");
        server.answer("/missing", 404, "");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Waits at most ten seconds, so a callback that never arrives fails the test instead of
     * hanging it.
     */
    private Object answer() throws InterruptedException {
        Object answer = answers.poll(10, TimeUnit.SECONDS);
        assertTrue("no answer", answer != null);
        return answer;
    }

    @Test
    public void httpPosterGetsJsonOrTheErrorObjectAndPosts() throws Exception {
        HttpPoster.sendGet(server.url("/json"), answers::add);
        assertEquals("203.0.113.9", ((JSONObject) answer()).getString("data"));
        HttpPoster.sendGet(server.url("/text"), answers::add);
        assertEquals(-1, ((JSONObject) answer()).getIntValue("code"));
        // Turning the callback's object into a string shows the whole error object, field order
        // included.
        HttpPoster.sendGet(server.url("/missing"), answer -> answers.add(String.valueOf(answer)));
        assertEquals("{\"code\":-1,\"data\":\"0.0.0.0\"}", answer());
        // Nothing listens on port 1 of the loopback address, so this tests the connection-failure
        // path.
        HttpPoster.sendGet("http://127.0.0.1:1/json", answers::add);
        assertEquals(-1, ((JSONObject) answer()).getIntValue("code"));

        HttpPoster.sendPost(server.url("/post"), "{\"a\":1}");
        assertEquals("{\"a\":1}", server.take("/post").body);
    }

    @Test
    public void httpRequestDeliversAnswersAndFailures() throws Exception {
        HttpCallbackListener listener = new HttpCallbackListener() {
            @Override
            public void onFinish(String response) {
                answers.add("finish " + response);
            }

            @Override
            public void onError(String error) {
                answers.add("error");
            }
        };
        // sendGet returns the body as well as calling onFinish. The query is appended unchanged,
        // as the raw query the server recorded shows.
        assertEquals("hello", HttpRequest.sendGet(server.url("/text"), "a=1", listener));
        assertEquals("finish hello", answer());
        assertEquals("a=1", server.take("/text").query);
        HttpRequest.sendGet("http://127.0.0.1:1/text", "a=1", listener);
        assertEquals("error", answer());

        HttpRequest.doPost(server.url("/text"), "b=2", listener);
        assertEquals("finish hello", answer());
        assertEquals("b=2", server.take("/text").body);
        HttpRequest.doPost("http://127.0.0.1:1/text", "b=2", listener);
        assertEquals("error", answer());
    }
}

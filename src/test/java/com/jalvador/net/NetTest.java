/*
 * Robolectric tests of BaseRequest, RequestTask and ValueParser against a JDK HttpServer on a
 * loopback port. The handler records the raw query and body of the latest request and answers 404
 * for /missing, 201 for /created and 200 otherwise, always with the same two-line body. Tests read
 * lastQuery and lastBody once execute has returned.
 */
package com.jalvador.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class NetTest {
	HttpServer server;
	String lastQuery;
	String lastBody;

	@Before
	public void start() throws Exception {
		// Port 0 lets the system pick a free port, which base reads back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			lastQuery = exchange.getRequestURI().getRawQuery();
			lastBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			int status = exchange.getRequestURI().getPath().equals("/missing") ? 404
					: exchange.getRequestURI().getPath().equals("/created") ? 201 : 200;
			// Two lines let the tests see that the result joins lines with no separator: line
			// oneline two.
			byte[] out = "line one\nline two".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, out.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@Test
	public void getSendsParamsAndTimestampInQuery() {
		BaseRequest request = new BaseRequest(base() + "/ws?x=1");
		request.addParam("id", 7);
		request.addEncodedParam("name", "a b&c");
		// The encoded value is form-encoded, so a b&c becomes a+b%26c, and the params follow the
		// URL's own query, joined with &.
		assertEquals(base() + "/ws?x=1&id=7&name=a+b%26c", request.getFullUrl());
		assertTrue(request.execute());
		// The sent query also gets a t parameter of digits after the params, which getFullUrl does
		// not show.
		assertTrue(lastQuery.matches("x=1&id=7&name=a\\+b%26c&t=\\d+"));
		assertEquals("line oneline two", request.getResult());
	}

	@Test
	public void postSendsParamsAsBodyWithoutTimestamp() {
		BaseRequest request = new BaseRequest(base() + "/ws", "") {
			{
				method = METHOD_POST;
			}
		};
		request.addParam("a", 1);
		assertTrue(request.execute());
		// A POST sends no query at all, not even t, and puts the params in the body.
		assertNull(lastQuery);
		assertEquals("a=1", lastBody);
	}

	static class Listener implements RequestListener {
		Object result;
		/**
		 * -1 means that callback has not been called.
		 */
		int okCode = -1, errorCode = -1;

		public Context getContext() {
			return RuntimeEnvironment.getApplication();
		}

		public void onResult(Object result, int requestCode) {
			this.result = result;
			okCode = requestCode;
		}

		public void onError(int requestCode) {
			errorCode = requestCode;
		}
	}

	/**
	 * Polls up to 500 times at 10 ms, idling the main looper each time so callbacks posted to it
	 * run. It does not fail on time-out; the asserts after it do.
	 */
	static void await(Listener l) throws InterruptedException {
		for (int i = 0; i < 500 && l.okCode < 0 && l.errorCode < 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void requestTaskSendsOnlySuccessStatusesToOnResult() throws Exception {
		Listener created = new Listener();
		// 201 counts as success and reaches onResult with request code 5; 404 reaches only
		// onError.
		new RequestTask(new BaseRequest(base() + "/created"), created, 5, true).start(null);
		await(created);
		assertEquals(5, created.okCode);
		assertEquals("line oneline two", created.result);

		Listener missing = new Listener();
		new RequestTask(new BaseRequest(base() + "/missing"), missing, 6, true).start(null);
		await(missing);
		assertEquals(6, missing.errorCode);
		assertEquals(-1, missing.okCode);
	}

	@Test
	public void valueParserRules() {
		// null, and text with a leading non-digit, give 0; spaces around a number are ignored.
		assertEquals(0, ValueParser.parseInt(null));
		assertEquals(0, ValueParser.parseInt("x1"));
		assertEquals(12, ValueParser.parseInt(" 12 "));
		assertEquals("b", ValueParser.concatOrDefault(null, "b"));
		assertEquals("ab", ValueParser.concatOrDefault("a", "b"));
		// A 404 makes execute return false.
		assertFalse(new BaseRequest(base() + "/missing").execute());
	}
}

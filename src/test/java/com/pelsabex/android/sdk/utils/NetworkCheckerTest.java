/*
 * Drives NetworkChecker's two probes against scripted HTTP answers and checks the code and text
 * pair each returns: 302 with a location or page, 200 with empty text, or -1.
 */
package com.pelsabex.android.sdk.utils;

import static org.junit.Assert.assertArrayEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * NetworkChecker against a local server, reached through probeHosts (checkNetwork) and the JVM
 * proxy setting (checkPing). The n-th request gets the n-th answer {status, header, value, body},
 * later ones the last.
 */
public class NetworkCheckerTest {

	private static final String PORTAL = "http://portal.example/login";
	private static final String[] REDIRECT = { "302", "Location", PORTAL, "" };
	private static final String[] FAVICON = { "200", "Content-Type", "image/x-icon", "icon" };
	private static final String[] PAGE = { "200", "Content-Type", "text/html", "<html>portal</html>" };
	private static final String[] MISSING = { "404", "Content-Type", "text/html", "no" };

	/**
	 * Kept so the real hosts are restored after each test.
	 */
	private final String[] hosts = NetworkChecker.probeHosts;
	private final AtomicInteger hits = new AtomicInteger();
	/**
	 * Written by the test thread and read on the server's handler thread.
	 */
	private volatile List<String[]> answers;
	private HttpServer server;

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String[] a = answers.get(Math.min(hits.getAndIncrement(), answers.size() - 1));
			byte[] body = a[3].getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set(a[1], a[2]);
			// A length of -1 makes HttpExchange send no body, as the redirect has none.
			ex.sendResponseHeaders(Integer.parseInt(a[0]), body.length == 0 ? -1 : body.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		});
		server.start();
		String port = Integer.toString(server.getAddress().getPort());
		NetworkChecker.probeHosts = new String[] { "127.0.0.1:" + port };
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
	}

	@After
	public void stopServer() {
		// Later tests in the same JVM would otherwise still go through this server.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		NetworkChecker.probeHosts = hosts;
		server.stop(0);
	}

	private String[] network(String[]... given) {
		// Restarting the count makes each check begin at the first answer.
		hits.set(0);
		answers = Arrays.asList(given);
		return NetworkChecker.checkNetwork();
	}

	private String[] ping(String[]... given) throws Exception {
		hits.set(0);
		answers = Arrays.asList(given);
		return NetworkChecker.checkPing();
	}

	@Test
	public void s13PortalRedirectAndPing() throws Exception {
		assertArrayEquals(new String[] { "302", PORTAL }, network(REDIRECT));
		// A plain 200 ping gives empty text, not its body.
		assertArrayEquals(new String[] { "200", "" }, ping(new String[] { "200", "Content-Type", "text/plain", "dummy\n" }));
	}

	@Test
	public void probesChoose302Then200ElseMinusOne() {
		assertArrayEquals(new String[] { "200", "" }, network(FAVICON));
		// The later 404 does not undo the earlier 200.
		assertArrayEquals(new String[] { "200", "" }, network(FAVICON, MISSING));
		// A 302 from a later request outranks an earlier 200 and yields its Location.
		assertArrayEquals(new String[] { "302", PORTAL }, network(FAVICON, REDIRECT));
		// A 200 carrying PAGE instead of the icon is reported as 302 with the page itself as the
		// text.
		assertArrayEquals(new String[] { "302", "<html>portal</html>" }, network(PAGE));
		// With neither a 302 nor a 200 the result is -1 and empty text.
		assertArrayEquals(new String[] { "-1", "" }, network(MISSING));
	}

	@Test
	public void pingReadsPageRedirectAndFailure() throws Exception {
		// checkPing reads a page and a redirect as the probes do.
		assertArrayEquals(new String[] { "302", "<html>portal</html>" }, ping(PAGE));
		assertArrayEquals(new String[] { "302", PORTAL }, ping(REDIRECT));
		assertArrayEquals(new String[] { "-1", "" }, ping(MISSING));
	}
}

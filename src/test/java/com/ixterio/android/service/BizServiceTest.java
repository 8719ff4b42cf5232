/*
 * Checks the numeric results BizService gives the handler for an asset query, an install and a
 * feedback post, each on a fresh BizService. answer and proxyTo set what the requests meet, and
 * next returns the handler's result.
 */
package com.ixterio.android.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.ixterio.android.AppHarness;
import com.ixterio.android.constants.PrefsConstants;

import java.net.ServerSocket;
import java.net.URLDecoder;

import org.json.JSONObject;
import org.junit.Test;

/** BizService's verdicts, feedback, and the install replies. */
public class BizServiceTest extends AppHarness {

	/**
	 * Runs one asset query on a new BizService and returns the code the handler gets from it.
	 */
	private int query() throws InterruptedException {
		new BizService(app).queryAsset(handler);
		return next();
	}

	@Test
	public void verdictsOfPostProtocol() throws Exception {
		// An HTML page and a JSON reply without a code both give 501.
		answer("<html>busy</html>");
		assertEquals(501, query());
		answer("{\"message\":\"ok\"}");
		assertEquals(501, query());
		// Server codes 1 to 6 map one to one onto 502 to 507; code 4, for example, gives 505.
		for (int code = 1; code <= 6; code++) {
			answer(reply(code));
			assertEquals(501 + code, query());
		}
		// With background data off, the query gives 500 whatever the last answer was.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setBackgroundDataSetting(false);
		assertEquals(500, query());
	}

	@Test
	public void installRefusedOrUnreachable() throws Exception {
		answer(reply(7));
		new BizService(app).install(handler);
		assertEquals(10, next());
		// A refused install, with code 10, stores no client id and leaves the pref empty.
		assertEquals("", prefs.getString(PrefsConstants.PREF_CLIENT_ID));
		// Binding port 0 takes a free port, and closing it leaves a port that refuses connections,
		// so the install fails with 6.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		proxyTo(closed.getLocalPort());
		new BizService(app).install(handler);
		assertEquals(6, next());
	}

	@Test
	public void feedbackReachesServer() throws Exception {
		// Install runs first and gives 5 before any feedback is posted.
		new BizService(app).install(handler);
		assertEquals(5, next());
		// Content with non-ASCII text and an ampersand checks that the fields reach the server
		// URL-encoded and decode back unchanged.
		new BizService(app).feedback("很好 & fast", "qq:123", handler);
		assertEquals(30, next());
		JSONObject sent = server.feedbacks.get(0);
		assertEquals("很好 & fast", URLDecoder.decode(sent.getString("content"), "UTF-8"));
		assertEquals("qq:123", URLDecoder.decode(sent.getString("contactInfo"), "UTF-8"));
		// A server code of 7 gives 31, and an unreachable server gives 32.
		answer(reply(7));
		new BizService(app).feedback("x", "y", handler);
		assertEquals(31, next());
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		proxyTo(closed.getLocalPort());
		new BizService(app).feedback("x", "y", handler);
		assertEquals(32, next());
	}
}

/*
 * Checks the login web view's page load and its error callback through Robolectric's WebView
 * shadow.
 */
package com.pelsabex.android.sdk.webview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** preLogin loads the portal page; a load error reaches the listener as -1. */
@RunWith(RobolectricTestRunner.class)
public class LoginWebViewTest {

	@Test
	public void s18PreLoginLoadsAndReportsErrors() {
		final List<Integer> errors = new ArrayList<Integer>();
		// The listener appends each reported code.
		LoginWebView view = LoginWebView.getInstance(RuntimeEnvironment.getApplication(), errors::add);
		view.preLogin("http://wlan.portal.example/login");
		// Idles the main looper so any posted load has run.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://wlan.portal.example/login", shadowOf(view).getLastLoadedUrl());
		// Calls the client's error callback directly with the host-lookup code -2.
		shadowOf(view).getWebViewClient().onReceivedError(view, -2, "host lookup", "http://wlan.portal.example/login");
		// The view reports -1 in place of the WebView's own code.
		assertEquals(List.of(-1), errors);
	}
}

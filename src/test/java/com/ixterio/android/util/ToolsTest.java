/*
 * Covers three utilities. The default uncaught-exception handler writes a crash report under the
 * app's files directory and exits with status 10. StringParser extracts the portal logout URL from
 * an HTML page. Log's static isLog and isFile switches choose between logcat and file output.
 */
package com.ixterio.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Environment;

import com.ixterio.android.AppHarness;
import com.ixterio.android.http.StringParser;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The crash report, the portal logout URL, logging. */
public class ToolsTest extends AppHarness {

	@Test
	public void crashIsWrittenUnderFilesLogs() throws Exception {
		// The security manager allows every permission but turns System.exit into a
		// SecurityException carrying the status, so the handler's exit lands in the catch instead
		// of stopping the test JVM; the finally block removes it again.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
			// Reaching this line means the handler returned without calling exit.
			fail();
		} catch (SecurityException e) {
			assertEquals("exit 10", e.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		File[] crashes = new File(app.getFilesDir(), "pelsabex/logs").listFiles();
		assertEquals(1, crashes.length);
		// The report's file name must end in 14 digits and .err.
		assertTrue(crashes[0].getName().matches("donkeiwifi_crash_\\d{14}\\.err"));
		String report = new String(Files.readAllBytes(crashes[0].toPath()), "UTF-8");
		assertTrue(report.contains("Message: \nboom") && report.contains("java.lang.IllegalStateException: boom"));
	}

	@Test
	public void portalLogoutUrl() {
		// Two scripts hold URLs, and only the one in the script naming the keyword is used.
		String html = "<html><script>var a = \"http://portal.example/login.do?ATTRIBUTE_UUID=1\";</script><script>\n"
				+ "function out() { location = \"http://portal.example/logout.do?remove=0&username=138&ip=x"
				+ "&ATTRIBUTE_UUID=AB12&onlineTime=300\"; }</script></html>";
		// From that URL, remove=0 becomes remove=1, username and onlineTime are dropped, and ip
		// and ATTRIBUTE_UUID keep their values; a keyword found in no script gives an empty
		// string.
		assertEquals("http://portal.example/logout.do?remove=1&ip=x&ATTRIBUTE_UUID=AB12", StringParser.getCMCCLogoutUrl(html, "logout"));
		assertEquals("", StringParser.getCMCCLogoutUrl(html, "offline"));
	}

	@Test
	public void logToLogcatWhenIsLogAndToFileWhenIsFile() throws Exception {
		// Storage is reported as mounted before file output is tried.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File file = new File(app.getFilesDir(), "yiwifi.log");
		// Log's switches and path are statics, so the finally block resets them for later tests.
		Log.logFilePath = file.getPath();
		try {
			// With both switches off, quiet goes nowhere; hello goes to logcat only; bad, logged
			// with both switches on, reaches both logcat and the file.
			Log.d("quiet");
			Log.isLog = true;
			Log.d("hello");
			Log.isFile = true;
			Log.e("bad");
		} finally {
			Log.isLog = false;
			Log.isFile = false;
			Log.logFilePath = "";
		}
		List<String> logcat = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("yiwifi")) {
			logcat.add(item.msg);
		}
		assertEquals(List.of("hello", "bad"), logcat);
		List<String> lines = Files.readAllLines(file.toPath());
		assertEquals(1, lines.size());
		// Each file line starts with the level and a timestamp to the second.
		assertTrue(lines.get(0).matches("ERROR \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d bad"));
	}
}

/*
 * Checks whether plain HTTP requests reach their targets by fetching resources with redirects
 * turned off and sorting the replies. checkNetwork runs three ProbeCallable tasks at once, each
 * calling back into checkByHttpUrlConnection or checkByHttpClient, and merges their answers;
 * checkPing is a single standalone request. Each method answers with a two-element array: "200"
 * and an empty string for the expected content, "302" with a Location or a substitute page body,
 * or "-1" and an empty string otherwise.
 */
package com.pelsabex.android.sdk.utils;

import lib.core.util.CommonUtils;

import com.pelsabex.android.sdk.net.HtmlReader;
import com.pelsabex.android.sdk.network.constants.UserAgents;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

// multiple requests are made for one probe
public final class NetworkChecker {

   /**
    * Shared by both clients, in milliseconds, as is the read timeout below.
    */
   private static int connectTimeoutMs = 10000;

   private static int readTimeoutMs = 10000;

   /**
    * Read by ProbeCallable, which picks one host per probe slot and requests faviconPath from it.
    */
   public static String[] probeHosts = {
         "www.baidu.com", "www.weibo.com", "www.taobao.com", "www.qq.com", "www.tudou.com", "www.sina.com.cn",
         "www.hao123.com", "www.sohu.com", "www.163.com"
   };
   /**
    * checkPing uses only the first entry.
    */
   private static String[] pingHosts = {
         "ping.probe-service.example"
   };

   public static String faviconPath = "/favicon.ico";

   /**
    * Results are taken in the order the probes finish. For example, if the first finished probe
    * returns "200" and the second "302", the second is returned at once; "200", "-1" and one
    * exception give {"200", ""}; three "-1" results or three exceptions give {"-1", ""}.
    */
   public static String[] checkNetwork() {
      final ExecutorService threadPool = Executors.newFixedThreadPool(3);
      final CompletionService<String[]> completionService = new ExecutorCompletionService<String[]>(
            threadPool);
      // Kept so the finally block can cancel probes still running after an early return.
      final List<Future<String[]>> futures = new ArrayList<Future<String[]>>(3);
      String[] result;
      for (int i = 0; i < 3; i++) {
         futures.add(completionService.submit(new ProbeCallable(i)));
      }
      try {
         final Set<String> statuses = new HashSet<>();
         for (int i = 0; i < 3; i++) {
            try {
               // take blocks until the next probe completes; get rethrows a probe's failure as an
               // ExecutionException, and the catch below logs it so the remaining probes are still
               // awaited.
               result = completionService.take().get();
               // A redirect or substitute page from any probe wins at once, without waiting for
               // the rest.
               if ("302".equals(result[0])) {
                  return result;
               }
               statuses.add(result[0]);
            } catch (Exception e) {
               Logger.warn(e.getMessage());
            }
         }
         if (statuses.contains("200")) {
            return new String[] {
                  "200", ""
            };
         }

      } finally {
         // Runs on every exit, including the early return, interrupting unfinished probes and
         // stopping the pool threads.
         for (final Future<String[]> future : futures) {
            future.cancel(true);
         }
         threadPool.shutdownNow();
      }

      return new String[] {
            "-1", ""
      };
   }

   /**
    * Requests pingHosts[0] once. A 200 whose trimmed body is exactly "dummy" gives "200", any
    * other 200 body gives "302" with that body, and a 302 gives its Location; other codes and
    * IOExceptions inside the try give "-1". A malformed URL or a failure in openConnection happens
    * before the try and is thrown to the caller.
    */
   public static String[] checkPing() throws IOException {
      HttpURLConnection conn = null;
      final String spec = "http://" + pingHosts[0] + "/?rnd=" + Math.random();
      Logger.info("check by HttpURLConnection=" + spec);

      final URL url = new URL(spec);
      conn = (HttpURLConnection) url.openConnection();
      try {
         // With redirects off, a 302 reaches the code below instead of being followed.
         conn.setInstanceFollowRedirects(false);
         conn.setReadTimeout(readTimeoutMs);
         conn.setConnectTimeout(connectTimeoutMs);
         conn.setUseCaches(false);
         conn.setRequestMethod("GET");

         final ByteArrayOutputStream output = new ByteArrayOutputStream();
         // The stream is opened before the code is read; for a status of 400 or above
         // getInputStream throws, so those replies end in the catch and yield "-1".
         final InputStream is = conn.getInputStream();
         final int code = conn.getResponseCode();
         if (code == HttpURLConnection.HTTP_OK) {
            final byte[] buff = new byte[1024];
            int read;
            while ((read = is.read(buff)) > 0) {
               output.write(buff, 0, read);
            }
            final String html = output.toString();
            Logger.debug("Html Content is: " + html);
            if ("dummy".equals(html.trim())) {
               return new String[] {
                     "200", ""
               };
            } else {
               return new String[] {
                     "302", html
               };
            }
         } else if (code == HttpURLConnection.HTTP_MOVED_TEMP) {
            return new String[] {
                  "302", conn.getHeaderField("Location")
            };
         } else {
            output.close();
            is.close();
         }
      } catch (final IOException e) {
         e.printStackTrace();
      } finally {
         if (conn != null) {
            conn.disconnect();
         }
      }
      return new String[] {
            "-1", ""
      };
   }

   /**
    * Sorts replies the same way as checkByHttpUrlConnection, using a new Apache client on each
    * call that is shut down in finally. An exception from the request, including a 302 with no
    * Location header (an empty header array), is caught and gives "-1".
    */
   @SuppressWarnings("deprecation")
   static String[] checkByHttpClient(final String url, final Map<String, String> headers) {
      Logger.info("check by HttpClient=" + url);
      // request settings
      final BasicHttpParams httpParams = new BasicHttpParams();
      HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
      HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);
      HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeoutMs);
      HttpConnectionParams.setSoTimeout(httpParams, readTimeoutMs);
      HttpClientParams.setRedirecting(httpParams, false);

      final DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
      final HttpGet get = new HttpGet(url);

      if (headers != null) {
         for (final String key : headers.keySet()) {
            get.addHeader(key, headers.get(key));
         }
      }
      try {
         final HttpResponse response = httpClient.execute(get);

         final int code = response.getStatusLine().getStatusCode();
         if (code == HttpURLConnection.HTTP_OK) {
            final HttpEntity entity = response.getEntity();
            final String contentType = entity.getContentType() == null ? null : entity.getContentType().getValue();
            Logger.debug("hc contentType=" + contentType);
            // A missing, empty or non-image type, for example text/html, is reported as "302"
            // carrying the body; only an image type counts as "200".
            if (CommonUtils.isEmpty(contentType) || !contentType.contains("image")) {
               return new String[] {
                     "302", EntityUtils.toString(entity)
               };
            } else {
               return new String[] {
                     "200", ""
               };
            }

         } else if (code == HttpURLConnection.HTTP_MOVED_TEMP) {
            return new String[] {
                  "302", response.getHeaders("Location")[0].getValue()
            };
         }
      } catch (final Exception e) {
         e.printStackTrace();
         Logger.warn(e.getMessage());
      } finally {
         httpClient.getConnectionManager().shutdown();
      }

      return new String[] {
            "-1", ""
      };
   }

   /**
    * Opens the connection outside the try, so a malformed URL or an open failure is thrown;
    * ProbeCallable passes it on and checkNetwork logs it. Codes other than 200 and 302, and
    * IOExceptions after opening, give "-1".
    */
   static String[] checkByHttpUrlConnection(final String spec, final Map<String, String> headers) throws IOException {
      Logger.info("check by HttpURLConnection=" + spec);
      final URL url = new URL(spec);
      HttpURLConnection conn;
      conn = (HttpURLConnection) url.openConnection();
      try {
         // Caller headers replace the default agent entirely: with a non-null map, User-Agent is
         // set only if the map holds one.
         if (headers != null) {
            for (final String key : headers.keySet()) {
               conn.setRequestProperty(key, headers.get(key));
            }
         } else {
            conn.setRequestProperty("User-Agent", UserAgents.AGENT_DEFAULT);
         }

         conn.setInstanceFollowRedirects(false);
         conn.setReadTimeout(readTimeoutMs);
         conn.setConnectTimeout(connectTimeoutMs);
         conn.setUseCaches(false);
         conn.setRequestMethod("GET");
         // getResponseCode performs the request and returns error codes without throwing, unlike
         // getInputStream.
         final int code = conn.getResponseCode();
         if (code == HttpURLConnection.HTTP_OK) {
            final String contentType = conn.getContentType();
            Logger.debug("hu contentType=" + contentType);
            if (CommonUtils.isEmpty(contentType) || !contentType.contains("image")) {
               return new String[] {
                     "302", HtmlReader.read(conn).get("html")
               };
            } else {
               return new String[] {
                     "200", ""
               };
            }

         } else if (code == HttpURLConnection.HTTP_MOVED_TEMP) {
            // A 302 without a Location header yields {"302", null}.
            return new String[] {
                  "302", conn.getHeaderField("Location")
            };
         }

      } catch (final IOException e) {
         e.printStackTrace();
      } finally {
         if (conn != null) {
            conn.disconnect();
         }
      }
      return new String[] {
            "-1", ""
      };
   }

}

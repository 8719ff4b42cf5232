/*
 * Callable for one of the three probe slots that NetworkChecker.checkNetwork submits, chosen by
 * baseNum: slots 0 and 2 fetch with checkByHttpUrlConnection and slot 1 with checkByHttpClient.
 * Each builds a URL from a probe host, faviconPath and a random query value, and returns that
 * fetcher's two-element status array.
 */
package com.pelsabex.android.sdk.utils;

import com.pelsabex.android.sdk.network.constants.UserAgents;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;

final class ProbeCallable implements Callable<String[]> {
   private final int baseNum;

   ProbeCallable(final int baseNum) {
      this.baseNum = baseNum;
   }

   @Override
   public String[] call() throws IOException {
      String url;
      String[] status = null;
      final Map<String, String> headers = new HashMap<String, String>();
      // Because this map is non-null, checkByHttpUrlConnection also skips adding its default
      // agent.
      headers.put("User-Agent", UserAgents.AGENT_PROBE);

      if (baseNum == 0) {
         // A Random with a fixed seed returns the same first nextInt on every call, so each slot
         // always picks the same host from probeHosts.
         url = "http://" + NetworkChecker.probeHosts[new Random(10).nextInt(NetworkChecker.probeHosts.length)]
               + NetworkChecker.faviconPath + "?rnd=" + Math.random();

         Logger.info("checkNetWorkMulti: URL=" + url);
         status = NetworkChecker.checkByHttpUrlConnection(url, headers);
      } else if (baseNum == 1) {
         url = "http://" + NetworkChecker.probeHosts[new Random(20).nextInt(NetworkChecker.probeHosts.length)]
               + NetworkChecker.faviconPath + "?rnd=" + Math.random();
         Logger.info("checkNetWorkMulti: URL=" + url);
         status = NetworkChecker.checkByHttpClient(url, headers);
      } else if (baseNum == 2) {
         url = "http://" + NetworkChecker.probeHosts[new Random(30).nextInt(NetworkChecker.probeHosts.length)]
               + NetworkChecker.faviconPath + "?rnd=" + Math.random();
         Logger.info("checkNetWorkMulti: URL=" + url);
         status = NetworkChecker.checkByHttpUrlConnection(url, headers);
      }
      Logger.info("checkNetWorkMulti[" + baseNum + "]: result=" + status[0] + "," + status[1]);
      return status;
   }

}

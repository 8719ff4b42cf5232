package com.pelsabex.android.sdk.network.constants;

/**
 * User-Agent headers of the network probes.
 */
public final class UserAgents {

   // used by checkByHttpUrlConnection when the caller passes no headers
   public static final String AGENT_DEFAULT = "Mozilla/5.0 (Linux; U; Android 4.4; zh-cn) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30";

   // sent by every ProbeCallable probe
   public static final String AGENT_PROBE = "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/35.0.1916.153 Safari/537.36";

}

package com.pelsabex.android.sdk.listener;

/**
 * Told by LoginWebView when the portal page fails to load.
 */
public interface LoginListener {

   /**
    * LoginWebViewClient reports every load error as -1.
    */
   void onError(int errorCode);

}

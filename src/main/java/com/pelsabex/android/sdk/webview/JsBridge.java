package com.pelsabex.android.sdk.webview;

// object exposed to page scripts as "local_obj"
final class JsBridge {

   /**
    * The view passed in is not stored.
    */
   public JsBridge(final LoginWebView loginWebView) {
   }
}

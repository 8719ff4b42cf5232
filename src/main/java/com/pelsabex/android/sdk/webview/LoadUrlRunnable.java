/*
 * Posted task that stops any load in progress in the owner's WebView and then loads the stored
 * URL.
 */
package com.pelsabex.android.sdk.webview;

final class LoadUrlRunnable implements Runnable {

   private LoginWebView owner;
   private final String url;

   LoadUrlRunnable(LoginWebView owner, final String url) {
      this.owner = owner;
      this.url = url;
   }

   @Override
   public final void run() {
      owner.webView.stopLoading();
      owner.webView.loadUrl(url);
   }

}

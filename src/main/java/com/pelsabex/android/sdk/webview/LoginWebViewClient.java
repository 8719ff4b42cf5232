/*
 * WebView callbacks for LoginWebView: after each page finishes it persists cookies and runs a
 * script that passes the page markup to window.local_obj.showHtml, and it reports every load error
 * to the owner's listener.
 */
package com.pelsabex.android.sdk.webview;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelsabex.android.sdk.utils.Logger;

final class LoginWebViewClient extends WebViewClient {

   private LoginWebView owner;

   LoginWebViewClient(LoginWebView owner) {
      this.owner = owner;
   }

   @Override
   public boolean shouldOverrideUrlLoading(final WebView arg0, final String arg1) {
      // let the WebView load every URL itself
      return false;
   }

   @Override
   @SuppressLint("NewApi")
   public void onPageFinished(final WebView view, final String url) {
      super.onPageFinished(view, url);
      Logger.info("onPageFinished " + url);

      String cookie = CookieManager.getInstance().getCookie(url);
      Logger.info("All the cookies in a string:" + cookie);
      // CookieManager.flush exists from API 21; older releases persist cookies through
      // CookieSyncManager, which the LoginWebView constructor creates.
      if (Build.VERSION.SDK_INT >= 21) {
         owner.cookieManager.flush();
      } else {
         CookieSyncManager.getInstance().sync();
      }

      // Runs after the cookie write and wraps the document's innerHTML back in html tags, since
      // innerHTML leaves out the root element itself.
      owner.webView.loadUrl("javascript:window.local_obj.showHtml('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");

   }

   @Override
   public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
      Logger.info("onPageStarted: " + url);
   }

   @Override
   public void onReceivedError(final WebView view, final int errorCode, final String description,
         final String failingUrl) {
      // errorCode and description are dropped; the listener always receives -1.
      if (owner.listener != null) {
         owner.listener.onError(-1);
      }

   }

   @Override
   public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
      // The default handling cancels the load on any certificate error.
      super.onReceivedSslError(view, handler, error);
   }

}

/*
 * A single shared WebView that loads login pages with JavaScript on, with session cookies cleared
 * when it is built. preLogin queues a LoadUrlRunnable on a Handler made when the instance is
 * built. LoginWebViewClient persists cookies after each page and reports errors to the listener,
 * and JsAlertConfirmClient answers script dialogs.
 */
package com.pelsabex.android.sdk.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pelsabex.android.sdk.listener.LoginListener;
import com.pelsabex.android.sdk.utils.Logger;

public final class LoginWebView extends WebView {

   /**
    * Bound to the looper of the thread that constructs the view, so loads posted by preLogin run
    * there; that thread must have a Looper.
    */
   private Handler handler = new Handler();
   private JsBridge jsBridge;
   LoginListener listener;
   CookieManager cookieManager;
   WebView webView;
   private static LoginWebView instance;

   /**
    * Only the first call's context and listener are used; later calls return the same view and
    * ignore both arguments.
    */
   public static LoginWebView getInstance(final Context context, final LoginListener listener) {
      if (instance == null) {
         instance = new LoginWebView(context, listener);
      }
      return instance;
   }

   @SuppressWarnings("deprecation")
   @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
   private LoginWebView(final Context context, final LoginListener listener) {
      super(context);
      this.listener = listener;
      webView = this;

      CookieSyncManager.createInstance(context);
      cookieManager = CookieManager.getInstance();
      cookieManager.removeSessionCookie();
      cookieManager.setAcceptCookie(true);

      final WebSettings settings = webView.getSettings();
      settings.setJavaScriptEnabled(true);
      settings.setSavePassword(false);
      settings.setSaveFormData(false);
      settings.setDomStorageEnabled(true);
      settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
      settings.setBlockNetworkImage(true);

      Logger.info(settings.getUserAgentString());

      webView.setWebChromeClient(new JsAlertConfirmClient(this));
      webView.setWebViewClient(new LoginWebViewClient(this));
      jsBridge = new JsBridge(this);
      webView.addJavascriptInterface(jsBridge, "local_obj");

   }

   public final void preLogin(final String url) {
      Logger.info("doPreLogin: " + url);
      handler.post(new LoadUrlRunnable(this, url));
   }

}

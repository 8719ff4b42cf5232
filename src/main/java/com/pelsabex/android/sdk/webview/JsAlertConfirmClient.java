/*
 * Chrome client that accepts every JavaScript alert, confirm and before-unload prompt without
 * showing a dialog, so scripts in the login view never wait on a user.
 */
package com.pelsabex.android.sdk.webview;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class JsAlertConfirmClient extends WebChromeClient {
   JsAlertConfirmClient(LoginWebView loginWebView) {
   }

   @Override
   public boolean onJsAlert(final WebView view, final String url, final String message, final JsResult result) {
      result.confirm();
      return true; // don't show a dialog
   }

   @Override
   public boolean onJsBeforeUnload(final WebView view, final String url, final String message, final JsResult result) {
      result.confirm();
      return true;
   }

   @Override
   public boolean onJsConfirm(final WebView view, final String url, final String message, final JsResult result) {
      // For a confirm, accepting makes the page's confirm() call return true.
      result.confirm();
      return true;
   }

}

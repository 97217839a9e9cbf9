/*
 * A WebView client that keeps the page hidden behind a cancellable "Please wait..." dialog while
 * each page loads, then shows it when loading finishes. Each page start also shows the back label
 * unless the URL is the configured base URL. Each finished URL is stored in the activity's intent
 * under "url". getLoading creates the dialog lazily and builds a new one whenever the current one
 * is not visible, and its cancel listener opens the dialog again while the page's progress is
 * below 100.
 */
package com.dorledex.bookmarklet.utils;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dorledex.bookmarklet.activitise.WebViewActivity;
import com.dorledex.bookmarklet.app.Configurations;

public class WebViewLoader extends WebViewClient {
    WebViewActivity activity;
    TextView back;
    DialogInterface.OnClickListener onClickListener;
    Loading loading;
    public WebViewLoader(WebViewActivity activity, TextView back,DialogInterface.OnClickListener onClickListener) {
        this.activity = activity;
        this.back = back;
        this.onClickListener = onClickListener;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // The comparison ignores case, and only an exact match with the base URL hides the back
        // label.
        back.setVisibility(url.equalsIgnoreCase(Configurations.getBaseUrl()) ? View.GONE : View.VISIBLE);
        view.setVisibility(View.INVISIBLE);
        getLoading().show();
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Delegates to the default, so the WebView loads every request itself.
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The null check covers a page that finishes without a dialog ever having been created.
        if(loading!=null){
            loading.cancel();
        }
        activity.getIntent().putExtra("url",url);
        view.setVisibility(View.VISIBLE);
    }

    public Loading getLoading(){
        // Reuses the dialog only while it is visible; otherwise it builds a new one, so repeated
        // page starts do not stack dialogs.
        if(loading==null || !loading.isVisible()) {
            loading = Loading.make(activity)
                                    .setMessage("Please wait...")
                                    .setNegativeButton("Cancel",onClickListener)
                                    .setCancelListener(dialog -> {
                                        // Dismissing the dialog before the page reaches 100
                                        // percent brings it back, so loading can be stopped only
                                        // through the Cancel button's listener.
                                        if (activity.webView.getProgress() < 100) {
                                            getLoading().show();
                                        }
                                    })
                                    .setCancelable(true);
        }
        return loading;
    }
}

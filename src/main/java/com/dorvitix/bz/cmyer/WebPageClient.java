package com.dorvitix.bz.cmyer;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps link navigation inside the WebView and closes the loading dialogs once a page finishes.
 */
class WebPageClient extends WebViewClient
{
    final WebViewActivity activity;

    WebPageClient(WebViewActivity activity)
    {
        this.activity = activity;
    }

    public void onPageFinished(WebView view, String url)
    {
        super.onPageFinished(view, url);
        // progressDialog has no null check, so it must exist before any page finishes.
        // noNetworkDialog may be null.
        activity.progressDialog.dismiss();
        activity.pageLoaded = true;
        if (activity.noNetworkDialog != null)
        {
            activity.noNetworkDialog.dismiss();
        }
    }

    /**
     * Returning true after loading the URL here keeps every link inside this WebView.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        view.loadUrl(url);
        return true;
    }
}

/*
 * Runs an OAuth authorization-code sign-in inside a WebView and passes the resulting code to the
 * server. onViewCreated builds the authorize URL with a random state and an out-of-band redirect.
 * It then posts work to a Handler that clears the view's form data, history and cache and calls
 * setupWebView. When the page navigates to the out-of-band redirect, shouldOverrideUrlLoading
 * extracts the code, and exchangeCode sends it with request code 1. onResult then tells
 * MainActivity the code is saved, keeps the soft keyboard hidden and goes back. Throughout, the
 * loading flag and the showLoading/onSignInDone pair switch between the spinner and the page.
 */
package com.jalvador.hawes.fragments2;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;
import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesResponseHandler;

import java.util.UUID;

public class LegrandWebviewFragment extends SignInFragment2 implements RequestListener {

    ProgressBar loadingIndicator;
    public WebView webView;
    /**
     * True from showLoading or exchangeCode until onSignInDone or onError clears it. It is public,
     * so code outside this class can read it.
     */
    public boolean loading;
    /**
     * The authorize URL for this view. Its scheme and host also decide which WebView permission
     * requests are granted.
     */
    String authUrl;
    int progressDelay = 0;
    /**
     * The last code taken from the redirect. It is empty until one arrives.
     */
    String authCode = "";
    @Override
    public int getLayoutId() {
        return R.layout.fragment_legrandwebview;
    }




    @Override
    public Context getContext() {
        return getActivity();
    }


    /**
     * Clears the spinner before showing the error, so the page can be used again for another
     * attempt.
     */
    @Override
    public void onError(int code) {

        onSignInDone();
        loading = false;
        if (getActivity() != null)
            ((MainActivity) getActivity()).showMessage(R.string.connectionerror);

    }

    /**
     * Returns null for a null or empty code. exchangeCode reports that as missing data instead of
     * sending a request.
     */
    public BaseRequest createAuthRequest(String result)
    {
        if (result !=null && result.length() > 0) {
            return ApiRequests.saveLegrandSmartherCodeRequest(result);
        }
        return null;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View v) {
        loadingIndicator = (ProgressBar) v.findViewById(R.id.loadingPin);

        webView = (WebView) v.findViewById(R.id.webView);

         // A new random state value is built each time the view is created.
         authUrl = "https://partners-login.eliotbylegrand.com/authorize?client_id=YOUR_CLIENT_ID&response_type=code&state="+ UUID.randomUUID().toString() +"&redirect_uri=urn:ietf:wg:oauth:2.0:oob";

        progressDelay = 1200;

        Handler h = new Handler();
        // Posted instead of run inline, so the WebView is cleared and configured after
        // onViewCreated has returned.
        h.post(new Runnable() {
            @SuppressLint("SetJavaScriptEnabled")
            @Override
            public void run() {
                if (webView != null)
                {
                    webView.clearFormData();
                    webView.clearHistory();
                    webView.clearCache(true);
                }


                setupWebView();
            }
        });
    }

    @Override
    public void prepareMenu(Menu menu) {

        menu
                .findItem(R.id.action_settings)
                        .setVisible(false).setEnabled(false);
        menu
                .findItem(R.id.action_add)
                        .setVisible(false).setEnabled(false);
    }



    @Override
    public void onResult(Object result, int requestCode) {


        // Only request code 1 is handled. A null result, or any other code, falls through to
        // onSignInDone.
        if (result != null && requestCode == 1)
        {
            HawesResponseHandler response = (HawesResponseHandler) result;
            // On a server error, the message is shown and control falls through to onSignInDone,
            // so the page reappears for another try.
            if (response.hasError())
            {
                if (getActivity() ==  null ) return;
                ((MainActivity)getActivity()).showErrorMessage(response.getErrorMessage());

            }
            else
            {

                switch (requestCode)
                {
                    case 1:
                        // The spinner is cleared before the activity check, so it is reset even
                        // when the fragment has been detached.
                        onSignInDone();
                        if (getActivity() ==  null )
                            return;
                        ((MainActivity) getActivity()).onLegrandCodeSaved();
                        ((MainActivity) getActivity()).getWindow().setSoftInputMode(
                                android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                                        | android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                        );
                        ((MainActivity) getActivity()).BackBut_Clicked(null);

                        ((MainActivity) getActivity()).showMessage(R.string.saved);
                        // Returns here so the trailing onSignInDone is not called a second time.
                        return;



                }

            }
        }

        onSignInDone();
    }

    @Override
    public int getPaneId() {
        return R.string.emptystring;
    }




    /**
     * Shows the spinner and marks loading before starting the request. The reply comes back to
     * onResult under request code 1.
     */
    public void exchangeCode(String code) {

        BaseRequest r = createAuthRequest(code);
        if (r == null) {
            if (getActivity() !=  null)
                ((MainActivity) getActivity()).showMessage(R.string.missingdataerror);
            return;
        }
        showLoading();
        RequestTask pt = new RequestTask(r, this, 1, true);
        loading = true;
        pt.start("");

    }

    @Override
    public int getContentPaneId() {
        return R.id.cdcontentPane;
    }

    public void setupWebView()
    {

        WebSettings webSettings = webView.getSettings();



        //enable Javascript on webview
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // Pages are always fetched from the network. Together with the earlier clearCache, this
        // loads a fresh login page.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Before KitKat the page is fitted with a single-column layout. From KitKat on, overview
        // mode and a wide viewport are used instead. Each setting is applied only when it is not
        // already on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            if (!webSettings.getLayoutAlgorithm().equals(WebSettings.LayoutAlgorithm.SINGLE_COLUMN)) {
                webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            }
        } else {
            if (!webSettings.getLoadWithOverviewMode()) {
                webSettings.setLoadWithOverviewMode(true);
            }
            if (!webSettings.getUseWideViewPort()) {
                webSettings.setUseWideViewPort(true);
            }
        }

        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {

            }
        });
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);




        // This client replaces the one set above, because a WebView holds a single chrome client.
        webView.setWebChromeClient(new WebChromeClient(){

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onPermissionRequest(final PermissionRequest request) {

                // Grants the requested resources only when the origin has the same scheme and host
                // as authUrl, compared without regard to case. A null origin, or any other site,
                // is denied.
                Uri origin = request.getOrigin();
                Uri expected = Uri.parse(authUrl);
                if (origin != null
                        && expected.getScheme() != null && expected.getScheme().equalsIgnoreCase(origin.getScheme())
                        && expected.getHost() != null && expected.getHost().equalsIgnoreCase(origin.getHost())) {
                    request.grant(request.getResources());
                } else {
                    request.deny();
                }
                onSignInDone();
            }

            // Every progress update clears the spinner, so the page is shown again as soon as
            // loading starts to report progress.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                onSignInDone();
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            public void onPageFinished(WebView view, String url) {
                onSignInDone();

            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {

            }

            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                view.toString();

                // A load error also reveals the page, so the spinner does not stay up after a
                // failure.
                onSignInDone();
            }

            // Example: a redirect to urn:ietf:wg:oauth:2.0:oob?code=abc&state=xyz gives authCode
            // "abc" and starts the exchange. Returning true keeps the WebView from loading the
            // redirect itself. Any other URL returns false and loads normally.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // the OAuth redirect carries the authorization code ahead of the state parameter
                boolean gotcode = url.startsWith("urn:ietf:wg:oauth:2.0:oob?code");

                if (gotcode) {
                    authCode = url.replace("urn:ietf:wg:oauth:2.0:oob?code=", "");
                    // The code must be followed by &state= in the URL, and only the text before it
                    // is kept.
                    authCode = authCode.substring(0, authCode.indexOf("&state="));
                    exchangeCode(authCode);
                    showLoading();
                    return true;
                }
                return false;
            }
        });
        // showLoading comes after loadUrl, so the spinner covers the page until a progress, finish
        // or error callback calls onSignInDone.
        webView.loadUrl(authUrl);
       showLoading();

    }

    /**
     * webView and loadingIndicator are both set in onViewCreated, so the webView check also covers
     * the indicator.
     */
    public  void showLoading() {
        loading = true;
        if (webView != null) {
            webView.setVisibility(View.INVISIBLE);
            loadingIndicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSignInDone() {
        loading = false;
        if (webView != null) {
            webView.setVisibility(View.VISIBLE);
            loadingIndicator.setVisibility(View.GONE);
        }
    }

}

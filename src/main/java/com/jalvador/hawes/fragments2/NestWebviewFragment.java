/*
 * Loads an OAuth login page in a WebView so the user can get a pin, then sends the typed pin to
 * the server. onViewCreated builds the page address with the current time as its state value and
 * posts setupWebView to the main thread's queue, so configuration runs after view creation
 * returns. setupWebView shows the progress bar after starting the load, and the page, progress,
 * error and permission callbacks hide it again through onSignInDone. submitPin sends the pin under
 * request id 1; onResult then closes the screen with a toast or shows the server's error.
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
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;

public class NestWebviewFragment extends SignInFragment2 implements RequestListener {

    public static String SELECTED_CAMERA = "SELECTEDCAMERA";

    ProgressBar loadingBar;
    EditText pinField;

    /**
     * Set by showLoading and submitPin, cleared by onSignInDone and onError.
     */
    public boolean loading;

    public WebView webView;
    String authUrl;

    int timeoutMs = 0;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_nestwebview;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View v) {
        loadingBar = ((ProgressBar) v.findViewById(R.id.loadingPin));
        webView = (WebView) v.findViewById(R.id.webView);
        pinField = (EditText) v.findViewById(R.id.edtPin);

        // The state parameter is the current time in milliseconds, so each view creation requests
        // a different state value.
        authUrl = "https://home.nest.com/login/oauth2?client_id=YOUR_NEST_CLIENT_ID&state=" + System.currentTimeMillis();
        timeoutMs = 1200;

        // Handler() binds to the looper of the creating thread, here the main thread, so
        // setupWebView runs on a later pass of the message queue.
        new Handler().post(new Runnable() {
            @SuppressLint("SetJavaScriptEnabled")
            @Override
            public void run() {
                setupWebView();
            }
        });
    }

    @Override
    public void prepareMenu(Menu menu) {
        menu.findItem( R.id.action_settings).setVisible(false).setEnabled(false);
        menu.findItem( R.id.action_add).setVisible(false).setEnabled(false);
        menu.findItem( R.id.action_save).setVisible(true).setEnabled(true);
    }

    @Override
    public void onResult(Object result, int requestId) {

        // Only non-null results for id 1 are handled; anything else just hides the progress bar
        // below.
        if (result != null && requestId == 1) {

            HawesResponseHandler response = (HawesResponseHandler) result;

            // A reply without error counts as saved: the keyboard is hidden, the view goes back and
            // a toast is shown; an error shows the error message.
            if (!response.hasError()) {
                // A successful reply hides the bar and keyboard, pins the soft input to hidden,
                // goes back one screen and shows the saved toast.
                switch (requestId) {
                    case  1:
                        onSignInDone();
                        if ( getActivity() == null) {
                            return;
                        }
                        ((MainActivity)getActivity()).hideKeyboard();
                        ((MainActivity)getActivity()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                        ((MainActivity)getActivity()).BackBut_Clicked(null);
                        ((MainActivity)getActivity()).showToast(R.string.saved);
                        return;
                }
                return;
            }

            // After showing an error the method falls through to onSignInDone so the web view
            // becomes visible again.
            if (getActivity() == null) {
                return;
            }
            ((MainActivity) getActivity()).showMessage(response.getErrorMessage());
        }
        onSignInDone();
    }

    @Override
    public int getPaneId() {
        return R.string.emptystring;
    }

    @Override
    public int getContentPaneId() {
        return R.id.cdcontentPane;
    }

    @Override
    public void onError(int errorId) {
        onSignInDone();
        loading = false;
        if (getActivity() == null) {
            return;
        }
        ((MainActivity)getActivity()).showToast(R.string.connectionerror);
    }

    @SuppressWarnings("all")
    public void setupWebView() {
        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage are turned on, and the cache mode makes every load go to the
        // network.
        webSettings.setJavaScriptEnabled(true);

        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);

        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);

        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Before KitKat the page is squeezed into a single column; from KitKat on, overview mode
        // and a wide viewport fit it to the screen instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            if(!webSettings.getLayoutAlgorithm().equals(WebSettings.LayoutAlgorithm.SINGLE_COLUMN))
                webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        } else {
            if(!webSettings.getLoadWithOverviewMode())
                webSettings.setLoadWithOverviewMode(true);
            if(!webSettings.getUseWideViewPort())
                webSettings.setUseWideViewPort(true);
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
            }
        });

        webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        // Page permission requests are granted only when their origin is https and has the same
        // host as authUrl; an http origin on that host or any other host is denied.
        webView.setWebChromeClient(new WebChromeClient() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onPermissionRequest(final PermissionRequest request) {
                Uri origin = request.getOrigin();
                String authHost = Uri.parse(authUrl).getHost();
                if (origin != null && "https".equalsIgnoreCase(origin.getScheme())
                        && authHost != null && authHost.equalsIgnoreCase(origin.getHost())) {
                    request.grant(request.getResources());
                } else {
                    request.deny();
                }
                onSignInDone();
            }

            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                // Any progress update, including the first, hides the progress bar, so the page
                // shows while it is still loading.
                onSignInDone();
            }
        });
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                onSignInDone();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                view.toString();
                onSignInDone();
            }

            // HTTP auth requests are left unanswered
            @Override
            public void onReceivedHttpAuthRequest(WebView view,
                                                  HttpAuthHandler handler, String host, String realm) {
            }
        });

        webView.loadUrl(authUrl);

        // Called after loadUrl, so the bar shows until the first progress or finish callback hides
        // it.
        showLoading();
    }

    /**
     * Returns null for an empty or all-space field; otherwise a save request for the trimmed pin.
     */
    public BaseRequest readPin() {
        String nestPin = pinField.getText().toString().trim();

        if (nestPin == null || nestPin.length() <= 0) return null;

        return ApiRequests.saveNestPinCodeRequest(nestPin);
    }

    @Override
    public void onSignInDone() {
        loading = false;
        if(webView != null) {
            webView.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
        }
    }

    @Override
    public Context getContext() {

        return getActivity();
    }

    /**
     * With no pin a missing-data toast is shown and nothing is sent; otherwise the web view is
     * hidden behind the bar until the reply under id 1 arrives.
     */
    public void submitPin () {
        BaseRequest r = readPin();
        if (r == null) {
            if (getActivity() != null) {
                ((MainActivity)getActivity()).showToast(R.string.missingdataerror) ;
            }
            return;
        }
        showLoading();

        RequestTask rt = new RequestTask(r, this, 1, true);
        loading = true;
        rt.start("");
    }

    public void showLoading()
    {
        loading = true;
        if(webView != null) {
            webView.setVisibility(View.INVISIBLE);
            loadingBar.setVisibility(View.VISIBLE);
        }
    }

}

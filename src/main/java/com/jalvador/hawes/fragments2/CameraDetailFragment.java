/*
 * Shows one camera's picture in WebViews and can open the door linked to that camera.
 * onViewCreated reads the CameraItem from the arguments, builds the camera URL and posts
 * setupSnapshotView. For a non-"nest" camera, the snapshot view loads the URL behind a spinner,
 * and its progress, finish and error callbacks reveal it through onSignInDone. For a "nest"
 * camera, the two WebViews take turns while this fragment is still current: each one, once loaded,
 * reloads the other and then shows itself. Auth challenges and page permission requests are
 * answered only for the camera's own host or origin, and the MediaPlayer surface callbacks play
 * the URL on a SurfaceView.
 */
package com.jalvador.hawes.fragments2;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.PasscodeActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.models.CameraItem;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CameraDetailFragment extends SignInFragment2 implements MediaPlayer.OnPreparedListener, SurfaceHolder.Callback, RequestListener {
    /**
     * Argument key for the CameraItem; onViewCreated reads it with no null check, so the arguments
     * must carry a camera under this key.
     */
    public static String selectedCameraKey = "SELECTEDCAMERA";
    public WebView snapshotView, streamView;
    /**
     * True from showLoading until onSignInDone, showStreamView or showNestSnapshotView clears it.
     */
    public boolean loading;
    ProgressBar loadingProgress;
    CameraItem camera;
    String url;
    public VideoView videoView;
    SurfaceView surfaceView;
    SurfaceHolder surfaceHolder;
    MediaPlayer mediaPlayer;
    /**
     * Copied from the camera in onViewCreated, with 0 replaced by 1200.
     */
    int refreshDelay = 0;


    /**
     * Joins the credentials as "user:pass" and Base64-encodes them on one line in the URL-safe
     * alphabet, so '-' and '_' appear where standard Base64 has '+' and '/'. Example: "a" and "b"
     * give "a:b", which becomes "Basic YTpi".
     */
    private String buildBasicAuth(String Username, String Password) {
        String s = Username + ":" + Password;
        return "Basic " + Base64.encodeToString(s.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
    }

    private boolean isCameraOrigin(Uri origin) {
        if (origin == null || url == null) return false;
        Uri target = Uri.parse(url);
        String scheme = origin.getScheme();
        String host = origin.getHost();
        return scheme != null && scheme.equalsIgnoreCase(target.getScheme())
                && host != null && host.equalsIgnoreCase(target.getHost())
                && effectivePort(origin) == effectivePort(target);
    }

    /**
     * HTTP auth challenges from the camera's host are answered with the camera's stored
     * credentials; any other host's challenge is cancelled.
     */
    private void answerAuthChallenge(HttpAuthHandler handler, String host) {
        // Only the host is compared here, not the scheme or the port, so any port on the camera's
        // host receives the stored username and password.
        if (host != null && url != null && host.equalsIgnoreCase(Uri.parse(url).getHost()))
            handler.proceed(camera.username, camera.password);
        else
            handler.cancel();
    }

    /**
     * Returns the explicit port, else 443 for https, else 80 for http, else -1; two port-less URIs
     * of any other scheme both give -1 and so compare equal.
     */
    private int effectivePort(Uri uri) {
        if (uri.getPort() != -1) return uri.getPort();
        if ("https".equalsIgnoreCase(uri.getScheme())) return 443;
        if ("http".equalsIgnoreCase(uri.getScheme())) return 80;
        return -1;
    }

    /**
     * Builds a one-entry header map holding a Basic Authorization value made from the camera's
     * credentials.
     */
    private Map<String, String> buildAuthHeaders() {
        Map<String, String> m = new HashMap<String, String>();
        m.put("Authorization", buildBasicAuth(camera.username, camera.password));
        return m;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_cameradetail;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View view) {
        loadingProgress = (ProgressBar) view.findViewById(R.id.loadingCameraDetail);

        snapshotView = (WebView) view.findViewById(R.id.webView);
        streamView = (WebView) view.findViewById(R.id.webView2);
        videoView = (VideoView) view.findViewById(R.id.videoView);

        surfaceView = (SurfaceView) view.findViewById(R.id.surfaceView);

        // Throws if the fragment was created without arguments.
        camera = (CameraItem) getArguments().getSerializable(selectedCameraKey);

        url = !camera.protocol.equalsIgnoreCase("nest") ? (camera.protocol + "://" + camera.ip + ":" + camera.port + (camera.channel.startsWith("/") ? "" : "/") + camera.channel) : (camera.channel.replace("nestmobile://cameras/", "https://www.dropcam.com/api/wwn.get_snapshot/"));
        refreshDelay = camera.refreshDelay;
        // A stored delay of 0 means unset and falls back to 1200.
        if (refreshDelay == 0) refreshDelay = 1200;

        // Setting up the WebView is queued on this thread's looper, so it runs after onViewCreated
        // has returned.
        new Handler().post(new Runnable() {
            @SuppressLint("SetJavaScriptEnabled")
            @Override
            public void run() {
                setupSnapshotView();
            }
        });
    }

    @Override
    public void prepareMenu(Menu menu) {
        menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
        // The door action appears only for a camera linked to a device, meaning its deviceId is
        // nonzero.
        if (camera != null && camera.deviceId != 0)
            menu.findItem(R.id.action_door).setVisible(true).setEnabled(true);
    }

    /**
     * The result of the unlock request started by unlockDoor is not acted on.
     */
    @Override
    public void onResult(Object o, int requestCode) {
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
    public void onError(int errorCode) {

    }

    /**
     * Configures the snapshot WebView with JavaScript, storage, zoom and no caching, installs the
     * chrome and page clients, and loads the camera URL; every call replaces the clients set
     * earlier.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void setupSnapshotView() {
        WebSettings settings = snapshotView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // before KitKat: single-column layout
            if (!settings.getLayoutAlgorithm().equals(WebSettings.LayoutAlgorithm.SINGLE_COLUMN))
                settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        } else {
            // KitKat+: fit the page to the view width
            if (!settings.getLoadWithOverviewMode())
                settings.setLoadWithOverviewMode(true);

            if (!settings.getUseWideViewPort())
                settings.setUseWideViewPort(true);
        }

        snapshotView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
            }
        });

        snapshotView.getSettings().setPluginState(WebSettings.PluginState.ON);

        // For non-"nest" cameras, any progress event or permission request ends the spinner, so
        // the view shows as soon as the page starts loading.
        snapshotView.setWebChromeClient(new WebChromeClient() {
            // grant what the camera's own page requests
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onPermissionRequest(final PermissionRequest request) {
                // Media and other resources are granted only to pages from the camera's own
                // origin; everything else is denied.
                if (isCameraOrigin(request.getOrigin()))
                    request.grant(request.getResources());
                else
                    request.deny();
                // The view is revealed whether the request was granted or denied.
                if (!camera.protocol.equalsIgnoreCase("nest")) onSignInDone();
            }

            public void onProgressChanged(WebView view, int progress) {
                if (!camera.protocol.equalsIgnoreCase("nest")) onSignInDone();
            }
        });

        snapshotView.setWebViewClient(new WebViewClient() {
            // Non-"nest" cameras just reveal the view; "nest" cameras begin the alternation with
            // the stream view.
            public void onPageFinished(WebView view, String url) {
                if (!camera.protocol.equalsIgnoreCase("nest")) onSignInDone();
                else {
                    MainActivity main = (MainActivity) getActivity();
                    // Once the user has navigated to another fragment, a late callback does
                    // nothing, which ends the reload cycle between the two views.
                    if (main != null && main.currentFragment() instanceof CameraDetailFragment) {
                        if (camera.protocol.equalsIgnoreCase("nest")) {
                            // Starts loading the same URL in the stream view while the snapshot
                            // view stays on screen.
                            new Handler().post(new Runnable() {
                                @SuppressLint("SetJavaScriptEnabled")
                                @Override
                                public void run() {
                                    setupStreamView();
                                }
                            });

                            // After 100 ms the snapshot view is shown and the spinner is hidden;
                            // setupStreamView's own finish handler later swaps the views back.
                            new Handler().postDelayed(new Runnable() {
                                @SuppressLint("SetJavaScriptEnabled")
                                @Override
                                public void run() {
                                    showNestSnapshotView();
                                }
                            }, 100);
                        }
                    }
                }
            }

            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                view.toString();
                // A load error still clears the spinner, so the user sees the WebView's error page
                // instead of an endless progress bar.
                onSignInDone();
            }

            public void onReceivedHttpAuthRequest(WebView view,
                                                  HttpAuthHandler handler, String host, String realm) {
                // The auth prompt gets the camera's stored credentials only if the host matches
                // (see answerAuthChallenge).
                answerAuthChallenge(handler, host);
            }
        });

        snapshotView.loadUrl(url);
        // "nest" cameras skip the spinner; their visibility is switched by showNestSnapshotView
        // and showStreamView.
        if (!camera.protocol.equalsIgnoreCase("nest")) showLoading();
    }

    /**
     * Mirror of setupSnapshotView for the second WebView; it is used only in the "nest"
     * alternation. Its finish handler reloads the snapshot view and then shows itself.
     */
    public void setupStreamView() {
        WebSettings settings = streamView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // before KitKat: single-column layout
            if (!settings.getLayoutAlgorithm().equals(WebSettings.LayoutAlgorithm.SINGLE_COLUMN))
                settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        } else {
            // KitKat+: fit the page to the view width
            if (!settings.getLoadWithOverviewMode())
                settings.setLoadWithOverviewMode(true);

            if (!settings.getUseWideViewPort())
                settings.setUseWideViewPort(true);
        }

        streamView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
            }
        });

        streamView.getSettings().setPluginState(WebSettings.PluginState.ON);

        streamView.setWebChromeClient(new WebChromeClient() {
            // grant what the camera's own page requests
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onPermissionRequest(final PermissionRequest request) {
                if (isCameraOrigin(request.getOrigin()))
                    request.grant(request.getResources());
                else
                    request.deny();
            }

            public void onProgressChanged(WebView view, int progress) {
            }
        });

        streamView.setWebViewClient(new WebViewClient() {
            // A finished stream page queues a reload of the snapshot view and shows the stream
            // after 100 ms, so each view refreshes while the other is visible.
            public void onPageFinished(WebView view, String url) {
                MainActivity main = (MainActivity) getActivity();
                if (main != null && main.currentFragment() instanceof CameraDetailFragment) {
                    if (camera.protocol.equalsIgnoreCase("nest")) {
                        new Handler().post(new Runnable() {
                            @SuppressLint("SetJavaScriptEnabled")
                            @Override
                            public void run() {
                                setupSnapshotView();
                            }
                        });

                        new Handler().postDelayed(new Runnable() {
                            @SuppressLint("SetJavaScriptEnabled")
                            @Override
                            public void run() {
                                showStreamView();
                            }
                        }, 100);
                    }
                }
            }

            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                view.toString();
                // Errors here reveal the snapshot view through onSignInDone, not the stream view.
                onSignInDone();
            }

            public void onReceivedHttpAuthRequest(WebView view,
                                                  HttpAuthHandler handler, String host, String realm) {
                answerAuthChallenge(handler, host);
            }
        });

        streamView.loadUrl(url);
    }

    @Override
    public void onSignInDone() {
        loading = false;
        if (snapshotView != null) {
            snapshotView.setVisibility(View.VISIBLE);
            loadingProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    /**
     * Shows the second WebView in place of the snapshot and ends loading.
     */
    public void showStreamView() {
        loading = false;
        if (snapshotView != null && streamView != null) {
            snapshotView.setVisibility(View.GONE);
            streamView.setVisibility(View.VISIBLE);
            loadingProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only for "nest" cameras, showing the snapshot view and hiding the stream view;
     * `loading` is cleared in every case.
     */
    public void showNestSnapshotView() {
        loading = false;
        if (snapshotView != null && streamView != null && camera.protocol.equalsIgnoreCase("nest")) {
            snapshotView.setVisibility(View.VISIBLE);
            streamView.setVisibility(View.GONE);
            loadingProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the snapshot view INVISIBLE, not GONE, so it keeps its layout space while it loads
     * behind the spinner.
     */
    public void showLoading() {
        loading = true;
        if (snapshotView != null && streamView != null) {
            snapshotView.setVisibility(View.INVISIBLE);
            streamView.setVisibility(View.GONE);
            loadingProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing unless the camera has a code and devices are cached. It finds the cached device
     * with categoryTypeId 3 and the camera's deviceId. If that device needs no passcode, it sends
     * "ON" under request code 1 using camera.code; otherwise it opens PasscodeActivity with the
     * device's own code and passcode.
     */
    public void unlockDoor() {
        if (camera == null || camera.code == null || camera.code.isEmpty() || !DataCache.hasDevices())
            return;

        ArrayList<Device> devices = DataCache.getDevices();
        Device device = null;
        for (Device searched : devices) {
            if (searched.categoryTypeId == 3 && searched.deviceId == camera.deviceId) {
                device = searched;
                break;
            }
        }

        // With no matching door device, the call returns without any message.
        if (device == null) return;

        if (!device.requirePasscode) {
            BaseRequest lockRequest = ApiRequests.applyDeviceValueRequest(camera.code, "ON");

            RequestTask task = new RequestTask(lockRequest, this, 1, true);
            task.start("");
        } else {
            Intent i = new Intent(getContext(), PasscodeActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            i.putExtra(PasscodeActivity.EXTRA_CASE, "door");
            i.putExtra(PasscodeActivity.EXTRA_DEVICE_CODE, device.code);
            i.putExtra(PasscodeActivity.EXTRA_COMMAND, "ON");
            i.putExtra(PasscodeActivity.EXTRA_PASSCODE, device.passcode);
            getContext().startActivity(i);
            ((MainActivity) getContext()).overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Playback starts only once prepareAsync has finished preparing the source.
        mediaPlayer.start();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A new player is created each time the surface appears; surfaceDestroyed releases it, so
        // the two callbacks must come in pairs.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setDisplay(surfaceHolder);
        getActivity();
        buildAuthHeaders();
        Uri.parse(url);
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(this);
            // Preparation is asynchronous, so this callback returns at once; onPrepared starts
            // playback later.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releases the player created in surfaceCreated; surfaceCreated must have run first, or
        // mediaPlayer is null here.
        mediaPlayer.release();
    }
}

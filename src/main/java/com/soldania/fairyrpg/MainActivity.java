/*
 * Hosts the game as a web page in a full-screen WebView and puts native buttons around it for
 * rating, settings, navigation and a sliding settings panel. onCreate sets up the WebView, builds
 * the helpers, then loads the game URL from the application settings and checks the connection,
 * which opens a LostConnectionDialog if the connection is lost. The navigation buttons call a
 * WebAppBridge, and the bridge is also passed to billing and to the social network manager.
 * Activity results go first to the "Vk" social integration and then to billing, and analytics are
 * told when the activity starts and stops.
 */
package com.soldania.fairyrpg;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.soldania.ApplicationEx;
import com.soldania.Socials.ISocialIntegration;
import com.soldania.Utils.AppUtil;
import com.soldania.Utils.NetworkManager;
import com.soldania.Utils.StorageHelper;
import com.soldania.fairyrpg.Ads.AdMobIntegration;
import com.soldania.fairyrpg.Analytics.AnalyticService;
import com.soldania.fairyrpg.Payments.BillingService;
import com.soldania.fairyrpg.Rate.RateAppManager;
import com.soldania.fairyrpg.Socials.ISocialNetworkManager;
import com.soldania.fairyrpg.Socials.SocialNetworkManager;
import com.soldania.fairyrpg.WebApp.LostConnectionDialog;
import com.soldania.fairyrpg.WebApp.WebAppBridge;

public class MainActivity extends Activity {

    public WebView webView;
    public RateAppManager rateAppManager;
    public StorageHelper storageHelper;
    public ApplicationEx application;
    public BillingService billingService;
    public ISocialNetworkManager socialNetworkManager;
    private WebAppBridge appBridge;

    private ProgressDialog progressDialog;
    private NetworkManager networkManager;
    private LinearLayout settingsPanel;
    private LinearLayout secondarySettings;
    private boolean settingsOpened = false;
    private boolean gameLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The cast throws ClassCastException unless the application object is an ApplicationEx,
        // whose settings supply the game URL in runGame.
        application = (ApplicationEx) getApplication();
        AdMobIntegration.init(this);

        webView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Every request from this WebView uses this fixed string instead of the default user
        // agent.
        webSettings.setUserAgentString("xrpg_android");
        webView.setBackgroundColor(Color.BLACK);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any URL containing "vk.com", even in its query string, opens through ACTION_VIEW
                // in another app, and returning true keeps the WebView from loading it.
                if (url != null && url.contains("vk.com")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                } else {
                    // Other URLs get the default result, so the WebView loads them itself.
                    return super.shouldOverrideUrlLoading(webView, url);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress is at most 100, so this runs on full load. The gameLoaded flag makes
                // the splash-to-WebView swap happen only once, though later page loads also reach
                // 100.
                if (!gameLoaded && newProgress > 99) {
                    findViewById(R.id.splashIcon).setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    gameLoaded = true;
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        settingsPanel = (LinearLayout) findViewById(R.id.settingsPanel);
        secondarySettings = (LinearLayout) findViewById(R.id.secondarySettings);

        storageHelper = new StorageHelper(this);
        rateAppManager = new RateAppManager(this);
        networkManager = new NetworkManager(this, new NetworkManager.OnInternetConnectionLostCallback() {
            @Override
            public void run() {
                LostConnectionDialog dialog = new LostConnectionDialog(MainActivity.this);
                dialog.show();
            }
        });

        // The rate button stays visible only while the rate manager still allows rating.
        if (!rateAppManager.canRate()) {
            findViewById(R.id.rateButton).setVisibility(View.GONE);
        }
        loadGameAndCheckConnection();
        // Billing and the social manager are given this same bridge instance that the navigation
        // buttons use.
        appBridge = new WebAppBridge(this);
        billingService = new BillingService(this, appBridge);
        socialNetworkManager = new SocialNetworkManager(this, appBridge);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (billingService != null) {
            billingService.onDestroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If the Vk integration accepts the result, super still runs. Otherwise billing gets the
        // result, and super runs only when billing exists and does not handle it.
        ISocialIntegration socialIntegration = socialNetworkManager.get("Vk");
        if (socialIntegration.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            if (billingService != null && !billingService.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void showHint(String message) {
        int duration = Toast.LENGTH_SHORT;
        Toast toast = Toast.makeText(this, message, duration);
        toast.show();
    }

    public void loadGameAndCheckConnection() {
        runGame();
        // The connectivity check runs after the load request is issued, so a lost connection shows
        // its dialog over the loading page.
        networkManager.checkInternetConnection();
    }

    public void reload(View v) {
        // Reload restarts the whole activity through AppUtil instead of just reloading the
        // WebView.
        restartActivity();
    }

    private void runGame() {
        webView.loadUrl(application.getAppSettings().GetAppUrl());
    }

    public void restartActivity() {
        AppUtil.restartApp(this, MainActivity.class);
    }

    public void setVisibilityPanel(boolean s) {
        int visibility = s ? View.VISIBLE : View.GONE;
        // Comparing with the current visibility skips the animation when the panel is already in
        // the wanted state.
        if (visibility != settingsPanel.getVisibility()) {
            if (s) {
                settingsPanel.animate()
                        .alpha(1f)
                        .setDuration(300)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                super.onAnimationStart(animation);
                                // Visibility is set to VISIBLE when the 300 ms fade to alpha 1
                                // starts, so the fade is seen.
                                settingsPanel.setVisibility(View.VISIBLE);
                            }
                        });
            } else {
                settingsPanel.animate()
                        .alpha(0f)
                        .setDuration(300)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                // Visibility becomes GONE only after the fade to alpha 0 ends, so
                                // the fade-out plays before the panel is removed from layout.
                                settingsPanel.setVisibility(View.GONE);
                            }
                        });
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the WebView's page history first and leaves the activity only when
        // there is no earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    public void showDialog(String message) {
        // Each call stores the new dialog, so hideDialog dismisses only the most recently shown
        // one.
        progressDialog = ProgressDialog.show(this, null, message, false);
    }

    public void hideDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void rateApp(View v) {
        rateAppManager.rate();
    }

    public void openSettings(View v) {
        // The flag flips on each press. Opening slides the panel to translationY 0, and closing
        // slides it down by its own height, for example 0 to 200 px for a 200 px panel, then sets
        // it GONE.
        settingsOpened = !settingsOpened;
        if (settingsOpened) {
            secondarySettings.animate()
                    .translationY(0)
                    .setDuration(300)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            secondarySettings.setVisibility(View.VISIBLE);
                        }
                    });
        } else {
            secondarySettings.animate()
                    .translationY(secondarySettings.getHeight())
                    .setDuration(300)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            secondarySettings.setVisibility(View.GONE);
                        }
                    });
        }
    }

    public void goMain(View v) {
        appBridge.goMain();
    }

    public void goProfile(View v) {
        appBridge.goProfile();
    }

    public void goBank(View v) {
        // Pending purchases are checked before the bank page opens, whenever billing was set up.
        if (billingService != null) {
            billingService.checkUncompletedPayments();
        }
        appBridge.goBank();
    }

    public void goSettings(View v) {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    public void goClan(View v) {
        appBridge.goClan();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Analytics are told after super.onStart and, in onStop, before super.onStop.
        AnalyticService.getInstance(application).onActivityStart(this);
    }

    @Override
    public void onStop() {
        AnalyticService.getInstance(application).onActivityStop(this);
        super.onStop();
    }
}

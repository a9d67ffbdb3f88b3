/*
 * Hosts the game as a web page in a WebView and wires native services around it. onCreate sets up
 * ads and configures the WebView, which shows a splash icon until the page is fully loaded and
 * sends some links to outside apps. It then loads the game URL for the current language and checks
 * connectivity, showing a dialog when the connection is lost. Billing and social managers share
 * one WebAppBridge and are built after the page load starts, so the code that uses billingService
 * checks it for null. Lifecycle callbacks forward to analytics and billing, and public helpers
 * show toasts and progress dialogs, open settings or restart the app.
 */
package com.soldania;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.soldania.Application.BaseApplication;
import com.soldania.Billing.BillingService;
import com.soldania.Rate.RateAppManager;
import com.soldania.Socials.ISocialNetworkManager;
import com.soldania.Socials.SocialNetworkManager;
import com.soldania.Utils.AppUtil;
import com.soldania.Utils.NetworkManager;
import com.soldania.Utils.StorageHelper;
import com.soldania.WebApp.LostConnectionDialog;
import com.soldania.WebApp.WebAppBridge;
import com.soldania.sharedlib.R;
import com.google.android.gms.ads.MobileAds;

public class MainActivity extends Activity {


    public BaseApplication application;
    public BillingService billingService;
    /**
     * Set when the page first reaches full progress, so the splash is hidden only once.
     */
    private boolean gameLoaded = false;
    public WebView webView;
    public RateAppManager rateAppManager;
    public ISocialNetworkManager socialNetworkManager;
    public StorageHelper storageHelper;
    /**
     * Only the dialog from the latest showDialog call is kept here for hideDialog to dismiss.
     */
    private ProgressDialog progressDialog;
    private NetworkManager networkManager;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        this.application = (BaseApplication) this.getApplication();

        MobileAds.initialize(this);

        this.webView = findViewById(R.id.webView);
        WebSettings webSettings = this.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // The page sees this fixed value as its user agent instead of the WebView default.
        webSettings.setUserAgentString("xrpg_android");
        webSettings.setUseWideViewPort(true);

        this.webView.setBackgroundColor(Color.BLACK);

        this.webView.setWebViewClient(new WebViewClient(){

            @SuppressWarnings("all")
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                // WebView uses this String overload below API 24, and the request overload below
                // takes over from API 24. Both send privacy, agreement and vk.com links to an
                // outside app through ACTION_VIEW and return true, so the WebView does not load
                // them.
                if(url != null && (url.contains("soldania_privacy")
                        || url.contains("vk.com") || url.contains("xrpg-agreement"))) {
                    // External pages are opened outside the WebView
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                // Any other URL falls through to the default handling, which lets the WebView load
                // it itself.
                return super.shouldOverrideUrlLoading(MainActivity.this.webView, url);
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                String url = uri.toString();


                if(url.contains("soldania_privacy")
                        || url.contains("vk.com") || url.contains("xrpg-agreement")) {
                    // External pages are opened outside the WebView
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    view.getContext().startActivity(intent);
                    return true;
                }
                return super.shouldOverrideUrlLoading(MainActivity.this.webView, request);
            }
        });


        this.webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress runs from 0 to 100, so this fires at 100; the flag stops later page
                // loads from running it again.
                if (!gameLoaded && newProgress > 99) {

                    View splashIcon = findViewById(R.id.splashIcon);
                    splashIcon.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);

                    gameLoaded = true;
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        this.storageHelper = new StorageHelper(this);
        this.rateAppManager = new RateAppManager(this);
        // Must be built before loadGameAndCheckConnection, which calls checkInternetConnection on
        // it.
        this.networkManager = new NetworkManager(this, new NetworkManager.OnInternetConnectionLostCallback(){

            @Override
            public void run() {
                // Android cannot show a dialog for an activity that is finishing or destroyed, so
                // the dialog is skipped in those states.
                if(!isFinishing() && !isDestroyed()) {
                    (new LostConnectionDialog(MainActivity.this)).show();
                }
            }
        });

        this.loadGameAndCheckConnection();

        WebAppBridge appBridge = new WebAppBridge(this);
        // Both managers receive the same bridge instance.
        this.billingService = new BillingService(this, appBridge);
        this.socialNetworkManager = new SocialNetworkManager(this, appBridge);




    }
    /**
     * Starts AppsFlyer tracking for this activity and turns on Facebook's automatic app event
     * logging.
     */
    public void startTracking()
    {
        AppsFlyerLib.getInstance().start(this);
        FacebookSdk.setAutoLogAppEventsEnabled(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Still null when onCreate did not get as far as creating it.
        if(this.billingService != null) {
            this.billingService.destroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The result goes to the "Vk" manager first, and super is called only when that manager
        // returns true.
        if (socialNetworkManager.get("Vk").onActivityResult(requestCode, resultCode, intent)) {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    protected void onResume() {
        // Purchases are synced again each time the activity returns to the foreground, before
        // super.onResume runs.
        if(this.billingService != null) {
            this.billingService.syncPurchases();
        }
        super.onResume();
    }

    public void showHint(final String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Loads the page first and then checks the connection, so a lost-connection dialog appears
     * over a page that is already loading.
     */
    public void loadGameAndCheckConnection()
    {
        this.runGame();
        this.networkManager.checkInternetConnection();

    }

    private void runGame(){

        String languageCode = this.application.getLanguageManager().getLanguage();

        // The URL depends on the language code from LanguageManager, so a language change takes
        // effect only after a reload or restart.
        this.webView.loadUrl(this.application.getAppSettings().GetAppUrl(languageCode));
    }

    public void restartActivity() {
        // Relaunches the app through AppUtil with MainActivity as the entry point.
        AppUtil.restartApp(this, MainActivity.class);
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView history first and leaves the activity only when that
        // history is empty.
        if(this.webView.canGoBack()) {
            this.webView.goBack();
        }
        else {
            super.onBackPressed();
        }
    }

    public void showDialog (final String text) {
        // The dialog has no title and cannot be cancelled by the user, so it stays until
        // hideDialog runs.
        this.progressDialog = ProgressDialog.show(this,null,text,false);
    }

    public void hideDialog() {
        if(this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
    }

    public void goSettings(){

        startActivity(new Intent(this, SettingsActivity.class));

    }



    @Override
    public void onStart() {
        super.onStart();
        // Forwarded after super.onStart, while onStop forwards before super.onStop, so analytics
        // sees the activity only while it is started.
        this.application.getAnalyticService().onActivityStart(this);
    }

    @Override
    public void onStop() {
        this.application.getAnalyticService().onActivityStop(this);
        super.onStop();
    }
}

/*
 * Shows a WebView as an overlay on a Unity activity's content and sends one JavaScript callback
 * back to Unity. showWeb builds the overlay, records the game URL and starts loading it. The
 * WebViewClient updates currentUrl as each page starts. updateCustomerBalance is called from page
 * script through the "UnityWebObj" object and forwards its data to Unity only while the current
 * page has the game URL's origin. closeWeb removes the overlays tagged with viewTag and destroys
 * their WebViews; because all of this state lives in static fields, it finds nothing to remove
 * until showWeb has run.
 */
package com.telnedor.georgestrait;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class WebInterface {

    static Activity mActivity;
    /**
     * Marks the root of each overlay so closeWeb can tell it apart from the root layout's other
     * children.
     */
    static final String viewTag = "web_layout";
    static WebView webView;
    /**
     * The activity's root layout, found in showWeb and searched by closeWeb for tagged overlays.
     */
    static ViewGroup viewGroup;
    static String gameUrl;
    /**
     * Volatile because onPageStarted writes it on the UI thread, while the JavaScript bridge
     * method reads it on a separate WebView thread.
     */
    static volatile String currentUrl;

    /**
     * Scheme and host are compared case-insensitively and the port exactly, and a null on either
     * side gives false. Because an absent port parses as -1, a URL with an explicit port 443 does
     * not match the same host with no port.
     */
    private static boolean isGameOrigin(String url) {
        if (url == null || gameUrl == null) {
            return false;
        }
        Uri target = Uri.parse(url);
        Uri game = Uri.parse(gameUrl);
        return target.getScheme() != null && target.getScheme().equalsIgnoreCase(game.getScheme())
                && target.getHost() != null && target.getHost().equalsIgnoreCase(game.getHost())
                && target.getPort() == game.getPort();
    }

    private static DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    //Yes button clicked
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    //No button clicked
                    break;
            }
        }
    };

    public static void showWeb(final Activity activity, final String GameLoadURL) {
        mActivity = activity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The overlay is added to the first child of android.R.id.content, the
                    // activity's own root view, not to the content frame itself.
                    viewGroup = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                    int height = activity.getResources().getDisplayMetrics().heightPixels;
                    int width = activity.getResources().getDisplayMetrics().widthPixels;
                    // Widen by the navigation bar height so the overlay covers the full screen
                    int resourceId = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
                    // getIdentifier returns 0 when the dimension does not exist, and in that case
                    // the width stays the plain display width.
                    if (resourceId > 0) {
                        int softHeight = activity.getResources().getDimensionPixelSize(resourceId);
                        if (softHeight > 0) {
                            width += softHeight;
                        }
                    }
                    // The web area starts this many pixels below the overlay's top. For example, a
                    // 1080-pixel-high display gives a 915-pixel-high web area.
                    int topBar = 165;
                    RelativeLayout relativeLayout = new RelativeLayout(activity);
                    relativeLayout.setTag(viewTag);
                    relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
                    RelativeLayout layoutWebWithTop = new RelativeLayout(activity);
                    RelativeLayout.LayoutParams RLP = new RelativeLayout.LayoutParams(width, height - topBar);
                    RLP.setMargins(0, topBar, 0, 0);
                    layoutWebWithTop.setLayoutParams(RLP);
                    webView = new WebView(activity);
                    RLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    RLP.setMargins(0, 0, 0, 0);
                    webView.setLayoutParams(RLP);
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setLoadsImagesAutomatically(true);
                    webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                    // Exposes WebAppInterface to page script as window.UnityWebObj; only the
                    // methods marked @JavascriptInterface can be called.
                    webView.addJavascriptInterface(new WebAppInterface(activity), "UnityWebObj");
                    // Set before loading so that isGameOrigin has an origin to compare against
                    // from the first page onward.
                    gameUrl = GameLoadURL;
                    currentUrl = GameLoadURL;
                    webView.loadUrl(GameLoadURL);
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            // Loads every link in this same WebView, so onPageStarted sees each
                            // navigation and keeps currentUrl current.
                            view.loadUrl(url);
                            return true;
                        }

                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            currentUrl = url;
                            super.onPageStarted(view, url, favicon);
                        }
                    });

                    layoutWebWithTop.addView(webView);
                    relativeLayout.addView(layoutWebWithTop);
                    viewGroup.addView(relativeLayout);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void closeWeb(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (viewGroup != null && viewGroup.getChildCount() >= 1) {
                        // Removes every overlay, the first position included, and destroys each
                        // overlay's own WebView once it is detached.
                        for (int i = viewGroup.getChildCount() - 1; i >= 0; i--) {
                            // The casts expect the tree that showWeb builds: overlay, then the
                            // container with the top margin, then the WebView at index 0.
                            // Iterating from the end means removing a child does not shift the
                            // children still to be visited.
                            if (viewGroup.getChildAt(i) != null && viewGroup.getChildAt(i).getTag() != null && viewGroup.getChildAt(i).getTag().equals(viewTag)) {
                                ViewGroup overlay = (ViewGroup) viewGroup.getChildAt(i);
                                // The overlay is detached from the layout first and its WebView
                                // destroyed afterwards.
                                viewGroup.removeView(overlay);
                                ((WebView) ((ViewGroup) overlay.getChildAt(0)).getChildAt(0)).destroy();
                                webView = null;
                            }
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });
    }

    /**
     * Instantiate the interface and set the context
     */
    public static class WebAppInterface {
        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        WebAppInterface(Context c) {
            mContext = c;
        }

        @android.webkit.JavascriptInterface
        public void checkClick1(String pro_cat_id) {
            // The argument is ignored; the call only shows a fixed toast.
            Toast.makeText(mContext, "Clicked  1", Toast.LENGTH_LONG).show();

        }

        @android.webkit.JavascriptInterface
        public void checkClick2(String pro_cat_id) {
            Toast.makeText(mContext, "Clicked  2", Toast.LENGTH_LONG).show();

        }


        /**
         * Called from JavaScript to pass the spin response to Unity.
         */

        @android.webkit.JavascriptInterface
        public void updateCustomerBalance(String ResponseSpinGame) {
            // Calls made while a page from another scheme, host or port is loaded are dropped
            // without any notice to the caller.
            if (!isGameOrigin(currentUrl)) {
                return;
            }
            // Forwards the string unchanged to the method FunctionForSpinResponse on the Unity
            // GameObject named PluginCaller.
            UnityPlayer.UnitySendMessage("PluginCaller", "FunctionForSpinResponse", ResponseSpinGame);
        }


    }


}

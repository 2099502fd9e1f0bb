/*
 * Drives the web overlay the way the Unity engine would: it builds an Activity shaped like Unity's
 * player, opens the overlay on it, then calls the page's JavaScript bridge and the WebView's
 * client by hand and prints what each step produced. WebInterfaceTest also uses the three static
 * helpers, so both files depend on the Activity shape they build and the log tag they read.
 * Messages meant for Unity are read back from Robolectric's log under the tag "Unity", which is
 * where UnityPlayer writes them.
 */
package com.telnedor.georgestrait;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: plays Unity's part under Robolectric, printing a line a step. Surefire's default
 * includes leave it out; the README gives its command, with -Durl, -Dresponse and -Dlink.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class UnityHostExample {

    /** An Activity laid out as Unity's: its content view a FrameLayout holding one SurfaceView. */
    static Activity unityActivity() {
        // setup() takes the Activity through create, start and resume, so any views added
        // afterwards attach to a live window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout playerView = new FrameLayout(activity);
        playerView.addView(new SurfaceView(activity));
        activity.setContentView(playerView);
        return activity;
    }

    /** The group that showWeb lays its overlays into: the content view's first child. */
    static ViewGroup overlayParent(Activity activity) {
        // The cast of the first child holds for Activities built by unityActivity, or for any
        // Activity whose content view is itself a ViewGroup.
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The messages that Unity received, as the stand-in logged them. */
    static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        // ShadowLog keeps every entry until it is cleared, so the list covers everything logged in
        // the test so far, in the order it was logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void run() {
        // Each value can be overridden on the command line with -D. The defaults are a game page,
        // a spin body and a link to another host.
        String url = System.getProperty("url", "https://game.example/spin");
        String response = System.getProperty("response", "{\"win\":50}");
        String link = System.getProperty("link", "https://other.example/");
        Activity activity = unityActivity();
        ViewGroup parent = overlayParent(activity);

        WebInterface.showWeb(activity, url);
        // The newest overlay is the parent's last child, because showWeb places it after the
        // SurfaceView.
        ViewGroup overlay = (ViewGroup) parent.getChildAt(parent.getChildCount() - 1);
        ViewGroup webArea = (ViewGroup) overlay.getChildAt(0);
        RelativeLayout.LayoutParams area = (RelativeLayout.LayoutParams) webArea.getLayoutParams();
        WebView webView = (WebView) webArea.getChildAt(0);
        System.out.println("overlay " + overlay.getTag() + ": " + overlay.getLayoutParams().width + "x"
                + overlay.getLayoutParams().height + " px; web area " + area.width + "x" + area.height
                + " px from " + area.topMargin + " px down; loaded " + shadowOf(webView).getLastLoadedUrl());

        WebInterface.WebAppInterface page =
                (WebInterface.WebAppInterface) shadowOf(webView).getJavascriptInterface("UnityWebObj");
        page.updateCustomerBalance(response);
        System.out.println("spin on " + url + ", Unity received: " + unityMessages());
        page.checkClick1("1");
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        page.checkClick2("2");
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());

        // The run fires the client's callbacks itself, in the order a real WebView would on a
        // tapped link: first the override check, then the start of the new page. After that, the
        // tests expect spins from a foreign origin to stop reaching Unity.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.shouldOverrideUrlLoading(webView, link);
        client.onPageStarted(webView, link, null);
        System.out.println("page after the link: " + shadowOf(webView).getLastLoadedUrl());
        // Clearing the log makes the next print show only what reached Unity after the link.
        ShadowLog.clear();
        page.updateCustomerBalance(response);
        System.out.println("spin on " + link + ", Unity received: " + unityMessages());

        WebInterface.closeWeb(activity);
        // Counts the children still tagged with viewTag. A count of 0 means closeWeb removed every
        // overlay.
        int left = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (WebInterface.viewTag.equals(parent.getChildAt(i).getTag())) {
                left++;
            }
        }
        System.out.println("overlays left after closeWeb: " + left);
    }
}

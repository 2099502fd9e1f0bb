/*
 * Checks WebInterface under Robolectric on a 360x640dp xxhdpi screen, and each test builds a fresh
 * Unity-shaped Activity through UnityHostExample's helpers. The tests cover the overlay's layout
 * in pixels, which page origin may pass spin responses on to Unity, the toasts shown by the page's
 * click calls, and closeWeb removing every overlay. They also check that two Manifest classes
 * agree with the permission the manifest declares. The two private helpers reach into the overlay
 * by position: its first child is the web area, the web area's first child is the WebView, and the
 * WebView's JavaScript interface is registered as "UnityWebObj".
 */
package com.telnedor.georgestrait;

import static com.telnedor.georgestrait.UnityHostExample.overlayParent;
import static com.telnedor.georgestrait.UnityHostExample.unityActivity;
import static com.telnedor.georgestrait.UnityHostExample.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.SurfaceView;
import android.view.View;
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
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;

import java.io.File;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class WebInterfaceTest {

    private static final String GAME = "https://game.example/spin";

    private static WebView webViewOf(View overlay) {
        return (WebView) ((ViewGroup) ((ViewGroup) overlay).getChildAt(0)).getChildAt(0);
    }

    private static WebInterface.WebAppInterface pageOf(WebView webView) {
        return (WebInterface.WebAppInterface) shadowOf(webView).getJavascriptInterface("UnityWebObj");
    }

    @Test
    public void showWebLaysTheOverlayOverTheGame() {
        Activity activity = unityActivity();
        WebInterface.showWeb(activity, GAME);

        ViewGroup parent = overlayParent(activity);
        // There are two children: the engine's SurfaceView, then the overlay placed after it.
        assertEquals(2, parent.getChildCount());
        assertTrue(parent.getChildAt(0) instanceof SurfaceView);
        ViewGroup overlay = (ViewGroup) parent.getChildAt(1);
        assertEquals("web_layout", overlay.getTag());
        assertEquals(1224, overlay.getLayoutParams().width);
        // At xxhdpi there are 3 px per dp, so the 640dp screen height gives 1920 px.
        assertEquals(1920, overlay.getLayoutParams().height);
        RelativeLayout.LayoutParams area = (RelativeLayout.LayoutParams) overlay.getChildAt(0).getLayoutParams();
        assertEquals(1224, area.width);
        // 1755 = 1920 − 165, so the web area fills the overlay below its 165 px top margin.
        assertEquals(1755, area.height);
        assertEquals(165, area.topMargin);
        WebView webView = webViewOf(overlay);
        assertEquals(GAME, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(pageOf(webView) != null);
    }

    @Test
    public void spinResponseReachesUnityOnlyFromTheGameOrigin() {
        Activity activity = unityActivity();
        WebInterface.showWeb(activity, GAME);
        WebView webView = webViewOf(overlayParent(activity).getChildAt(1));
        WebInterface.WebAppInterface page = pageOf(webView);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        page.updateCustomerBalance("{\"win\":50}");
        // The test expects the host's case not to matter: GAME.Example counts as the game origin,
        // so the second response is forwarded as well.
        client.onPageStarted(webView, "https://GAME.Example/bonus", null);
        page.updateCustomerBalance("{\"win\":7}");
        List<String> received = List.of("PluginCaller.FunctionForSpinResponse: {\"win\":50}",
                "PluginCaller.FunctionForSpinResponse: {\"win\":7}");
        assertEquals(received, unityMessages());

        // Each link differs from the game origin in exactly one part: the host, the scheme, or the
        // port.
        for (String link : new String[] {"https://other.example/spin", "http://game.example/spin",
                "https://game.example:8443/spin"}) {
            // true means the client handles the link itself, and the next assertion shows it loads
            // the link into the same WebView.
            assertTrue(client.shouldOverrideUrlLoading(webView, link));
            assertEquals(link, shadowOf(webView).getLastLoadedUrl());
            client.onPageStarted(webView, link, null);
            page.updateCustomerBalance("{\"win\":1}");
            // The list still holds only the two earlier messages, so nothing sent from a foreign
            // page reached Unity.
            assertEquals(received, unityMessages());
        }
    }

    @Test
    public void pageClicksShowToasts() {
        Activity activity = unityActivity();
        WebInterface.showWeb(activity, GAME);
        WebInterface.WebAppInterface page = pageOf(webViewOf(overlayParent(activity).getChildAt(1)));

        page.checkClick1("1");
        // The expected text has two spaces between the word and the value, and it is matched
        // exactly.
        assertEquals("Clicked  1", ShadowToast.getTextOfLatestToast());
        page.checkClick2("2");
        assertEquals("Clicked  2", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closeWebRemovesEveryOverlayAndDestroysItsWebView() {
        Activity activity = unityActivity();
        ViewGroup parent = overlayParent(activity);
        WebInterface.showWeb(activity, GAME);
        // Two calls stack two overlays, at child indices 1 and 2.
        WebInterface.showWeb(activity, GAME);
        WebView first = webViewOf(parent.getChildAt(1));
        WebView second = webViewOf(parent.getChildAt(2));

        WebInterface.closeWeb(activity);
        assertEquals(1, parent.getChildCount());
        assertTrue(parent.getChildAt(0) instanceof SurfaceView);
        assertTrue(shadowOf(first).wasDestroyCalled());
        assertTrue(shadowOf(second).wasDestroyCalled());
        // A second closeWeb, with no overlay left, leaves the parent as it was.
        WebInterface.closeWeb(activity);
        assertEquals(1, parent.getChildCount());

        // An overlay standing first, in a host view with no children of its own
        Activity bare = Robolectric.buildActivity(Activity.class).setup().get();
        // This content view has no children of its own, so after showWeb the overlay sits at index
        // 0, and closeWeb must still find it there.
        bare.setContentView(new FrameLayout(bare));
        WebInterface.showWeb(bare, GAME);
        assertEquals(1, overlayParent(bare).getChildCount());
        WebInterface.closeWeb(bare);
        assertEquals(0, overlayParent(bare).getChildCount());
    }

    @Test
    public void bothManifestClassesNameThePermissionTheManifestDeclares() throws Exception {
        // The path is relative to the working directory, so the test must run from the module
        // root. The factory is not namespace-aware by default, so the attribute is looked up by
        // its literal qualified name, android:name.
        Element permission = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/AndroidManifest.xml")).getElementsByTagName("permission").item(0);
        assertEquals(permission.getAttribute("android:name"), Manifest.permission.C2D_MESSAGE);
        // Both Manifest classes must hold the same string, so code that uses either one names the
        // same permission.
        assertEquals(Manifest.permission.C2D_MESSAGE,
                com.telnedor.georgestrait.resources.Manifest.permission.C2D_MESSAGE);
    }
}

/*
 * Robolectric tests of WebViewActivity. The first opens it from the home menu and the weather row,
 * then checks the title, the close button and Back against the web view's history. The second
 * feeds page progress to the chrome client and watches the progress bar. The third checks how the
 * stored life-service URL falls back to its default. The shadow WebView loads no pages, so its
 * clients are called directly.
 */
package com.calsavik.batterydoctor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calsavik.batterydoctor.activity.MainActivity;
import com.calsavik.batterydoctor.activity.WebViewActivity;
import com.calsavik.batterydoctor.battery.AppSettings;
import com.calsavik.batterydoctor.battery.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 18: the web screen, reached from the home page's life service item and weather row. */
@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
    /**
     * The URL AppSettings returns when nothing is stored, so after PreferenceStore.clear() the
     * menu item opens exactly this address.
     */
    private static final String LIFE_SERVICE = "http://live.service.example/?new";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A 1000dp-tall screen lets the menu lay out item 3; RecyclerView binds holders only on
     * screen, and findViewHolderForAdapterPosition gives null for the rest.
     */
    @Test
    @Config(qualifiers = "h1000dp")
    public void lifeServiceAndWeatherOpenTheWebScreen() {
        PreferenceStore.INSTANCE.clear();
        // Offline, so that no own-sale banner from the server pushes the menu down.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Host.discharging(76);
        Host.services();
        Activity main = Host.start(new Intent(app, MainActivity.class));
        RecyclerView menu = main.findViewById(R.id.menuList);
        // Position 3 is the item that loads LIFE_SERVICE, and the test opens it with a long click.
        menu.findViewHolderForAdapterPosition(3).itemView.performLongClick();
        Activity web = Host.next();
        WebView webView = web.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(LIFE_SERVICE, shadow.getLastLoadedUrl());

        // The page's title is handed to the chrome client by hand, and the screen copies it into
        // tv_title.
        shadow.getWebChromeClient().onReceivedTitle(webView, "生活服务");
        assertEquals("生活服务", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        View close = web.findViewById(R.id.tv_finish);
        // The close button follows canGoBack, read when a page finishes loading. With history it
        // shows, and Back steps back in the web view (one goBack) instead of finishing.
        shadow.setCanGoBack(true);
        shadow.getWebViewClient().onPageFinished(webView, LIFE_SERVICE);
        assertEquals(View.VISIBLE, close.getVisibility());
        web.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(web.isFinishing());
        // Without history the close button hides and Back finishes the screen.
        shadow.setCanGoBack(false);
        shadow.getWebViewClient().onPageFinished(webView, LIFE_SERVICE);
        assertEquals(View.GONE, close.getVisibility());
        web.onBackPressed();
        assertTrue(web.isFinishing());

        // The weather row opens the same screen with the weather URL.
        main.findViewById(R.id.rl_toWeather).performClick();
        webView = Host.next().findViewById(R.id.webView);
        assertEquals("https://m.weather.example/weather/", shadowOf(webView).getLastLoadedUrl());
    }

    /**
     * Trace of the bar: progress 10 reads 80 after Host.run(100), so any value under 80 is shown
     * as 80. At 80 the bar is still visible, then after 100 it is full at 100 and hidden. 79
     * brings it back at 80, and 100 hides it at once, with no wait.
     */
    @Test
    public void progressBarThresholds() {
        // Started directly with a url extra, without the home page.
        Activity web = Host.start(new Intent(app, WebViewActivity.class).putExtra("url", LIFE_SERVICE));
        WebView webView = web.findViewById(R.id.webView);
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        ProgressBar bar = web.findViewById(R.id.progressBar);
        chrome.onProgressChanged(webView, 10);
        Host.run(100);
        assertEquals(80, bar.getProgress());
        chrome.onProgressChanged(webView, 80);
        assertEquals(View.VISIBLE, bar.getVisibility());
        Host.run(100);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(100, bar.getProgress());
        chrome.onProgressChanged(webView, 79);
        assertEquals(View.VISIBLE, bar.getVisibility());
        Host.run(100);
        assertEquals(80, bar.getProgress());
        chrome.onProgressChanged(webView, 100);
        assertEquals(View.GONE, bar.getVisibility());
    }

    /**
     * An empty stored URL counts as nothing stored and gives LIFE_SERVICE again, so setting ""
     * restores the default.
     */
    @Test
    public void lifeServiceUrlDefaultsWhenNothingStored() {
        // Cleared first so the default is read, not a value left by an earlier test.
        PreferenceStore.INSTANCE.clear();
        assertEquals(LIFE_SERVICE, AppSettings.INSTANCE.getLifeServiceUrl());
        AppSettings.INSTANCE.setLifeServiceUrl("https://life.example/");
        assertEquals("https://life.example/", AppSettings.INSTANCE.getLifeServiceUrl());
        AppSettings.INSTANCE.setLifeServiceUrl("");
        assertEquals(LIFE_SERVICE, AppSettings.INSTANCE.getLifeServiceUrl());
    }
}

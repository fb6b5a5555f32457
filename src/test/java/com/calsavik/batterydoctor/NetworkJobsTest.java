/*
 * Runs the network-driven jobs against a local stub server that is started before each test, with
 * the process-wide PreferenceStore cleared each time. Unlike MainScreenTest.main, main() here
 * keeps the splash up until the comment and data-flow configs are stored, so the tests see the
 * server's answers. Some tests feed answer bodies straight into the callbacks to check how failed,
 * partial or repeated answers are handled without the network. text() reads a TextView from either
 * an activity or a dialog, and dialogs() picks out CommonDialogs by their title text.
 */
package com.calsavik.batterydoctor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsavik.batterydoctor.activity.*;
import com.calsavik.batterydoctor.battery.AppSettings;
import com.calsavik.batterydoctor.battery.PreferenceStore;
import com.calsavik.batterydoctor.callback.*;
import com.calsavik.batterydoctor.data.*;
import com.calsavik.batterydoctor.dialog.CommonDialog;
import com.calsavik.batterydoctor.fragment.IndexFragment;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import okhttp3.ResponseBody;
import stubserver.StubServer;

import static com.calsavik.batterydoctor.Host.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1, 4 (its rule; the list itself: MainScreenTest.homePage), 5, 11, 12 against the replacement server (stubs/server), and the rules of their answers. */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        PreferenceStore.INSTANCE.clear(); // the object keeps an earlier test's preferences
        // The battery reads as discharging at 60% for every test here.
        Host.discharging(60);
    }

    /** The launcher's splash until the start-up config is stored, then skipped: the main screen. */
    static MainActivity main() {
        Activity splash = Host.launch();
        // Skipping only after both values are stored ensures the start-up requests have finished
        // against the stub before the main screen opens.
        until(() -> PreferenceStore.INSTANCE.getCommentData() != null && !PreferenceStore.INSTANCE.getDataFlow().isEmpty());
        splash.findViewById(R.id.tv_splash_jump).performClick();
        return (MainActivity) Host.next();
    }

    static IndexFragment home(MainActivity a) {
        // The first fragment in the main screen's list is the home page.
        return (IndexFragment) a.getMFragmentList().get(0);
    }

    static String text(Object view, int id) {
        // Only a Dialog or an Activity can be passed; anything else fails the cast.
        return ((TextView) (view instanceof Dialog ? ((Dialog) view).findViewById(id) : ((Activity) view).findViewById(id))).getText().toString();
    }

    static ResponseBody body(String json) {
        // A null media type is enough, because the callbacks read the body as a string.
        return ResponseBody.create(null, json);
    }

    /** The common dialogs shown so far whose title is the given one. */
    static List<Dialog> dialogs(String title) {
        // Counts every dialog shown so far in this test, including ones dismissed since, so
        // repeated showings add up.
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof CommonDialog && title.equals(text(d, R.id.title))).collect(Collectors.toList());
    }

    @Test
    public void startUpConfig() throws Exception {
        SplashActivity splash = (SplashActivity) Host.launch();
        // A status request that stays slow (network bad) ends the splash before its 8 s fallback.
        Observable.<ResponseBody>never().timeout(3, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe(new StatusCallback(new StatusLoader(splash)));
        // Polls in wall-clock time, idling the main looper on each pass so that the 3 s timeout's
        // error is delivered; the test fails if the splash is still open after 8 s.
        for (long end = System.currentTimeMillis() + 8000; !splash.isFinishing(); Host.idle()) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
        // The early end still hands over to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // The real start-up requests still complete against the stub after the splash has gone.
        until(() -> PreferenceStore.INSTANCE.getCommentData() != null && !PreferenceStore.INSTANCE.getDataFlow().isEmpty());
        CommentData c = PreferenceStore.INSTANCE.getCommentData();
        assertEquals("喜欢电池医生吗？|如果觉得好用，给我们一个好评吧！|残忍拒绝|去评分|true",
                c.getTitle() + "|" + c.getMessage() + "|" + c.getNegativeButtonText() + "|" + c.getPositiveButtonText() + "|" + c.getNeedShow());
        until(() -> AppSettings.INSTANCE.getLifeServiceUrl().equals("http://live.service.example/?new&qid=m360"));
        DataFlowBean f = DataFlowBean.Companion.parseJson(new JSONObject(PreferenceStore.INSTANCE.getDataFlow()));
        // The promotion is stored with a count of 3 and nothing shown yet.
        assertEquals("3 0 http://promo.service.example/dataflow?from=batterydoctor 流量优化",
                f.getCount() + " " + f.getCurCount() + " " + f.getUrl() + " " + f.getTitle());
    }

    @Test
    public void ownSaleNeedsTwoEntries() {
        // Offline, the home page's own request fails; one entry then loads neither banner nor menu item.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Host.services();
        MainActivity a = (MainActivity) Host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // The answer carries a single whitelist entry.
        new WhitelistCallback(new WhitelistLoader(home(a))).onNext(body("[{\"wl\":[{\"n\":\"省电专题\",\"i\":\"http://api.app-vendor.example/img/banner.png\",\"l\":\"http://x.example/\"}]}]"));
        Host.run(2000);
        // With one entry, neither the banner nor the sixth menu item appears: five items, and no
        // banner image.
        assertNull(((ImageView) a.findViewById(R.id.app_wall)).getDrawable());
        assertEquals(5, home(a).getHomeMenuAdapter().getItemCount());
    }

    @Test
    public void homeWeather() {
        MainActivity a = main();
        // Waits for the stub's weather to be shown first, so there is a value to keep.
        until(() -> text(a, R.id.weather_value).equals("北京:12℃") && text(a, R.id.PM_value).equals("PM2.5:85"));
        // A failed answer (bad JSON, or no answer) leaves the last weather shown.
        WeatherByIpCallback failed = new WeatherByIpCallback(new WeatherLoader(home(a)));
        // Both an error code in the JSON and a transport error leave the weather text as it was.
        failed.onNext(body("{\"error\":-3}"));
        failed.onError(new IOException("offline"));
        assertEquals("北京:12℃ PM2.5:85", text(a, R.id.weather_value) + " " + text(a, R.id.PM_value));
    }

    @Test
    public void ratingPrompt() {
        MainActivity a = main();
        // One-key power save closes: its broadcast brings the stored comment up.
        Robolectric.buildActivity(OneKeyPowerSaveActivity.class).setup().destroy();
        // Idling delivers the broadcast sent when the power-save screen is destroyed.
        Host.idle();
        Dialog d = dialogs("喜欢电池医生吗？").get(0);
        assertTrue(d.isShowing());
        assertEquals("如果觉得好用，给我们一个好评吧！ 残忍拒绝 去评分", text(d, R.id.message) + " " + text(d, R.id.btn_cancel) + " " + text(d, R.id.btn_confirm));
        // Cancelling closes the dialog, and switching to page 1 afterwards does not bring it back.
        d.findViewById(R.id.btn_cancel).performClick();
        ViewPager pager = a.findViewById(R.id.viewPager);
        pager.setCurrentItem(1);
        assertFalse(d.isShowing());

        CommentData c = PreferenceStore.INSTANCE.getCommentData();
        // needShow is set again and saved, because the cancel cleared it and the page-change
        // trigger shows the dialog only while it is set.
        c.setNeedShow(true);
        PreferenceStore.INSTANCE.saveCommentData(c);
        // Leaving the page of the charge state (home while discharging) brings it up too; rating opens the store.
        pager.setCurrentItem(2);
        // The same dialog instance is shown again, so d still refers to it.
        assertTrue(d.isShowing());
        d.findViewById(R.id.btn_confirm).performClick();
        assertEquals("market://details?id=com.calsavik.batterydoctor", shadowOf(a).getNextStartedActivity().getDataString());
        // Rating clears needShow, so the page change that follows shows nothing.
        assertFalse(PreferenceStore.INSTANCE.getCommentData().getNeedShow());
        pager.setCurrentItem(1);
        assertFalse(d.isShowing());
    }

    /** CommentCallback: the first comment is stored to show; one still to show is kept; a dismissed one shows again only in a new version. */
    @Test
    public void commentNeedShowRules() {
        // The first comment is stored with needShow true and the version number the callback
        // stamps.
        comment("a|b|c|d");
        assertEquals("a true 20190523", stored());
        // A second answer does not replace a comment that is still waiting to be shown.
        comment("e|f|g|h");
        assertEquals("a true 20190523", stored());
        // After the stored comment is hidden, a newer tip replaces the text but stays hidden while
        // the stored version matches.
        PreferenceStore.INSTANCE.hideComment();
        comment("e|f|g|h");
        assertEquals("e false 20190523", stored());
        CommentData old = PreferenceStore.INSTANCE.getCommentData();
        // Lowering the stored version makes the next answer count as a new version, so it is shown
        // again.
        old.setVersionNumber(20190301);
        PreferenceStore.INSTANCE.saveCommentData(old);
        comment("i|j|k|l");
        assertEquals("i true 20190523", stored());
        // The life-service address is taken from every answer, whatever happens to the comment.
        assertEquals("http://life.example/", AppSettings.INSTANCE.getLifeServiceUrl());
    }

    private static void comment(String tip) {
        // The tip is one pipe-separated string of title, message, negative button and positive
        // button.
        new CommentCallback().onNext(body("{\"data\":{\"LifeServices\":\"http://life.example/\",\"FirstTipInfo\":\"" + tip + "\"}}"));
    }

    private static String stored() {
        CommentData c = PreferenceStore.INSTANCE.getCommentData();
        return c.getTitle() + " " + c.getNeedShow() + " " + c.getVersionNumber();
    }

    @Test
    public void dataFlowPromo() {
        MainActivity a = main();
        // Each call shows the promotion once, and three calls match the count of 3 in the stored
        // config.
        a.checkDataFlow();
        a.checkDataFlow();
        a.checkDataFlow();
        List<Dialog> shown = dialogs("流量优化");
        assertEquals(3, shown.size());
        Dialog d = shown.get(0);
        assertEquals("每月免费领取 1GB 流量，省电又省流量 取消 去看看", text(d, R.id.message) + " " + text(d, R.id.btn_cancel) + " " + text(d, R.id.btn_confirm));
        // Confirming opens the promotion's address with a plain VIEW intent.
        d.findViewById(R.id.btn_confirm).performClick();
        Intent browser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://promo.service.example/dataflow?from=batterydoctor", browser.getAction() + " " + browser.getDataString());

        // A version the server has no promotion for (code 10001) clears the stored one.
        PreferenceStore.INSTANCE.saveDataFlow("{\"count\":3,\"url\":\"http://promo.service.example/\",\"title\":\"流量优化\"}");
        // Changing the package's version name changes what the loader asks the server for.
        shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).versionName = "1.1.5";
        new DataFlowLoader().load();
        // The loader clears the stored promotion asynchronously, so the test waits for the empty
        // value.
        until(() -> PreferenceStore.INSTANCE.getDataFlow().isEmpty());
        a.checkDataFlow();
        // The count stays at three: with no stored promotion, checkDataFlow shows no new dialog.
        assertEquals(3, dialogs("流量优化").size());
    }
}

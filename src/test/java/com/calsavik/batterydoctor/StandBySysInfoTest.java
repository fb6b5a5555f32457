/*
 * Checks the standby-time screen against the phone power profile, the standby list adapter's
 * header and footer arithmetic, and the system-info screen against faked network and storage. The
 * adapter test records each change notification, then lays out a real RecyclerView to see which
 * holder sits at each position. The system-info test fakes Wi-Fi, DHCP and storage through
 * Robolectric shadows. It reads the CPU hardware name and memory total from the machine's own
 * /proc files, the same source the screen reads, and expects the same result. The @After resets
 * the power profile, so the phone profile never reaches another test.
 */
package com.calsavik.batterydoctor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calsavik.batterydoctor.activity.StandByTimeActivity;
import com.calsavik.batterydoctor.activity.SysInfoActivity;
import com.calsavik.batterydoctor.adapter.StandByAdapter;
import com.calsavik.batterydoctor.data.StandByData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.calsavik.batterydoctor.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 16 and 17: standby times from the power profile, system info from the device; the list adapter's positions. */
@RunWith(RobolectricTestRunner.class)
public class StandBySysInfoTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void restoreProfile() throws Exception {
        Host.profile("");
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void standByRowsInOrderFromDrainRates() throws Exception {
        // The standby times are derived from the drain rates in the phone profile.
        Host.profile(Host.PHONE);
        com.calsavik.batterydoctor.receiver.BatteryInfo.Companion.setBatteryData(null); // a fresh process caches no battery data
        Host.discharging(50);
        Activity standBy = Host.start(new Intent(app, StandByTimeActivity.class));
        // The screen shows eight key and time pairs in a fixed order, read from its texts from top
        // to bottom.
        assertEquals(Arrays.asList("WiFi", "6小时15分钟", "蓝牙", "7小时8分钟", "GPS", "5小时0分钟", "看电影", "2小时0分钟",
                "听音乐", "6小时7分钟", "看小说", "9小时44分钟", "玩游戏", "3小时10分钟", "打电话", "5小时50分钟"), Host.texts(standBy));
    }

    @Test
    public void adapterPositionsWithHeaderAndFooter() {
        List<String> events = new ArrayList<>();
        // A mutable list is passed because addItem, removeItem and addMoreDatas change the list.
        StandByAdapter adapter = new StandByAdapter(app, new ArrayList<>(Arrays.asList(row("a"), row("b"), row("c"))));
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onItemRangeInserted(int start, int count) { events.add("+" + start + "," + count); }
            @Override public void onItemRangeRemoved(int start, int count) { events.add("-" + start + "," + count); }
            @Override public void onItemRangeChanged(int start, int count) { events.add("~" + start + "," + count); }
        });
        View header = new View(app);
        // The header takes position 0, so every data index maps to the adapter position one
        // higher.
        adapter.setHeaderView(header);
        // The footer goes after the header and the three rows, at position 4.
        adapter.setFooterView(new View(app));
        // Inserting at data index 1 gives position 2, and the rows from there to the end (x, b, c,
        // at positions 2 to 4) are marked changed.
        adapter.addItem(1, row("x"));
        // Removing data index 0 removes position 1, then marks the three remaining rows changed.
        adapter.removeItem(0);
        // The two new rows are appended after the three at positions 1 to 3, so they start at
        // position 4.
        adapter.addMoreDatas(Arrays.asList(row("y"), row("z")));
        assertEquals(Arrays.asList("+0,1", "+4,1", "+2,1", "~2,3", "-1,1", "~1,3", "+4,2"), events);
        // The count is the header, five rows and the footer.
        assertEquals(7, adapter.getItemCount());
        // Type 0 is the header, type 1 a row and type 2 the footer.
        assertEquals(Arrays.asList(0, 1, 1, 1, 1, 1, 2), Arrays.asList(adapter.getItemViewType(0), adapter.getItemViewType(1),
                adapter.getItemViewType(2), adapter.getItemViewType(3), adapter.getItemViewType(4), adapter.getItemViewType(5), adapter.getItemViewType(6)));

        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        list.setAdapter(adapter);
        // An exact 480 by 4000 size gives room for all seven positions, so each has a holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        // Position 0 holds the very header view that was set.
        assertEquals(header, list.findViewHolderForAdapterPosition(0).itemView);
        List<String> keys = new ArrayList<>();
        for (int p = 1; p <= 5; p++) {
            keys.add(((TextView) list.findViewHolderForAdapterPosition(p).itemView.findViewById(R.id.key)).getText().toString());
        }
        assertEquals(Arrays.asList("x", "b", "c", "y", "z"), keys);
    }

    private static StandByData row(String key) {
        // Only the key matters to these checks, so the value is left empty.
        return new StandByData(key, "");
    }

    @Test
    public void sysInfoReadsTheDevice() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An active connected Wi-Fi network makes the screen read the Wi-Fi details.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        // The address is given as four bytes and shown in dotted form.
        shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[]{(byte) 192, (byte) 168, 1, 23}));
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo keeps the first octet in the lowest byte, so 0x00FFFFFF reads as 255.255.255.0.
        dhcp.netmask = 0x00FFFFFF;
        shadowOf(wifi).setDhcpInfo(dhcp);
        // The data directory reports 64 units of 262144 blocks in total and 10 such units plus 5
        // blocks available.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 64 * 262144, 0, 10 * 262144 + 5);

        Activity sysInfo = Host.start(new Intent(app, SysInfoActivity.class));
        assertEquals(Build.MODEL, text(sysInfo, R.id.model));
        assertEquals("HomeNet", text(sysInfo, R.id.wifi));
        assertEquals("192.168.1.23", text(sysInfo, R.id.ipAdd));
        assertEquals("255.255.255.0", text(sysInfo, R.id.subnet));
        String hardware = null;
        // The last "Hardware" line in the file wins; with none, the value stays null.
        for (String line : Files.readAllLines(Paths.get("/proc/cpuinfo"))) {
            hardware = line.startsWith("Hardware") ? line.split(":")[1].trim() : hardware;
        }
        String processor = text(sysInfo, R.id.processor);
        // With no Hardware line the screen must show Build.HARDWARE; otherwise the line only has
        // to end with what it shows.
        assertTrue(processor, hardware == null ? processor.equals(Build.HARDWARE) : hardware.endsWith(processor));
        // The first line of /proc/meminfo is the total in kB; dividing by 1024 twice gives GB, so
        // 8000000 kB shows as "7.63G".
        String memTotal = Files.readAllLines(Paths.get("/proc/meminfo")).get(0).replaceAll("\\D", "");
        assertEquals(new DecimalFormat("0.00").format(Integer.parseInt(memTotal) / 1024f / 1024f) + "G", text(sysInfo, R.id.ram));
        assertEquals("64", text(sysInfo, R.id.totalStorage));
        // The 5 extra available blocks do not change the shown "10".
        assertEquals("10", text(sysInfo, R.id.availableStorage));

        // The screen reads the network when it starts, so a fresh activity on a mobile network is
        // needed to see the empty Wi-Fi name.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("", text(Host.start(new Intent(app, SysInfoActivity.class)), R.id.wifi));
    }
}

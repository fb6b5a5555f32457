/*
 * Feeds BatteryInfo made-up uevent files and checks the result. Large full and design charges
 * (2900000) come out divided by 1000, while small ones (2000) stay as written. A later key in the
 * app's reading order overwrites an earlier one, a value that does not parse leaves 0, and a full
 * charge the data already holds is kept. The health test walks the fallbacks from the measured
 * ratio to the stored estimate to the data's default health.
 */
package com.calsavik.batterydoctor;

import com.calsavik.batterydoctor.battery.AppSettings;
import com.calsavik.batterydoctor.battery.BatteryInfo;
import com.calsavik.batterydoctor.data.BatteryData;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static org.junit.Assert.assertEquals;

/**
 * loadBatteryData's reading of the kernel's uevent lines and getHealthPercent's fallbacks. The app runs
 * `cat` on the first power-supply uevent path that exists; the shadow points that command at a file
 * holding the lines of each case, so the app's own exec and parsing read them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.calsavik.batterydoctor.battery.BatteryInfo", shadows = BatteryDataTest.Uevent.class)
public class BatteryDataTest {

    @Implements(BatteryInfo.class)
    public static class Uevent {
        static File file;

        @Implementation
        public String getUeventCommand() {
            return "cat " + file;
        }
    }

    /** Writes the uevent lines and gives the receiver's data the process holds (the object loadBatteryData fills). */
    static BatteryData uevent(BatteryData cached, String... lines) throws Exception {
        // A fresh temp file per call, so no lines carry over from one case to the next;
        // deleteOnExit removes the files when the JVM ends.
        Uevent.file = File.createTempFile("uevent", "");
        Uevent.file.deleteOnExit();
        Files.write(Uevent.file.toPath(), Arrays.asList(lines));
        // This is receiver.BatteryInfo, not the battery.BatteryInfo object the assertions query.
        // The object passed here is the one that gets filled, and a field preset on it shows what
        // survives a read.
        com.calsavik.batterydoctor.receiver.BatteryInfo.Companion.setBatteryData(cached);
        return cached;
    }

    @Test
    public void ueventKeysReadInOrderAndRescaled() throws Exception {
        BatteryData d = uevent(new BatteryData(), "POWER_SUPPLY_CHARGE_FULL=2900000", "POWER_SUPPLY_CHARGE_FULL_DESIGN=3000000",
                "POWER_SUPPLY_CHARGE_NOW=1500000", "POWER_SUPPLY_CYCLE_COUNT=12");
        // The getter runs first, and d's fields are asserted only after BatteryInfo has read the
        // file into it. CHARGE_NOW keeps 1500000 exactly as written.
        assertEquals(2900, BatteryInfo.INSTANCE.getChargeFull());
        assertEquals(Arrays.asList(2900, 3000, 1500000, 12), Arrays.asList(d.getChargeFull(), d.getChargeFullDesign(), d.getChargeNow(), d.getCycleCount()));

        // The keys are read CHARGE_FULL, BATT_FCC, BATTERYFCC whatever the line order: the last read wins.
        uevent(new BatteryData(), "POWER_SUPPLY_BATTERYFCC=3100", "POWER_SUPPLY_CHARGE_FULL=2000", "POWER_SUPPLY_BATT_FCC=2500");
        assertEquals(3100, BatteryInfo.INSTANCE.getChargeFull());
        // A later key that does not parse leaves 0 and wipes out the 2000 read from CHARGE_FULL.
        uevent(new BatteryData(), "POWER_SUPPLY_CHARGE_FULL=2000", "POWER_SUPPLY_BATT_FCC=bad");
        assertEquals(0, BatteryInfo.INSTANCE.getChargeFull());
        // BATT_RM replaces CHARGE_NOW; without a design key the power profile's capacity stands in.
        d = uevent(new BatteryData(), "POWER_SUPPLY_CHARGE_NOW=1500", "POWER_SUPPLY_BATT_RM=1400");
        assertEquals(0, BatteryInfo.INSTANCE.getCycleCount());
        assertEquals(Arrays.asList(1400, BatteryInfo.INSTANCE.readBatteryCapacity()), Arrays.asList(d.getChargeNow(), d.getChargeFullDesign()));
        // A full charge the receiver's data already holds stays.
        BatteryData held = new BatteryData();
        held.setChargeFull(2500);
        uevent(held, "POWER_SUPPLY_CHARGE_FULL=2000");
        assertEquals(2500, BatteryInfo.INSTANCE.getChargeFull());
    }

    @Test
    public void healthPercentFallbacks() throws Exception {
        AppSettings.INSTANCE.setBatteryHealth(77);
        BatteryData d = new BatteryData();
        d.setDefaultHealth(88);
        uevent(d, "POWER_SUPPLY_CHARGE_FULL=2900", "POWER_SUPPLY_CHARGE_FULL_DESIGN=3000");
        // 2900 of 3000 is 96.7 %, reported as 96, so the fraction is dropped. Neither the stored
        // 77 nor the default 88 is used while the ratio exists.
        assertEquals(96, BatteryInfo.INSTANCE.getHealthPercent());
        // Setting defaultHealth after uevent still counts, because the same object is read when
        // getHealthPercent runs.
        uevent(d = new BatteryData(), "POWER_SUPPLY_CHARGE_FULL_DESIGN=3000");
        d.setDefaultHealth(88);
        assertEquals(77, BatteryInfo.INSTANCE.getHealthPercent());
        AppSettings.INSTANCE.setBatteryHealth(0);
        // With the stored estimate at 0 the data's own default of 88 is used; the file and the
        // data from the previous call still apply.
        assertEquals(88, BatteryInfo.INSTANCE.getHealthPercent());
        uevent(d = new BatteryData(), "POWER_SUPPLY_CHARGE_FULL=2900", "POWER_SUPPLY_CHARGE_FULL_DESIGN=bad");
        d.setDefaultHealth(88);
        // A design charge that does not parse also falls back to the default.
        assertEquals(88, BatteryInfo.INSTANCE.getHealthPercent());
    }
}

package com.norvidor.racks;

import cn.com.broadlink.blnetwork.BLNetwork;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.norvidor.racks.net.OldModuleNetUnit;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/**
 * Test helper: points the network stand-in at a LAN file and clears what the app keeps in statics,
 * which outlive a test in Robolectric's shared sandbox. Call it before the first screen starts.
 */
public final class Lan {

    public static final String RACK = "b4:43:0d:10:00:01";
    public static final String NEW_RACK = "b4:43:0d:10:00:02";
    public static final String A1 = "b4:43:0d:10:00:03";
    public static final String PAIRING = "b4:43:0d:10:00:04";

    private Lan() {
    }

    /** The sample LAN of stubs/lan.json. */
    public static void sample() throws Exception {
        use(new File("stubs/lan.json"));
    }

    /** A LAN of the given JSON array of devices. */
    public static void of(String devices) throws Exception {
        File file = File.createTempFile("lan", ".json");
        // The file lasts until the JVM exits, not just until the test ends.
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        // UTF-8 keeps Chinese device names intact.
        out.write(devices.getBytes("UTF-8"));
        out.close();
        use(file);
    }

    private static void use(File file) throws Exception {
        // The file path is set before the singletons are cleared, so whatever rebuilds them next
        // sees this LAN.
        System.setProperty("blnetwork.lan", file.getPath());
        setStatic(BLNetwork.class, "mInstance", null);
        setStatic(OldModuleNetUnit.class, "mOldModuleNetUnit", null);
        // Helper and count are cleared together; a helper left from an earlier test would
        // otherwise be handed out again.
        setStatic(OpenHelperManager.class, "helper", null);
        setStatic(OpenHelperManager.class, "instanceCount", 0);
        RacksApplication.mBlNetwork = null;
        RacksApplication.mControlDevice = null;
        RacksApplication.allDeviceList.clear();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField sees only fields declared on this class, not inherited ones.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}

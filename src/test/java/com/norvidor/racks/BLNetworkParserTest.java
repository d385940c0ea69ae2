/*
 * Checks BLNetworkParser's JSON request builders by passing them through BLNetwork.requestDispatch
 * and reading the answers with the parser's static readers. The first test is one ordered scenario
 * in which each step depends on the state left by the one before. The rack reads OFFLINE until
 * initBLNetWork, a rename shows up in the device list, and a delete makes every later request to
 * that mac answer -101. Easy config then brings the pairing device into the list. The second test
 * needs no network; it pins the byte framing of packageV2Data and the fallback values of the
 * readers.
 */
package com.norvidor.racks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norvidor.dooyapasers.BLDooyaPasers;
import com.norvidor.racks.net.BLNetworkParser;
import com.norvidor.racks.net.ByteResult;

import cn.com.broadlink.blnetwork.BLNetwork;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 18: BLNetworkParser's requests as the network library answers them, and its result readers. */
@RunWith(RobolectricTestRunner.class)
public class BLNetworkParserTest {

    /**
     * JUnit builds a new instance for each test, so this initializer picks up the application of
     * each test's own Robolectric environment.
     */
    private final RacksApplication mApp = (RacksApplication) RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        mApp.finish();
    }

    private BLNetwork lan() {
        return BLNetwork.getInstanceBLNetwork(mApp);
    }

    /**
     * code() returns only the result code. getResultCode gives -999 when the answer is not JSON or
     * has no code, as the second test shows.
     */
    private int code(String request) {
        return BLNetworkParser.getResultCode(lan().requestDispatch(request));
    }

    @Test
    public void requestsReachTheLibraryAndAnswersAreRead() throws Exception {
        Lan.sample();
        String list = lan().requestDispatch(BLNetworkParser.listUpdateDevice());
        assertTrue(list.contains(Lan.RACK) && !list.contains(Lan.PAIRING));
        assertEquals("OFFLINE", BLNetworkParser.getStringParam("status",
                lan().requestDispatch(BLNetworkParser.getDeviceState(Lan.RACK))));
        // After initBLNetWork, the same status request answers LOCAL instead of OFFLINE.
        mApp.initBLNetWork();
        assertEquals("LOCAL", BLNetworkParser.getStringParam("status",
                lan().requestDispatch(BLNetworkParser.getDeviceState(Lan.RACK))));

        assertEquals(0, code(BLNetworkParser.updateDevice(Lan.RACK, "主卧晾衣架", 0)));
        assertTrue(lan().requestDispatch(BLNetworkParser.listUpdateDevice()).contains("主卧晾衣架"));

        BLDooyaPasers codec = BLDooyaPasers.getInstance();
        ByteResult rack = BLNetworkParser.getByteResult(lan().requestDispatch(
                BLNetworkParser.setData(Lan.RACK, codec.queryRacksDeviceStatue())));
        assertEquals(0, rack.getCode());
        assertNotNull(codec.parseRacksInfo(rack.getData()));
        // The new rack's query is wrapped by packageV2Data before setData while the old rack's is
        // sent as is, and each answer is read by its own parse method.
        ByteResult newRack = BLNetworkParser.getByteResult(lan().requestDispatch(
                BLNetworkParser.setData(Lan.NEW_RACK, BLNetworkParser.packageV2Data(codec.queryNewRacksDeviceStatue()))));
        assertEquals(0, newRack.getCode());
        assertNotNull(codec.parseNewRacksInfo(newRack.getData()));

        assertEquals(0, code(BLNetworkParser.deleteDevice(Lan.RACK)));
        // A second delete of the same mac answers -101, and so does a data request to that mac
        // afterwards.
        assertEquals(-101, code(BLNetworkParser.deleteDevice(Lan.RACK)));
        assertEquals(-101, code(BLNetworkParser.setData(Lan.RACK, codec.queryRacksDeviceStatue())));

        assertEquals(0, code(BLNetworkParser.easyConfig("Home", "secret", "192.168.1.1")));
        assertTrue(lan().requestDispatch(BLNetworkParser.listUpdateDevice()).contains(Lan.PAIRING));
        // easyConfig without the third argument is answered with -100, while the three-argument
        // form succeeded; cancelConfig then answers 0.
        assertEquals(-100, code(BLNetworkParser.easyConfig("Home", "secret")));
        assertEquals(0, code(BLNetworkParser.cancelConfig()));
    }

    @Test
    public void buildersAndReadersKeepTheirShapes() {
        // packageV2Data prefixes the payload with its length as two bytes, low byte first. Three
        // bytes give {3,0,1,2,3}, and 0x123 bytes give 0x125 bytes starting 0x23, 0x01. A null
        // payload returns null.
        assertArrayEquals(new byte[] {3, 0, 1, 2, 3}, BLNetworkParser.packageV2Data(new byte[] {1, 2, 3}));
        byte[] big = BLNetworkParser.packageV2Data(new byte[0x123]);
        assertEquals(0x125, big.length);
        assertArrayEquals(new byte[] {0x23, 0x01}, new byte[] {big[0], big[1]});
        assertNull(BLNetworkParser.packageV2Data(null));

        // With a null mac the request has no mac key, timertask is 1, and the data is written as
        // signed Java bytes, so 0xFF appears as -1.
        String timed = BLNetworkParser.setTimeData(null, new byte[] {1, (byte) 0xFF});
        assertFalse(timed.contains("mac"));
        assertTrue(timed.contains("\"timertask\":1") && timed.contains("[1,-1]"));
        assertEquals("device_firmware", BLNetworkParser.getStringParam("command", BLNetworkParser.getFirmwareVersion(Lan.A1)));
        assertEquals("http://u/f.bin", BLNetworkParser.getStringParam("url", BLNetworkParser.WIFI_Upgrade(Lan.A1, "http://u/f.bin")));

        // The readers' fallbacks are -999 for a missing or unreadable code, null for a missing
        // string parameter, and null ByteResult for empty text.
        assertEquals(-999, BLNetworkParser.getResultCode("not json"));
        assertEquals(-999, BLNetworkParser.getResultCode("{\"msg\":\"x\"}"));
        assertNull(BLNetworkParser.getStringParam("status", "{\"code\":0}"));
        assertNull(BLNetworkParser.getByteResult(""));
    }
}

package cn.com.broadlink.blnetwork;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the network-library stand-in: one simulated device of the LAN. The racks (20098, 20244)
 * keep their state and answer the frames laid out in stubs/jni/BLDooyaPasers.c; motion and the
 * timed functions follow the clock. The A1 (10004) answers the refresh frame of
 * BLNetworkDataParse with its readings and keeps IFTTT tasks.
 */
class LanDevice {

    private static final int RACK = 20098, NEW_RACK = 20244, A1 = 10004;

    private static final int UP = 0x01, DOWN = 0x02, SHUT = 0x04, LIGHT = 0x08, CLEAN = 0x10, DRYING = 0x20;

    private static final long TRAVEL = 5000, MINUTE = 60000;

    final JSONObject mInfo;

    final int mType;

    boolean mPairing;

    // Milliseconds of travel below the upper limit as of mAt; mDir -1 up, 1 down, 0 still.
    private long mPos, mAt;

    private int mDir;

    private boolean mLight;

    private long mCleanEnd, mDryEnd, mWindEnd, mAnionEnd;

    private int mDryAll;

    private final Map<String, JSONObject> mTasks = new LinkedHashMap<String, JSONObject>();

    private int mNextIndex = 1;

    LanDevice(JSONObject info) throws JSONException {
        mInfo = info;
        mType = info.getInt("type");
        mPairing = info.optBoolean("pairing");
    }

    JSONObject probe() throws JSONException {
        JSONObject entry = new JSONObject();
        for (String key : new String[] { "mac", "type", "name", "lock", "password", "id", "subdevice",
                "key" }) {
            entry.put(key, mInfo.get(key));
        }
        return entry;
    }

    byte[] answer(byte[] f) throws JSONException {
        long now = System.currentTimeMillis();
        move(now);
        if (f.length > 2 && (f[0] & 0xff | (f[1] & 0xff) << 8) == f.length - 2) {
            f = Arrays.copyOfRange(f, 2, f.length);
        }
        if (mType == RACK && f[0] == 0x11) {
            setRack(f[1], f[2] & 0xff, now);
        } else if (mType == NEW_RACK && f[0] == 0x21) {
            mDir = (f[1] & 0x01) == 0 ? mDir : f[2] == 1 ? -1 : f[2] == 2 ? 1 : 0;
            mWindEnd = (f[1] & 0x02) == 0 ? mWindEnd : now + f[3] * 30 * MINUTE;
            mLight = (f[1] & 0x04) == 0 ? mLight : f[4] != 0;
            mDryEnd = (f[1] & 0x08) == 0 ? mDryEnd : now + f[5] * 30 * MINUTE;
            mCleanEnd = (f[1] & 0x10) == 0 ? mCleanEnd : now + f[6] * 20 * MINUTE;
            mAnionEnd = (f[1] & 0x20) == 0 ? mAnionEnd : now + f[7] * 20 * MINUTE;
        } else if (!(mType == RACK && f[0] == 0x10 || mType == NEW_RACK && f[0] == 0x20
                || mType == A1 && f[0] == 0x30)) {
            return null;
        }
        move(now);
        byte end = (byte) (mPos == 0 ? 1 : mPos == TRAVEL ? 2 : 0);
        if (mType == RACK) {
            int mode = (mDir < 0 ? UP : mDir > 0 ? DOWN : SHUT) | (mLight ? LIGHT : 0)
                    | (mCleanEnd > now ? CLEAN : 0) | (mDryEnd > now ? DRYING : 0);
            return new byte[] { 0x12, (byte) mode, end, 0, left(mDryEnd, now), (byte) mDryAll,
                    left(mCleanEnd, now), 20 };
        }
        if (mType == NEW_RACK) {
            return new byte[] { 0x22, on(mAnionEnd, now), on(mCleanEnd, now), on(mDryEnd, now),
                    (byte) (mLight ? 1 : 0), on(mWindEnd, now), end,
                    (byte) (mDir < 0 ? 1 : mDir > 0 ? 2 : 0), 0, left(mCleanEnd, now),
                    left(mDryEnd, now), left(mAnionEnd, now), left(mWindEnd, now) };
        }
        int t = (int) Math.round(mInfo.getDouble("temperature") * 10);
        int h = (int) Math.round(mInfo.getDouble("humidity") * 10);
        return new byte[] { 0x31, (byte) t, (byte) (t >> 8), (byte) h, (byte) (h >> 8),
                (byte) mInfo.getInt("light"), (byte) mInfo.getInt("air"), (byte) mInfo.getInt("noisy") };
    }

    private void setRack(int mode, int minutes, long now) {
        if ((mode & UP) != 0) {
            mDir = -1;
        }
        if ((mode & DOWN) != 0) {
            mDir = 1;
        }
        if ((mode & SHUT) != 0) {
            mDir = 0;
        }
        if ((mode & LIGHT) != 0) {
            mLight = !mLight;
        }
        if ((mode & CLEAN) != 0) {
            mCleanEnd = mCleanEnd > now ? 0 : now + 20 * MINUTE;
        }
        if ((mode & DRYING) != 0) {
            mDryAll = mDryEnd > now ? 0 : minutes;
            mDryEnd = now + mDryAll * MINUTE;
        }
    }

    private void move(long now) {
        mPos = Math.max(0, Math.min(TRAVEL, mPos + mDir * (now - mAt)));
        mAt = now;
        if (mPos == 0 && mDir < 0 || mPos == TRAVEL && mDir > 0) {
            mDir = 0;
        }
    }

    private static byte left(long end, long now) {
        return (byte) (end > now ? (end - now + MINUTE - 1) / MINUTE : 0);
    }

    private static byte on(long end, long now) {
        return (byte) (end > now ? 1 : 0);
    }

    /**
     * IFTTT tasks of an A1: 0xA3 adds one (a repeated add of the same task keeps the first) and
     * answers its index; 0xA2 lists them; 0xA4 deletes the one with the given index and lists
     * the rest.
     */
    int task(JSONObject in, JSONObject out) throws JSONException {
        if (mType != A1) {
            return -4;
        }
        int api = in.getInt("api_id");
        if (api == 0xA3) {
            in.remove("api_id");
            in.remove("command");
            int index = mNextIndex++;
            mTasks.put(String.valueOf(index), in.put("index", index));
            out.put("index", index);
            return 0;
        }
        if (api == 0xA4 && !removeTask(in.getInt("index"))) {
            return -101;
        }
        JSONArray list = new JSONArray();
        for (JSONObject task : mTasks.values()) {
            list.put(task);
        }
        out.put("list", list);
        return 0;
    }

    private boolean removeTask(int index) throws JSONException {
        for (Iterator<JSONObject> it = mTasks.values().iterator(); it.hasNext();) {
            if (it.next().getInt("index") == index) {
                it.remove();
                return true;
            }
        }
        return false;
    }
}

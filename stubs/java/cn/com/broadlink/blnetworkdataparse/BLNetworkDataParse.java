package cn.com.broadlink.blnetworkdataparse;

/**
 * Stand-in for the network library's data parser: the A1 refresh frame and its answer.
 * Refresh: 30. Answer: 31 temperature*10 (2 bytes, signed, little-endian) humidity*10 (2 bytes,
 * little-endian) light air noisy.
 */
public class BLNetworkDataParse {

    private static BLNetworkDataParse mInstance;

    public static synchronized BLNetworkDataParse getInstance() {
        if (mInstance == null) {
            mInstance = new BLNetworkDataParse();
        }
        return mInstance;
    }

    public byte[] BLeAirRefreshBytes() {
        return new byte[] { 0x30 };
    }

    public BLeAir1Info BLeAirRefreshResultParse(byte[] data) {
        if (data == null || data.length != 8 || data[0] != 0x31) {
            return null;
        }
        BLeAir1Info info = new BLeAir1Info();
        info.mTemperature = (short) (data[1] & 0xff | data[2] << 8) / 10f;
        info.mHumidity = (data[3] & 0xff | (data[4] & 0xff) << 8) / 10f;
        info.mLight = data[5];
        info.mAir = data[6];
        info.mNoisy = data[7];
        return info;
    }
}

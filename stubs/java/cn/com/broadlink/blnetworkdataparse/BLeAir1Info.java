package cn.com.broadlink.blnetworkdataparse;

/**
 * Stand-in for the network library's A1 readings, filled by BLNetworkDataParse.
 */
public class BLeAir1Info {
    float mTemperature;
    float mHumidity;
    int mLight;
    int mAir;
    int mNoisy;

    public float getTemperature() {
        return mTemperature;
    }

    public float getHumidity() {
        return mHumidity;
    }

    public int getLight() {
        return mLight;
    }

    public int getAir() {
        return mAir;
    }

    public int getNoisy() {
        return mNoisy;
    }
}

package com.norvidor.racks.common;

import cn.com.broadlink.blnetwork.BLNetwork;
import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLeAir1Info;

import com.norvidor.racks.data.A1DataInfo;
import com.norvidor.racks.net.BLNetworkParser;
import com.norvidor.racks.net.ByteResult;
import com.norvidor.racks.net.data.ResultDataInfo;

/**
 * Sends bytes to a device through the network library's passthrough request. Each call blocks
 * until the library answers; null means it gave no answer.
 */
public class SDKDataPassthroughUnit {

    private BLNetwork mBlNetwork;

    public SDKDataPassthroughUnit(BLNetwork blNetwork) {
        mBlNetwork = blNetwork;
    }

    public ResultDataInfo sendByteData(String mac, String type, byte[] data) {
        ByteResult byteResult = passthrough(mac, data);
        if (byteResult == null) {
            return null;
        }
        ResultDataInfo resultDataInfo = new ResultDataInfo();
        // The library's code is copied as is. A non-zero code still returns an object, and the
        // caller must check it.
        resultDataInfo.setCode(byteResult.getCode());
        resultDataInfo.setData(byteResult.getData());
        return resultDataInfo;
    }

    /**
     * Sends the A1 refresh frame and reads the readings from the answer; null also when a
     * successful answer cannot be parsed.
     */
    public A1DataInfo sendDataToA1(String mac) {
        // One shared parser builds the refresh frame and reads its answer.
        BLNetworkDataParse dataParse = BLNetworkDataParse.getInstance();
        ByteResult byteResult = passthrough(mac, dataParse.BLeAirRefreshBytes());
        if (byteResult == null) {
            return null;
        }
        A1DataInfo a1DataInfo = new A1DataInfo();
        a1DataInfo.setCode(byteResult.getCode());
        // Readings are parsed only on code 0. Any other code returns the code with all readings at
        // zero.
        if (byteResult.getCode() == 0) {
            BLeAir1Info info = dataParse.BLeAirRefreshResultParse(byteResult.getData());
            if (info == null) {
                // A successful answer that cannot be parsed gives null, the same as no answer.
                return null;
            }
            a1DataInfo.temperature = info.getTemperature();
            a1DataInfo.humidity = info.getHumidity();
            a1DataInfo.light = info.getLight();
            a1DataInfo.air = info.getAir();
            a1DataInfo.noisy = info.getNoisy();
        }
        return a1DataInfo;
    }

    private ByteResult passthrough(String mac, byte[] data) {
        // Blocks the calling thread until requestDispatch returns.
        return BLNetworkParser.getByteResult(mBlNetwork.requestDispatch(BLNetworkParser.setData(mac, data)));
    }
}

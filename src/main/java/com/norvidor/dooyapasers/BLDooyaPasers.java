/*
 * Loads a native library and exposes it through one lazily created shared instance whose native
 * methods return byte arrays or turn a byte array payload into a NewRacksInfo or RacksInfo object.
 */
package com.norvidor.dooyapasers;

import com.norvidor.dooyapasers.data.NewRacksInfo;
import com.norvidor.dooyapasers.data.RacksInfo;

public class BLDooyaPasers {
    
    static {
        // Runs at class initialization, so the library is linked before any native method is
        // called.
        System.loadLibrary("BLDooyaPasers");
    }
    
    private static BLDooyaPasers mBLCommonRackParse;

    private BLDooyaPasers() {
        
    }

    public static BLDooyaPasers getInstance() {
        if (mBLCommonRackParse == null) {
            mBLCommonRackParse = new BLDooyaPasers();
        }
        return mBLCommonRackParse;
    }

  /**
   * 查询新衣架状态
   */
  public native byte[] queryNewRacksDeviceStatue();

  /**
   * 查询衣架状态
   */
  public native byte[] queryRacksDeviceStatue();

  /**
   * 解析新衣架设备数据
   */
  public native NewRacksInfo parseNewRacksInfo(byte[] payload);

  /**
   * 设置新衣架设备数据
   */
  public native byte[] setNewRacksstatue(int flag, int action, int windDry, int light,
      int hotDry, int disinfection, int anion);

  /**
   * 解析衣架设备数据
   */
  public native RacksInfo parseRacksInfo(byte[] payload);

  /**
   * 设置衣架数据
   */
  public native byte[] setRacksstatue(int mode, int time);
}

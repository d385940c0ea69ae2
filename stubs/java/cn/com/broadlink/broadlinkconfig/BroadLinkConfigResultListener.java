package cn.com.broadlink.broadlinkconfig;

/**
 * Stand-in for the Wi-Fi config library's result listener: 0 joined, 1 failed.
 */
public interface BroadLinkConfigResultListener {
    void configResultCallBack(int result);
}

// Stand-in for the Juhe SDK's DataCallBack: the answer to a JuheData request, given on the main thread.
package com.thinkland.sdk.android;

public interface DataCallBack {
    void onSuccess(int statusCode, String responseString);

    void onFailure(int statusCode, String responseString, Throwable throwable);

    void onFinish();
}

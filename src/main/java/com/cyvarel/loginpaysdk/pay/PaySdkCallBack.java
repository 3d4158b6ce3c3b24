package com.cyvarel.loginpaysdk.pay;

public interface PaySdkCallBack {
    /** The pay server's result code and its data (or message when it refused). */
    void callback(String resultCode, String msg);

    /** The pay server could not be reached or answered with no result. */
    void exceptionCallBack(String msg);
}

package com.cyvarel.loginpaysdk.net;

public class NetConfig {
    /** The page the pay provider returns to once the order is paid. */
    public static final String PAY_RETURN_URL = "http://localhost/paypal/return";

    /** The pay server's address, set by the host before paying. */
    public static String payServerUrl = "";
}

/*
 * Receives each accepted reply as its method name plus the full extras bundle.
 */
package com.alipay.vr.pay.sdk;

import android.os.Bundle;

public interface VrPayCallback {

    void onResponse(String method, Bundle result);
}

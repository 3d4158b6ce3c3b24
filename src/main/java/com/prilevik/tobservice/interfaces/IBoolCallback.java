package com.prilevik.tobservice.interfaces;

/** Hands on the boolean result of an IPBS call. */
public interface IBoolCallback {
    void callback(boolean result);
}

package com.prilevik.tobservice.interfaces;

/** Hands on the long result of an IPBS call. */
public interface ILongCallback {
    void callback(long result);
}

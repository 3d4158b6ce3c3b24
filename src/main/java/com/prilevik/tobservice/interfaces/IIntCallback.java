package com.prilevik.tobservice.interfaces;

/** Hands on the int result of an IPBS call. */
public interface IIntCallback {
    void callback(int result);
}

package com.prilevik.tobservice.enums;

/** A parameter type of IPBS; its values belong to the headset service. */
public enum PBS_SwitchEnum {
}

/*
 * Declares operations whose names group them by prefix into control, key, screen, wake-lock,
 * property and player calls; implementations supply all behaviour. Most take an enum that selects
 * the action. Results come back through callback interfaces named for an int, bool or long value,
 * while one query returns a String directly.
 */
package com.prilevik.tobservice.interfaces;

import com.prilevik.tobservice.enums.PBS_DeviceControlEnum;
import com.prilevik.tobservice.enums.PBS_HomeEventEnum;
import com.prilevik.tobservice.enums.PBS_HomeFunctionEnum;
import com.prilevik.tobservice.enums.PBS_PackageControlEnum;
import com.prilevik.tobservice.enums.PBS_PowerOnOffLogoEnum;
import com.prilevik.tobservice.enums.PBS_ScreenOffDelayTimeEnum;
import com.prilevik.tobservice.enums.PBS_SleepDelayTimeEnum;
import com.prilevik.tobservice.enums.PBS_SwitchEnum;
import com.prilevik.tobservice.enums.PBS_SystemFunctionSwitchEnum;
import com.prilevik.tobservice.enums.PBS_SystemInfoEnum;
import com.prilevik.tobservice.enums.PBS_USBConfigModeEnum;
import com.prilevik.tobservice.enums.PBS_VideoPlayMode;

public interface IPBS {

    /**
     * The outcome comes back through the int callback rather than a return value.
     */
    void pbsControlSetDeviceAction(PBS_DeviceControlEnum action,IIntCallback callback);
    void pbsControlAPPManger(PBS_PackageControlEnum packageControl, String packageName, int flag, IIntCallback callback);
    void pbsControlSetPowerOffWithUSBCable(PBS_SwitchEnum action,int delay_time);
    /**
     * Takes the network name, password and an int security value; success is reported through the
     * boolean callback.
     */
    void pbsControlSetAutoConnectWIFI(String SSID, String password, int security, IBoolCallback callback);
    void pbsControlClearAutoConnectWIFI(IBoolCallback callback);
    /**
     * The key enable and disable calls come in pairs, with no arguments and no result.
     */
    void pbsDisableBackKey();
    void pbsEnableBackKey();
    void pbsDisableEnterKey();
    void pbsEnableEnterKey();
    void pbsDisableVolumeKey();
    void pbsEnableVolumeKey();
    void pbsScreenOff();
    void pbsScreenOn();
    void pbsReleaseWakeLock();
    void pbsAcquireWakeLock();
    void pbsAppSetAPPAsHome(String packageName, String activity, int flag);
    /**
     * This is the only method here that returns its result directly; an enum picks the item and an
     * int index goes with it.
     */
    String pbsStateGetDeviceInfo(PBS_SystemInfoEnum info,int index);
    void pbsWriteConfigFileToDataLocal(String filename,String content,IBoolCallback callback);
    void pbsSwitchSetUsbConfigurationOption(PBS_USBConfigModeEnum usbConfigMode,int flag);
    void pbsSwitchSystemFunction(PBS_SystemFunctionSwitchEnum action,PBS_SwitchEnum selection,int flag);
    void pbsPropertySetScreenOffDelay(PBS_ScreenOffDelayTimeEnum delayValue,IIntCallback callback);
    void pbsPropertySetSleepDelay(PBS_SleepDelayTimeEnum delayValue);
    void pbsPropertySetPowerOnOffLogo(PBS_PowerOnOffLogoEnum logoValue, String fileName,int isFullPath,IBoolCallback callback);
    void pbsPropertySetHomeKey(PBS_HomeEventEnum eventValue,PBS_HomeFunctionEnum functionValue,IBoolCallback callback);
    /**
     * Adds to pbsPropertySetHomeKey an int type and a target package and activity.
     */
    void pbsPropertySetHomeKeyAll(PBS_HomeEventEnum event,PBS_HomeFunctionEnum function,int type,String packageName,String activity,IBoolCallback callback);
    void pbsResetAllKeyToDefault(IBoolCallback callback);
    /**
     * Short and long presses are switched by separate flags.
     */
    void pbsPropertyDisablePowerKey(boolean shortPress,boolean longPress,IIntCallback callback);

    /**
     * The player calls that follow share a String type argument, whose accepted values are not
     * defined here.
     */
    void pbsPlayerOpenPlayer(String type);
    void pbsPlayerStopPlayer(String type);
    void pbsPlayerContinuePlay(String type);
    void pbsPlayerPause(String type);
    void pbsPlayerPrepare(String type);
    void pbsPlayerStart(String type);
    void pbsPlayerSetControlUI(PBS_SwitchEnum uiState);
    void pbsPlayerSeekVideo(long time);
    void pbsPlayerSetSingleVideoLoop(PBS_SwitchEnum isLoop);
    void pbsPlayerSetMultiVideoLoop(PBS_SwitchEnum isLoop);
    void pbsPlayerSetMultiVideoJump(boolean isJump);
    /**
     * The playlist is passed as one String, and the int callback carries the result.
     */
    void pbsPlayerSetMultiVideoList(String playList,IIntCallback resultListener);
    void pbsPlayerGetCurPlayState(IIntCallback resultListener);
    /**
     * Progress and duration come back as long values through the long callback, the latter looked
     * up by URL.
     */
    void pbsPlayerGetCurProgress(String playType,ILongCallback resultListener);
    void pbsPlayerGetDuration(String url,ILongCallback resultListener);
    void pbsPlayerDeviceRecenter();
    void pbsPlayerSetPlayerMode(PBS_VideoPlayMode videoPlayMode);
    void pbsPlayerPlayCompleteFinishLauncher(PBS_SwitchEnum isFinish);


}

/*
 * Stores and reads device configuration as key/value pairs in one private Android
 * SharedPreferences file named by SHARE_NAME. Every getter and setter reopens that same file, so
 * values written by one method are visible to the others under the same key. Setters write one
 * entry each and persist it at once; getters fall back to a fixed default when the key is absent.
 */
package com.prilelor.terminal.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
    /**
     * The key constants below name entries in the shared file, but every method accepts any key
     * string, so a misspelled key reads as absent rather than failing.
     */
    public static final String CONFIG_PARAM_IP = "config_param_IP";
    public static final String CONFIG_PARAM_PORT = "config_param_port";
    public static final String CONFIG_PARAM_ONLINE = "config_param_online";
    public static final String CONFIG_PARAM_VERIFICATION = "config_param_verification";
    public static final String DEVICE_NAME = "DEVICE_NAME";

    /**
     * 显示过滤
     */
    public static final String CONFIG_PARAM_DISPLAY_ROTATE = "CONFIG_PARAM_DISPLAY_ROTATE";
    public static final String CONFIG_PARAM_DISPLAY_RED = "CONFIG_PARAM_DISPLAY_RED";
    public static final String CONFIG_PARAM_DISPLAY_GREEN = "CONFIG_PARAM_DISPLAY_GREEN";
    public static final String CONFIG_PARAM_DISPLAY_BLUE = "CONFIG_PARAM_DISPLAY_BLUE";
    public static final String CONFIG_PARAM_DISPLAY_BRIGHT = "CONFIG_PARAM_DISPLAY_BRIGHT";
    public static final String CONFIG_PARAM_DISPLAY_CONTRAST = "CONFIG_PARAM_DISPLAY_CONTRAST";

    public static final String CONFIG_PARAM_POWERON_TIME = "CONFIG_PARAM_POWERON_TIME";
    public static final String CONFIG_PARAM_POWEROFF_TIME = "CONFIG_PARAM_POWEROFF_TIME";

    public static final String CONFIG_PARAM_VOLUME = "CONFIG_PARAM_VOLUME";
    public static final String CONFIG_PARAM_MAXVOLUME = "CONFIG_PARAM_MAXVOLUME";
    public static final String CONFIG_PARAM_PLAYINDEX = "CONFIG_PARAM_PLAYINDEX";
    public static final String CONFIG_PARAM_PLAYMODEL = "CONFIG_PARAM_PLAYMODEL";
    public static final String CONFIG_PARAM_POWER_STATE = "CONFIG_PARAM_POWER_STATE";

    public static final String CONFIG_PARAM_CONNECTINFO = "CONFIG_PARAM_CONNECTINFO";
    /**
     * Every method opens the file under this name, so changing it leaves previously stored values
     * unreachable.
     */
    public static final String SHARE_NAME = "config";

    /**
     * 获取本地配置string
     */
    public static String getSharePrefrencesString(Context context,
                                                  String configName) {
        SharedPreferences sharedata = context.getSharedPreferences(
                SHARE_NAME, Context.MODE_PRIVATE);
        // Returns null when the key was never stored, for example when no IP has been saved yet,
        // so callers must handle null.
        return sharedata.getString(configName, null);
    }

    /**
     * 添加配置string
     */
    public static void setSharePrefrencesString(Context context,
                                                String configName, String value) {
        SharedPreferences sharedata = context.getSharedPreferences(
                SHARE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedata.edit();
        editor.putString(configName, value);
        // commit writes to disk synchronously before returning, so calling this from the UI thread
        // blocks it until the write finishes.
        editor.commit();
    }


    /**
     * 添加配置int
     */
    public static void setSharePrefrencesInteger(Context context,
                                                 String configName, int value) {
        SharedPreferences sharedata = context.getSharedPreferences(
                SHARE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedata.edit();
        // SharedPreferences keeps the stored type per key, so later reading this key with the
        // string or boolean getter throws ClassCastException.
        editor.putInt(configName, value);
        editor.commit();
    }

    /**
     * 添加配置boolean
     */
    public static void setSharePrefrencesBoolean(Context context,
                                                 String configName, boolean value) {
        SharedPreferences sharedata = context.getSharedPreferences(
                SHARE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedata.edit();
        editor.putBoolean(configName, value);
        editor.commit();
    }

    /**
     * 获取本地配置int
     */
    public static int getSharePrefrencesInteger(Context context,
                                                String configName) {
        SharedPreferences sharedata = context.getSharedPreferences(
                SHARE_NAME, Context.MODE_PRIVATE);
        // A missing key yields 0, which cannot be told apart from a stored 0 such as a volume set
        // to zero.
        return sharedata.getInt(configName, 0);
    }

    /**
     * 获取本地配置boolean
     */
    public static boolean getSharePrefrencesBoolean(Context context,
                                                    String configName) {
        SharedPreferences sharedata = context.getSharedPreferences(
                SHARE_NAME, Context.MODE_PRIVATE);
        // A missing key yields false, so an unset flag reads the same as one explicitly turned
        // off.
        return sharedata.getBoolean(configName, false);
    }

}

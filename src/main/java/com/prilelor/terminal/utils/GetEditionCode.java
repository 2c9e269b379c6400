package com.prilelor.terminal.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class GetEditionCode {

    /**
     * The app's versionCode as text, the version the upgrade server compares against.
     */
    public static String getVersionNameCode(Context context) {
        try {
            return String.valueOf(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }
}

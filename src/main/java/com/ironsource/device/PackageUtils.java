package com.ironsource.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * This class provides info related to the application package
 */
public class PackageUtils {

    /**
     * Returns application package name
     *
     * @param context Application Context
     * @return Application package name String
     */
    public static String getPackageName(Context context) {
        // Returns the package of this Context; for an app Context this is the app's own package.
        return context.getPackageName();
    }

    /**
     * Returns if the application has a certain permission
     *
     * @param context    Application Context
     * @param permission Permission String
     * @return Application has permission or not Boolean
     */
    public static boolean checkPermission(Context context, String permission) {
        // A grant held by either the binder caller or this process counts, so outside an IPC call
        // this reflects the app's own grant.
        int res = context.checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Flags 0 request only the base PackageInfo, which already carries the install times and
     * versionName. NameNotFoundException is passed on, and each public getter turns it into a
     * sentinel.
     */
    static PackageInfo getPackageInfo2(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(getPackageName(context), 0);
    }

    /**
     * Returns the time the package was fist installed
     * @param context Application Context
     * @return the time the package was first installed or -1
     */
    public static long getFirstInstallTime(Context context) {
        try {
            return getPackageInfo2(context).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // -1 means the lookup failed; real install times are epoch milliseconds.
        return -1;
    }

    /**
     * Returns the time the package was most recently updated
     *
     * @param context Application Context
     * @return the time the package was most recently updated or -1
     */
    public static long getLastUpdateTime(Context context) {
        try {
            return getPackageInfo2(context).lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Returns the application version
     *
     * @param context Application Context
     * @return Application  version name String
     */
    public static String getVersionName(Context context) {
        try {
            return getPackageInfo2(context).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // An empty string means the lookup failed, but versionName itself can still be null when
        // the manifest sets none.
        return "";
    }


}

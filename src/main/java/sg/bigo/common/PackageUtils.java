/*
 * Gives the package name and package manager of the shared application context; both require
 * AppUtils' context to be set.
 */
package sg.bigo.common;

import android.content.pm.PackageManager;

public class PackageUtils {

    public static String getPackageName() {
        return AppUtils.getContext().getPackageName();
    }

    public static PackageManager getPackageManager() {
        return AppUtils.getContext().getPackageManager();
    }
}

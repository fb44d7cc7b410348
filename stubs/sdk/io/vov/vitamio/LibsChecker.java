/*
 * Plain stand-in for the Vitamio class io.vov.vitamio.LibsChecker. The stand-in player decodes
 * nothing, so there are no native libraries to unpack: the check reads nothing and always passes.
 */
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

    /** Always true; msgRes and rawLibRes are not read. */
    public static boolean checkVitamioLibs(Activity activity, int msgRes, int rawLibRes) {
        return true;
    }
}

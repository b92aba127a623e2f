package io.vov.vitamio;

import android.app.Activity;

/**
 * Stand-in for Vitamio's LibsChecker, which no registry serves. Vitamio checks that its native
 * libraries are unpacked before a player is made; this stand-in plays through the platform's
 * player, which needs none, so there is never anything to unpack.
 */
public class LibsChecker {
    public static boolean checkVitamioLibs(Activity activity) {
        return true;
    }
}

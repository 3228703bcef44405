/*
 * Stand-in for the Firebase common library's registrar: only safeValue is called, which makes a
 * name safe to use as a user-agent token.
 */
package com.google.firebase;

public final class FirebaseCommonRegistrar {
    /**
     * Spaces and slashes become underscores, so "com.android.vending" stays as it is and
     * "my store/1" becomes "my_store_1".
     */
    public static String safeValue(String name) {
        return name.replace(' ', '_').replace('/', '_');
    }
}

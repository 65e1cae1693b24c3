// Stand-in for com.google.android.vending.licensing.LicenseChecker (Play Licensing, not served).
// There is no licensing service here, so every check is refused: checkAccess always answers
// dontAllow(NOT_LICENSED) and never allow.
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
    /** The licensing library's NOT_LICENSED reason. */
    private static final int NOT_LICENSED = 561;

    public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
    }

    public void checkAccess(LicenseCheckerCallback callback) {
        callback.dontAllow(NOT_LICENSED);
    }

    public void onDestroy() {
    }
}

// Stand-in for com.google.android.vending.licensing.LicenseCheckerCallback (Play Licensing, not served).
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}

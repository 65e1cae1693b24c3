// Stand-in for com.google.android.vending.licensing.AESObfuscator (Play Licensing, not served).
// Holds nothing: the stand-in LicenseChecker stores no licence response.
package com.google.android.vending.licensing;

public class AESObfuscator {
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}

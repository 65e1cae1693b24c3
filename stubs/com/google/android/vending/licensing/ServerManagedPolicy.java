// Stand-in for com.google.android.vending.licensing.ServerManagedPolicy (Play Licensing, not served).
// Holds nothing: the stand-in LicenseChecker never consults a policy.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {
    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }
}

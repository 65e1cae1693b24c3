// Stand-in for com.itextpdf.license.LicenseKey (iText 5 licence-key add-on, not served). No key
// is ever accepted: loading one always fails, so iText stays under its AGPL licence.
// (It has no getLicenseeInfo, which iText's Version would read as a licence.)
package com.itextpdf.license;

import java.io.InputStream;

public class LicenseKey {
    public static void loadLicenseFile(InputStream licenseFile) {
        throw new UnsupportedOperationException("iText licence keys are not supported");
    }
}

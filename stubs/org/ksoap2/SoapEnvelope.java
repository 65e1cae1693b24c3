// Stand-in for org.ksoap2.SoapEnvelope (ksoap2-android, not served): only the members the app uses.
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** The reply body, filled by the transport. */
    public Object bodyIn;
    /** The request body. */
    public Object bodyOut;
    public String encodingStyle;

    /** Only SOAP 1.1 (VER11) is written. */
    public SoapEnvelope(int version) {
    }
}

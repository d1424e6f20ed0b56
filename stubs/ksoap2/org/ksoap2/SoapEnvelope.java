// Stand-in for ksoap2-android's org.ksoap2.SoapEnvelope (no registry here serves ksoap2): only what WebService uses.
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** The request; written when the call is made, so properties added later are sent too. */
    public Object bodyOut;
    /** The first element in the reply's Body. */
    public Object bodyIn;

    /** Only SOAP 1.1 (VER11) is written. */
    public SoapEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }
}

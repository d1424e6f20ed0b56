// Stand-in for ksoap2-android's org.ksoap2.serialization.SoapPrimitive: an element holding only text.
package org.ksoap2.serialization;

public class SoapPrimitive {
    String value;

    public SoapPrimitive(String value) {
        this.value = value;
    }

    public String toString() {
        return value;
    }
}

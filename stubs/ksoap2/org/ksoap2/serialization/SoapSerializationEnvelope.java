// Stand-in for ksoap2-android's org.ksoap2.serialization.SoapSerializationEnvelope: only what WebService uses,
// plus writing the request and reading the reply for HttpTransportSE.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** WebService always sets it; the request is always written in the .NET form (parameters in the service namespace). */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /** The single child of the reply's wrapper element; null when the wrapper has none or several. */
    public Object getResponse() {
        SoapObject in = (SoapObject) bodyIn;
        return in != null && in.getPropertyCount() == 1 ? in.getProperty(0) : null;
    }

    /** The SOAP 1.1 request for bodyOut; a null value is sent as i:null, any other as a string. */
    public String write() {
        SoapObject req = (SoapObject) bodyOut;
        StringBuilder sb = new StringBuilder("<v:Envelope xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xmlns:d=\"http://www.w3.org/2001/XMLSchema\" xmlns:c=\"http://schemas.xmlsoap.org/soap/encoding/\""
                + " xmlns:v=\"" + ENV + "\"><v:Header /><v:Body><" + req.name + " xmlns=\"" + esc(req.namespace)
                + "\" id=\"o0\" c:root=\"1\">");
        for (int i = 0; i < req.getPropertyCount(); i++) {
            String n = req.names.get(i);
            Object v = req.getProperty(i);
            sb.append('<').append(n).append(v == null ? " i:null=\"true\" />" : " i:type=\"d:string\">" + esc(v.toString()) + "</" + n + ">");
        }
        return sb.append("</").append(req.name).append("></v:Body></v:Envelope>\r\n").toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Sets bodyIn to the first element in the Body: an element with child elements becomes a SoapObject, one with text a SoapPrimitive. */
    public void parse(InputStream in) throws IOException {
        bodyIn = null;
        try {
            XmlPullParser p = XmlPullParserFactory.newInstance().newPullParser();
            p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            p.setInput(in, null);
            while (p.next() != XmlPullParser.END_DOCUMENT) {
                if (p.getEventType() == XmlPullParser.START_TAG && "Body".equals(p.getName()) && ENV.equals(p.getNamespace())) {
                    if (p.nextTag() == XmlPullParser.START_TAG) bodyIn = read(p);
                    return;
                }
            }
        } catch (XmlPullParserException e) {
            throw new IOException(e.getMessage());
        }
    }

    private static Object read(XmlPullParser p) throws IOException, XmlPullParserException {
        SoapObject so = new SoapObject(p.getNamespace(), p.getName());
        String text = null;
        while (p.next() != XmlPullParser.END_TAG) {
            if (p.getEventType() == XmlPullParser.START_TAG) so.addProperty(p.getName(), read(p));
            else text = text == null ? p.getText() : text + p.getText();
        }
        return so.getPropertyCount() > 0 || text == null ? so : new SoapPrimitive(text);
    }
}

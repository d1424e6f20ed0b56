/*
 * Sends each app request to one SOAP web service and reduces the reply to a check value plus
 * either a string or a table of rows. Every public method builds a SOAP 1.1 request element named
 * after its web method and adds its named string properties. It then hands the envelope to one of
 * two private helpers. Both helpers first probe a ping host with a plain socket and make the call
 * only when that connects. The endpoint and namespace are fixed when the class loads, while the
 * action prefix and ping host are read again on every call.
 */
package ph.welnemex.webcom;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;

import kr.tj.modcom.util.TjLog;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import ph.welnemex.common.GlobalVar;
import ph.welnemex.common.ServerURLManager;
import ph.welnemex.xmlparse.ReValDataSet;
import ph.welnemex.xmlparse.ReValString;
import ph.welnemex.xmlparse.ssdXmlParsing;

public class WebService implements IWebComRequest {

    /**
     * Milliseconds, used both for the socket probe and for the HTTP transport, so a slow call can
     * wait out the probe's 10 seconds before the transport's own wait even starts.
     */
    private final static int TIME_OUT = 10000;
    /**
     * Static finals are set once, when the class is first loaded, so later changes in
     * ServerURLManager do not reach the namespace or the endpoint.
     */
    private final static String _NAMESPACE = ServerURLManager.getURL(3);
    private final static String _URL = ServerURLManager.getURL(9) + "/webservice/service1.asmx";

    /**
     * Returns true only when a TCP connection to host and port opens within timeout milliseconds,
     * and closes it at once without sending data. Any IOException, including a timeout or an
     * unknown host, is logged and gives false.
     */
    private boolean isReachable(String host, int port, int timeout) {
        boolean rtnVal = false;
        try {
            Socket socket = new Socket();
            SocketAddress socketAddress = new InetSocketAddress(host, port);
            socket.connect(socketAddress, timeout);
            socket.close();

            rtnVal = true;
        } catch (IOException e) {
            TjLog.d("WebService isReachable", e.getMessage());
        }
        return rtnVal;
    }

    /**
     * Fills a ReValString from the reply: property 0 becomes the check value, and property 1
     * becomes the value when it is a primitive. The result starts as "" and "", so a failed probe
     * or a non-object response returns it untouched, and a caught exception returns whatever was
     * set before the failure.
     */
    private ReValString requestToWebService(String methodName, SoapSerializationEnvelope envelope) {
        ReValString reVal = new ReValString();
        HttpTransportSE ht = new HttpTransportSE(_URL, TIME_OUT);
        // With debug on, the ksoap2 transport keeps the request and response XML text in its dump
        // fields.
        ht.debug = true;

        // The probe goes to getURL(7) on the ping port, while the call itself goes to _URL, built from
        // getURL(9).
        try {
            // The call is only made when the server answers on the ping port (80 unless set)
            if (isReachable(ServerURLManager.getURL(7), ServerURLManager.getPingPort(), TIME_OUT)) {
	            ht.call(methodName, envelope);

                // Only a SoapObject reply is read; any other response type leaves the defaults in
                // place.
                if (envelope.getResponse() instanceof SoapObject) {
	                SoapObject res = (SoapObject)envelope.getResponse();

                    // If property 0 is not a primitive, the cast throws and the catch below
                    // returns the defaults.
                    reVal.set_reChkVal(((SoapPrimitive)res.getProperty(0)).toString());

                    Object val = res.getProperty(1);

                    // For example, a reply whose second property is a nested object gives "" here
                    // instead of its content.
                    if (val instanceof SoapPrimitive) {
                        reVal.set_reVal(((SoapPrimitive)val).toString());
                    }
                    else {
                        reVal.set_reVal("");
                    }
                }
            }
        } catch (SocketTimeoutException e1) {
            TjLog.d("WebService", e1.getMessage());
            e1.printStackTrace();
        } catch (Exception e2) {
            TjLog.d("WebService", e2.getMessage());
            e2.printStackTrace();
        }

        return reVal;
    }

    /**
     * Follows the same probe and call steps as requestToWebService, but parses property 1 as XML
     * into a DataTable. The result starts as "" and null, so callers must expect a null table
     * whenever no parse took place.
     */
    private ReValDataSet requestToWebServiceDs(String methodName, SoapSerializationEnvelope envelope) {
        ReValDataSet reVal = new ReValDataSet();
        HttpTransportSE ht = new HttpTransportSE(_URL, TIME_OUT);
        ht.debug = true;

        try {
            // The call is only made when the server answers on the ping port (80 unless set)
            if (isReachable(ServerURLManager.getURL(7), ServerURLManager.getPingPort(), TIME_OUT)) {
                ht.call(methodName, envelope);

                if (envelope.getResponse() instanceof SoapObject) {
                    SoapObject res = (SoapObject)envelope.getResponse();

                    reVal.set_reChkVal(((SoapPrimitive)res.getProperty(0)).toString());

                    Object val = res.getProperty(1);

                    if (val instanceof SoapPrimitive) {
                        // The primitive's text is itself an XML document:
                        // <Table><Name>abc</Name></Table> gives one row with Name=abc. A malformed
                        // document yields the rows read before the error instead of an exception.
                        ssdXmlParsing xp = new ssdXmlParsing(val.toString());
                        reVal.set_reVal(xp.getData());
                    }
                    else {
                        // A non-primitive second property yields null, the same as getting no
                        // reply at all.
                        reVal.set_reVal(null);
                    }
                }
            }
        } catch (SocketTimeoutException e1) {
            TjLog.d("WebService", e1.getMessage());
            e1.printStackTrace();
        } catch (Exception e2) {
            TjLog.d("WebService", e2.getMessage());
            e2.printStackTrace();
        }

        return reVal;
    }

    @Override
    public ReValString versionCheck(String gubun, String value) {
        // The SOAP action is getURL(0) joined to the web method name, and the request element
        // carries the same name in _NAMESPACE; every method below repeats this pattern with its
        // own name.
        final String methodName = ServerURLManager.getURL(0) + "/WS_APP_VersionCheck";
        final String fnName = "WS_APP_VersionCheck";

        SoapObject request = new SoapObject(_NAMESPACE, fnName);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        // Makes ksoap2 encode the request in the form that ASP.NET web services expect.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        // Property names are sent as element names, so they have to match the service's parameter
        // names exactly.
        request.addProperty("VersionGubun", gubun);
        request.addProperty("VersionValue", value);

        return requestToWebService(methodName, envelope);
    }

    @Override
    public ReValString registerationGCM(String gubun, String pNo, String gcmId) {

        final String methodName = ServerURLManager.getURL(0) + "/WS_APP_RegistraionGCM";
        final String fnName = "WS_APP_RegistraionGCM";

        SoapObject request = new SoapObject(_NAMESPACE, fnName);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        // The OS type goes under OSGubun and the private number under PrivateNo, alongside the GCM
        // id.
        request.addProperty("OSGubun", gubun);
        request.addProperty("PrivateNo", pNo);
        request.addProperty("GCMID", gcmId);

        return requestToWebService(methodName, envelope);
    }

    @Override
    public ReValString getNotice() {
        final String methodName = ServerURLManager.getURL(0) + "/WS_APP_GCMNoticeSelect";
        final String fnName = "WS_APP_GCMNoticeSelect";

        // No properties are added, so the request body is an empty element.
        SoapObject request = new SoapObject(_NAMESPACE, fnName);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        return requestToWebService(methodName, envelope);
    }

    @Override
    public ReValDataSet getModelList() {
        final String methodName = ServerURLManager.getURL(0) + "/WS_APP_GetModelList";
        final String fnName = "WS_APP_GetModelList";

        // Also parameterless, but the reply is parsed as a table through requestToWebServiceDs.
        SoapObject request = new SoapObject(_NAMESPACE, fnName);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        return requestToWebServiceDs(methodName, envelope);
    }

    @Override
    public ReValDataSet getSongList(String version) {
        final String methodName = ServerURLManager.getURL(0) + "/WS_APP_SongDataUpdate_NEW";
        final String fnName = "WS_APP_SongDataUpdate_NEW";

        SoapObject request = new SoapObject(_NAMESPACE, fnName);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        // The full server type is read from the GlobalVar singleton at call time, not passed in by
        // the caller.
        request.addProperty("APP_Server", GlobalVar.getInstance().get_serverTypeFull());
        request.addProperty("VersionValue", version);

        return requestToWebServiceDs(methodName, envelope);
    }

    @Override
    public ReValDataSet getVolumeList(String prog_ver, String artwork_ver) {
        final String methodName = ServerURLManager.getURL(0) + "/WS_APP_NewSongFile_List";
        final String fnName = "WS_APP_NewSongFile_List";

        SoapObject request = new SoapObject(_NAMESPACE, fnName);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        // The program version goes out as Ban_progver and the artwork version as Ban_imgver.
        request.addProperty("APP_Server", GlobalVar.getInstance().get_serverTypeFull());
        request.addProperty("Ban_progver", prog_ver);
        request.addProperty("Ban_imgver", artwork_ver);

        return requestToWebServiceDs(methodName, envelope);
    }

    @Override
    public ReValString getBanAuthCheck(String banModelName, String coopon, String banSerialNo, String authMonth, String upsMonth, String privateNo) {
        final String methodName = ServerURLManager.getURL(0) + "/WS_APP_AuthCheck_New";
        final String fnName = "WS_APP_AuthCheck_New";

        SoapObject request = new SoapObject(_NAMESPACE, fnName);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        // The same full server type is sent here under the name ServerGubun, not APP_Server.
        request.addProperty("ServerGubun", GlobalVar.getInstance().get_serverTypeFull());
        request.addProperty("BanModelName", banModelName);
        request.addProperty("CooponNumber", coopon);
        request.addProperty("BanSerialNo", banSerialNo);
        request.addProperty("BanAuthMonth", authMonth);
        // The upsMonth argument is sent under the name BanSupplyMonth.
        request.addProperty("BanSupplyMonth", upsMonth);
        request.addProperty("UserPrivateNo", privateNo);

        return requestToWebService(methodName, envelope);
    }

    @Override
    public ReValString getBanAuthConfirm(String idx, String coopon, String banSerialNo, String authMonth, String privateNo) {
        final String methodName = ServerURLManager.getURL(0) + "/WS_APP_AuthConfirm";
        final String fnName = "WS_APP_AuthConfirm";

        SoapObject request = new SoapObject(_NAMESPACE, fnName);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        // Sends five properties, with the idx given by the caller as a plain string.
        request.addProperty("idx", idx);
        request.addProperty("CooponNumber", coopon);
        request.addProperty("BanSerialNo", banSerialNo);
        request.addProperty("BanAuthMonth", authMonth);
        request.addProperty("UserPrivateNo", privateNo);

        return requestToWebService(methodName, envelope);
    }

    @Override
    public ReValString getAuthSendData(String idx, String coopon, String banSerialNo, String authMonth, String privateNo) {
        // Sends the same five properties as getBanAuthConfirm; only the web method differs.
        final String methodName = ServerURLManager.getURL(0) + "/WS_APP_AuthSendData";
        final String fnName = "WS_APP_AuthSendData";

        SoapObject request = new SoapObject(_NAMESPACE, fnName);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        request.addProperty("idx", idx);
        request.addProperty("CooponNumber", coopon);
        request.addProperty("BanSerialNo", banSerialNo);
        request.addProperty("BanAuthMonth", authMonth);
        request.addProperty("UserPrivateNo", privateNo);

        return requestToWebService(methodName, envelope);
    }

    @Override
    public ReValString getAuthComplete(String idx, String resultCode, String privateNo) {
        final String methodName = ServerURLManager.getURL(0) + "/WS_APP_AuthComplete";
        final String fnName = "WS_APP_AuthComplete";

        SoapObject request = new SoapObject(_NAMESPACE, fnName);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        // Only idx, the result code and the private number are sent, with no server type.
        request.addProperty("idx", idx);
        request.addProperty("ResultCode", resultCode);
        request.addProperty("UserPrivateNo", privateNo);

        return requestToWebService(methodName, envelope);
    }

    @Override
    public ReValString getPlayLogResult(String log) {
        final String methodName = ServerURLManager.getURL(0) + "/WS_APP_GetPlayLogNew";
        final String fnName = "WS_APP_GetPlayLogNew";

        SoapObject request = new SoapObject(_NAMESPACE, fnName);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        // The whole log travels as a single string property, LogData.
        request.addProperty("LogData", log);

        return requestToWebService(methodName, envelope);
    }

    @Override
    public ReValDataSet getVolumeSongList(String volNo) {
        final String methodName = ServerURLManager.getURL(0) + "/WS_APP_VolumeSong_List";
        final String fnName = "WS_APP_VolumeSong_List";

        SoapObject request = new SoapObject(_NAMESPACE, fnName);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        request.addProperty("APP_Server", GlobalVar.getInstance().get_serverTypeFull());
        // The volume number is sent under the lowercase name volno.
        request.addProperty("volno", volNo);

        return requestToWebServiceDs(methodName, envelope);
    }
}

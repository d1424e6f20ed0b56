/*
 * Hands out an IWebComRequest; every type value, WEB_COM_JSON included, returns a new WebService.
 */
package ph.welnemex.webcom;

public class WebComManager {
	
	public static final int WEB_COM_WEBSERVICE = 0;
	public static final int WEB_COM_JSON = 1;
	
	public static IWebComRequest getWebCom(int type) {
		
		if(type == WEB_COM_WEBSERVICE) {
			return (new WebService());
		} else {
			return (new WebService());
		}
	}
}

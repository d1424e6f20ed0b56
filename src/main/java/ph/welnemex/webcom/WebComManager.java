package ph.welnemex.webcom;

public class WebComManager {
	
	public static final int WEB_COM_WEBSERVICE = 0;
	public static final int WEB_COM_JASON = 1;
	
	public static IWebComRequest getWebCom(int type) {
		
		// Both branches return a new WebService, so type has no effect.
		if(type == 0) {
			return (new WebService());
		} else {
			return (new WebService());
		}
	}
}

/*
 * Turns numeric Wi-Fi P2P codes into user-facing text taken from string resources.
 * getWifiExceptionMsg maps each known exception code to its own message and usually appends the
 * code in parentheses. Codes with no case fall back to a generic formatted message.
 * getWifiServiceToActivityMsg handles only codes 0 and 1.
 */
package ph.welnemex.net;

import android.content.res.Resources;

import ph.welnemex.R;

public class MsgManager {
	
	public static String getWifiExceptionMsg(int what, Resources resource){
		String msg = "";
		switch(what){
			case 0 : 
				msg = resource.getString(R.string.strtoast_common_wifip2p_state_off) + "(" + what + ")"; 
				break;
			case 2 : 
				msg = resource.getString(R.string.strtoast_common_wifip2p_conn_off) + "(" + what + ")"; 
				break;
			case 8 : 
				// Codes 8 and 12 give the same text, told apart only by the appended code.
				msg = resource.getString(R.string.strtoast_common_wifip2p_sel_cancel) + "(" + what + ")";
				break;
			case 15 : 
				msg = resource.getString(R.string.strtoast_common_wifip2p_conn_disconnect) + "(" + what + ")";
				break;
			case 91 : 
				msg = resource.getString(R.string.strtoast_common_wifip2p_peer_conn_timeout1) + "(" + what + ")";
				break;
			case 10 : 
				msg = resource.getString(R.string.strtoast_common_wifip2p_state_ini) + "(" + what + ")";
				break;
			case 4 : 
				msg = resource.getString(R.string.strtoast_common_wifip2p_peer_not) + "(" + what + ")";
				break;
			case 12 : 
				msg = resource.getString(R.string.strtoast_common_wifip2p_sel_cancel) + "(" + what + ")";
				break;
			case 5 : 
				msg = resource.getString(R.string.strtoast_common_wifip2p_peer_list_fail) + "(" + what + ")";
				break;
			case 7 : 
				msg = resource.getString(R.string.strtoast_common_wifip2p_peer_sel_timeout) + "(" + what + ")";
				break;
			case 13 :
				// Code 13 is the only exception case that adds no "(code)" suffix.
				msg = resource.getString(R.string.strtoast_common_wifip2p_normal_disconnect);
				break;
			case 9 :
				msg = resource.getString(R.string.strtoast_common_wifip2p_peer_conn_timeout) + "(" + what + ")";
				break;
			case 14 : 
				msg = resource.getString(R.string.strtoast_common_wifip2p_close_req_another_device) + "(" + what + ")";
				break;
			case 19 : 
				// This case, case 18 and the default pass the code into the format string instead
				// of appending it, so the resource text decides where the code appears.
				msg = String.format(resource.getString(R.string.strtoast_common_wifip2p_peer_conn_fail), what);
				break;
			case 18 :
				msg = String.format(resource.getString(R.string.strtoast_common_wifip2p_req_peer_coninfo_timeout), what);
				break;
			default : 
				// Example: code 3 has no case, so it ends up here, and 3 is formatted into the
				// generic message.
				msg = String.format(resource.getString(R.string.strtoast_common_wifip2p_conn_default), what);
				break; 
		}
		
		return msg;
	}
	
	public static String getWifiServiceToActivityMsg(int what, Resources resource){
		// Any code other than 0 or 1 returns this empty string unchanged.
		String msg = "";
		switch(what){
			case 0:  
				msg = resource.getString(R.string.strtoast_common_wifip2p_normal_disconnect) + "(" + what + ")";
				break;
			case 1:  
				// Unlike code 0, code 1 adds no "(code)" suffix.
				msg = resource.getString(R.string.strtoast_common_wifip2p_close_req_another_device);
				break;
		}
		
		return msg;
	}
}

/*
 * Returns a device identifier and logs it. On SDK levels above 28 this is a random UUID kept in
 * private SharedPreferences, created and committed on first use so later calls return the same
 * value. On older levels it comes from TelephonyManager.getDeviceId.
 */
package ph.welnemex.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

import kr.tj.modcom.util.TjLog;

public class PhoneInfo {
	private static PhoneInfo _instance = null;

    /**
     * Lazily creates one shared instance; the class keeps no other state.
     */
    public static PhoneInfo getInstance() {
        if(_instance == null) {
        	_instance = new PhoneInfo();
        }
        return _instance;
    }
    
    public String getDeviceNumber (Context context) {
    	String uuid = "";

    	if (Build.VERSION.SDK_INT > 28) {
    		if (TextUtils.isEmpty(uuid)) { // 디바이스 식별자 값이 없는 경우 파일에 가지고 있음
				SharedPreferences prefs = context.getSharedPreferences(CommonCONST.CONINFO_PRIVATENO, Context.MODE_PRIVATE);
				uuid = prefs.getString(CommonCONST.KEY_PRIVATENO, "");
				if (TextUtils.isEmpty(uuid)) { // 파일의 식별자 값도 없는 경우
					uuid = UUID.randomUUID().toString(); // uuid 생성하여 파일에 저장
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString(CommonCONST.KEY_PRIVATENO, uuid);
					editor.commit();
				}
			}
		} else {
			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	        uuid = tm.getDeviceId();
		}
        
        TjLog.d("NetworkUtil", uuid);
        return uuid;
    }
}

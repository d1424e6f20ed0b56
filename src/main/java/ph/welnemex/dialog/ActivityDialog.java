/*
 * Shows a title-less popup on a transparent background that lists the device names passed in the
 * "DEVICENAME" extra, using WifiListFragment. Picking an entry sends request 0 with that name to
 * the base class's Wi-Fi Direct service binder and finishes. The fragment's click callback sends
 * request 0 with null instead. A "My_Dialog_dismiss" broadcast receiver is registered only while
 * the activity is resumed.
 */
package ph.welnemex.dialog;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;

import kr.tj.modcom.socket.AbsSocketClientManager;
import kr.tj.modcom.util.TjLog;

import ph.welnemex.R;
import ph.welnemex.base.AbsWifiP2pActivity;
import ph.welnemex.dialog.fragment.ICallbackFragmentToActivity;
import ph.welnemex.dialog.fragment.WifiListFragment;
import ph.welnemex.dialog.reciever.DialogReciever;

public class ActivityDialog extends AbsWifiP2pActivity {

    private DialogReciever _reciever = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to run before setContentView, because the window rejects features
        // once content has been added.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.activity_dialog_layout);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The popup width is 60% of the display width: a 1280 px display gives 768, and the cast
        // drops any fraction.
        params.width = (int) (size.x * 0.6);
        setFinishOnTouchOutside(false);

        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry this extra, because getExtras returns null when there
        // are no extras.
        ArrayList<CharSequence> ssidList = bundle.getCharSequenceArrayList( "DEVICENAME" );

        final WifiListFragment listFragment = new WifiListFragment( ssidList, new ICallbackFragmentToActivity()
        {
            @Override
            public void clickListener( View v )
            {

                 _wifiP2pServiceBinder.requestToWifiDirectMgrThread(0,null);
                finish();

            }

            @Override
            public void callBack( int index , String ssid)
            {

                 _wifiP2pServiceBinder.requestToWifiDirectMgrThread(0,ssid);
                TjLog.d(ssid);
                finish();
            }
        });
        FragmentManager fm = getFragmentManager( );
        FragmentTransaction ft = fm.beginTransaction( );
        ft.add( R.id.FragLayout, listFragment );
        ft.commit();


    }

    @Override
    public void onBackPressed() { }
    @Override
    public void refreshAfterComCheck(int code) {

    }


    @Override
    protected void receiverFromSocket(int socketType,
                                      AbsSocketClientManager.CallBackData data) {

    }


    @Override
    protected void receiverFromService(int what, Object obj) {

    }

    private void startBroadcast(){
        IntentFilter intentFilter = new IntentFilter("My_Dialog_dismiss");
        _reciever = new DialogReciever(this);
        registerReceiver(_reciever, intentFilter);
    }

    private void stopBroadcast(){
        if(_reciever != null){
            unregisterReceiver(_reciever);
            _reciever = null;
        }
    }


    @Override
    protected void onPause() {
        // Unregistering here pairs with registering in onResume, so the receiver is live only
        // while the activity is in front and is never registered twice.
        stopBroadcast();
        super.onPause();
    }

    @Override
    protected void onResume() {
        startBroadcast();
        super.onResume();
    }

    /**
     * Public with one View argument, which is the form Android needs for click handlers named in
     * XML layouts.
     */
    public void onClose(View v){
        finish();
    }

    /**
     * @see ph.welnemex.base.AbsWifiP2pActivity#callBackServiceConStatus(boolean)
     */
    @Override
    protected void callBackServiceConStatus( boolean connected )
    {

    }
}

/*
 * Activity that only inflates the folding menu layout; every callback required by its parent,
 * covering service connection, communication check and service and socket messages, is left empty.
 */
package ph.welnemex.base;

import android.os.Bundle;

import kr.tj.modcom.socket.AbsSocketClientManager;

import ph.welnemex.R;

public class SlidingMenuActivity extends AbsWifiP2pActivity{
    @Override
    protected void callBackServiceConStatus(boolean connected){ }


    @Override
    public void refreshAfterComCheck(int comType) {  }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folding_menu);

    }

    @Override
    protected void receiverFromService(int what, Object obj) {  }

    @Override
    protected void receiverFromSocket(int what, AbsSocketClientManager.CallBackData callBackData) { }
}

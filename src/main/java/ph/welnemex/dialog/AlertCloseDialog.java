/*
 * Shows a message with up to three buttons and a close button, in a dialog that cannot be
 * cancelled and has no title bar and a transparent background. Callers set texts, visibilities and
 * the right button's tag through the setters before the view is built, and onCreateView applies
 * them once through setSytle. Each of the three buttons dismisses the dialog and reports its view
 * and the request code to the CallBackListener, while the close button only dismisses. A static
 * flag stops show from opening a second instance while one is up.
 */
package ph.welnemex.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import ph.welnemex.R;
import ph.welnemex.common.Utilities;
import ph.welnemex.listener.OnSingleClickListener;

@SuppressLint("ValidFragment")
public class AlertCloseDialog extends DialogFragment
{

  
    
    /**
     * The listener argument is not stored, so _clickListner stays null with this constructor.
     */
    @SuppressLint("ValidFragment")
    public AlertCloseDialog(View.OnClickListener clickListener){
                
    }
     
    
    @SuppressLint("ValidFragment")
    public AlertCloseDialog(CallBackListener clickListener, int reqCode){

        _clickListner = clickListener;
        _reqCode = reqCode;
    }
    
    
    
    
    /**
     * Passed back unchanged on every button click, so one listener can tell several dialogs apart.
     */
    int _reqCode = 0;
    Object _rightBtnTag = null;

    private CallBackListener _clickListner = null;  
    
    
    
    /**
     * Dismissing before the callback clears _alreadyShow first, so the callback can show another
     * AlertCloseDialog.
     */
    OnSingleClickListener _mclickListener = new OnSingleClickListener( )
    {
        @Override
        public void onSingleClick(View v) {
        
            AlertCloseDialog.this.dismiss( );
            
            _clickListner.onClick( v, _reqCode );
        }
    };
    
    
    
    
    public interface CallBackListener
    {
        public void onClick( View v, int reqCode );
    }

    
    /** 다이얼로그 타이틀 */
    final private static String TAG = "AlertCloseDialog";
    /** 한번에 화면에 하나만 뜨도록 처리 */
    private static boolean _alreadyShow = false;

    
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Outside touches are turned off here and back presses by setCancelable below, so only a
        // button closes the dialog.
        dialog.setCanceledOnTouchOutside(false);

        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Fully transparent, so only the layout's own background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
         return dialog;
        
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
    	View v = inflater.inflate(R.layout.dialog_msgbox_byclose, container, false);
        Utilities.setGlobalFont(v);
        v.findViewById(R.id.btndialog_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AlertCloseDialog.this.dismiss();
            }
        });
        
        _tvMsg = (TextView) v.findViewById(R.id.commonpopup_msg);
        
        _btnLeft = (Button) v.findViewById(R.id.commonpopup_leftbtn);
        _btnMid = (Button) v.findViewById(R.id.commonpopup_midbtn);
        _btnRight = (Button) v.findViewById(R.id.commonpopup_rightbtn);
        _btnLeft.setOnClickListener(_mclickListener);
        _btnMid.setOnClickListener(_mclickListener);
        _btnRight.setOnClickListener(_mclickListener);


        setSytle();
        
        return v;
    }
    
    
    @Override
    public void show( FragmentManager fm, String tag )
    {
        // A second show while one dialog is up returns silently, and the new dialog is dropped
        // rather than queued.
        if( _alreadyShow ) {
            return;
        }
        _alreadyShow = true ;

        super.show( fm, tag );
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The flag is cleared after super.dismiss so that the next show call is accepted.
        _alreadyShow = false;
    }

    
    
    /**
     * Needs the views found in onCreateView. Setter changes made after the view exists appear only
     * if this method is called again.
     */
    public void setSytle(){

        _btnLeft.setVisibility(_visibleLeft);
        _btnLeft.setText(_leftText);

        _btnMid.setVisibility(_visibleMid);
        _btnMid.setText(_midText);

        _btnRight.setVisibility(_visibleRight);
        _btnRight.setText(_rightText);

        _btnRight.setTag(_rightBtnTag);
        _tvMsg.setText(_msgText);

    }
    
    
    /**
     * visibleLeft takes a View visibility constant. The field default of 0 equals View.VISIBLE, so
     * a button whose setter is never called is still shown.
     */
    public void setLeftBtn( int visibleLeft, String text)
    {
        _visibleLeft = visibleLeft;
        _leftText = text;
    }


    public void setMidBtn( int visibleMid, String text )
    {
        
        _visibleMid = visibleMid;
        _midText = text;
        
    }
    
    public void setRightBtn( int visibleRight, String text)
    {
        _visibleRight = visibleRight;
        _rightText = text;
    }


    public void setMsgText( String msgText )
    {
        _msgText = msgText;
    }

    public void setTagToRightBtn(Object tagData)
    {
        _rightBtnTag = tagData;
    }


    TextView _tvMsg;

    Button _btnLeft, _btnMid, _btnRight;
    int _visibleLeft;
    int _visibleMid;
    int _visibleRight;
    String _leftText;
    String _midText;
    String _rightText;
    String _msgText;
}

package ph.welnemex.customview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import kr.tj.modcom.socket.struct.ProcessingFileInfo;

import ph.welnemex.R;

/**
 * Modal progress of a file transfer of several files: files done of all, the current file's name
 * and bytes, and a Cancel button (R.id.commonpopup_cancel) passed to the listener. Only
 * setProgressFinish closes it.
 */
public class CustomProgressBar extends Dialog {
	public interface ProgCallBackListener {
		void onClick(View v);
	}

	protected ProgCallBackListener _listener;
	protected TextView _tvTotal, _tvFile, _tvState;
	protected ProgressBar _pbTotal, _pbFile;
	protected Button _btnCancel;
	protected int _total, _done;

	public CustomProgressBar(Context context, ProgCallBackListener listener) {
		super(context);
		_listener = listener;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		setContentView(R.layout.dialog_progressbar);
		setCancelable(false);
		_tvTotal = (TextView) findViewById(R.id.tv_progtotal);
		_tvFile = (TextView) findViewById(R.id.tv_progfile);
		_tvState = (TextView) findViewById(R.id.tv_progstate);
		_pbTotal = (ProgressBar) findViewById(R.id.pb_total);
		_pbFile = (ProgressBar) findViewById(R.id.pb_file);
		_btnCancel = (Button) findViewById(R.id.commonpopup_cancel);
		_btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCancel(v);
			}
		});
	}

	protected void onCancel(View v) {
		_listener.onClick(v);
	}

	/** A transfer of total files starts. */
	public void setTotal(int total) {
		_total = total;
		_done = 0;
		_pbTotal.setMax(total);
		showCount();
	}

	/** A file starts. */
	public void setMax(ProcessingFileInfo pi) {
		_tvFile.setText(pi.get_displayText());
		_pbFile.setMax(pi.get_myTotalSize());
		_pbFile.setProgress(pi.get_myProcessSize());
	}

	public void setProgress(ProcessingFileInfo pi) {
		_pbFile.setProgress(pi.get_myProcessSize());
	}

	/** The current file is done; the window stays open. */
	public void setProgressEnd() {
		_pbFile.setProgress(_pbFile.getMax());
		_done++;
		showCount();
	}

	/** The whole transfer ended or failed: the window closes. */
	public void setProgressFinish() {
		if (isShowing())
			dismiss();
	}

	protected void showCount() {
		_pbTotal.setProgress(_done);
		_tvTotal.setText(getContext().getString(R.string.strprog_files, _done, _total));
	}
}

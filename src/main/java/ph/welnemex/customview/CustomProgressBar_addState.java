package ph.welnemex.customview;

import android.content.Context;
import android.view.View;

import kr.tj.modcom.socket.struct.ProcessingFileInfoWithTime;

import ph.welnemex.R;

/**
 * CustomProgressBar for the volume download, with a state line (speed and time left, or the
 * error). Once the download has ended, failed or been cancelled, its button reads Close and
 * closes the window.
 */
public class CustomProgressBar_addState extends CustomProgressBar {
	private boolean _ended, _cancelled;

	public CustomProgressBar_addState(Context context, ProgCallBackListener listener) {
		super(context, listener);
		_tvState.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onCancel(View v) {
		if (_ended)
			dismiss();
		else {
			_cancelled = true;
			super.onCancel(v);
		}
	}

	@Override
	public void setTotal(int total) {
		_ended = _cancelled = false;
		_btnCancel.setText(R.string.strcommon_cancel);
		_tvState.setText("");
		super.setTotal(total);
	}

	/** A file starts. HttpDownloadUtility numbers the files from 1. */
	public void setMax(ProcessingFileInfoWithTime pi) {
		_done = pi.get_myOrder() - 1;
		showCount();
		super.setMax(pi);
	}

	/** full: with the speed and time left of the period the object covers. */
	public void setProgress(ProcessingFileInfoWithTime pi, boolean full) {
		super.setProgress(pi);
		if (full) {
			long bytesPerSec = pi.get_realDownLoadedFileSize() * 1000L / Math.max(pi.get_passedTime(), 1);
			long left = bytesPerSec > 0 ? (pi.get_myTotalSize() - pi.get_myProcessSize()) / bytesPerSec : 0;
			_tvState.setText(getContext().getString(R.string.strprog_state, bytesPerSec / 1024, left / 60, left % 60));
		}
	}

	/** A file is about to start. */
	public void dispPreExcute(ProcessingFileInfoWithTime pi) {
		_tvFile.setText(pi.get_displayText());
		_pbFile.setProgress(0);
	}

	/** The download ended, or stopped after Cancel (the stopped file is not counted as done). */
	@Override
	public void setProgressEnd() {
		if (!_cancelled)
			super.setProgressEnd();
		end();
	}

	/** The download failed with msg (may be null). */
	public void setProgressErrEnd(String msg) {
		_tvState.setText(msg != null ? msg : getContext().getString(R.string.strprog_error));
		end();
	}

	private void end() {
		_ended = true;
		_btnCancel.setText(R.string.strcommon_close);
	}
}

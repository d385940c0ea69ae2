/*
 * Adds user feedback to a download accessor's exception handling: after the base class handles the
 * exception, a short toast names it as a network or system error, unless toasts have been switched
 * off.
 */
package com.norvidor.racks.udp;

import android.content.Context;
import android.widget.Toast;

import com.norvidor.lib.net.DownLoadAccessser;
import com.norvidor.racks.R;

import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;

public class ApkAccessor extends DownLoadAccessser {
	/**
	 * True by default; when false, onException only runs the base class handling.
	 */
	private boolean mToastError = true;

	public ApkAccessor(Context context) {
		super(context);
	}

	/**
	 * Runs the base handling first, then chooses the message resource and posts the toast.
	 */
	@Override
	protected void onException(Exception e) {
		super.onException(e);
		if (mToastError) {
			int msg = 0;
			// Socket, interrupted I/O (which includes socket timeouts), unknown host and unknown
			// service errors count as network errors; any other exception gets the generic system
			// message.
			if ((e instanceof SocketException) || (e instanceof InterruptedIOException) || (e instanceof UnknownHostException)
					|| (e instanceof UnknownServiceException)) {
				
				msg = R.string.err_network;
			} else {
				
				msg = R.string.err_system;
			}
			final int messageId = msg;
			// The toast goes through the inherited mHandler, so it is shown on that handler's
			// thread rather than on the thread that reported the exception.
			mHandler.post(new Runnable() {
				public void run() {
					Toast.makeText(mContext, messageId, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	public boolean isToastError() {
		return mToastError;
	}

	public void setToastError(boolean mToastError) {
		this.mToastError = mToastError;
	}
}

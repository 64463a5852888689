/*
 * Shows a toast on the given Evtator for a feedback submission status. Status 0 shows a success
 * message with thanks, 1 shows a failure message, and any other value shows a failure message that
 * asks the user to check the network connection.
 */
package org.evtator.activities;

import android.widget.Toast;

import com.mobclick.android.d;

final class FeedbackResultListener implements d {

	private Evtator activity;

	FeedbackResultListener(Evtator activity) {
		this.activity = activity;
	}

	@Override
	public final void a(int status) {
		if (status == 0) {
			Toast.makeText(activity, "提交反馈意见成功，感谢您的支持！", Toast.LENGTH_SHORT)
					.show();
		} else if (status == 1) {
			Toast.makeText(activity, "提交反馈意见失败！", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(activity, "提交反馈意见失败，请检查网络连接！",
					Toast.LENGTH_SHORT).show();
		}
	}

}

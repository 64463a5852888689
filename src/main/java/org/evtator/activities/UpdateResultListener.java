/*
 * Shows a toast on the given Evtator for an update-check status. Status 0 shows nothing, 1 says
 * the newest version is already installed, 3 reports a request timeout, and any other value, such
 * as 2, shows a general failure.
 */
package org.evtator.activities;

import android.widget.Toast;

final class UpdateResultListener implements com.mobclick.android.a {

	private Evtator activity;

	UpdateResultListener(Evtator activity) {
		this.activity = activity;
	}

	@Override
	public final void a(int status) {
		if (status == 0) {
			// no message for this status
		} else if (status == 1) {
			Toast.makeText(activity, "您已使用最新版本，不需要更新！", Toast.LENGTH_SHORT)
					.show();
		} else if (status == 3) {
			Toast.makeText(activity, "请求超时，查询更新失败！", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(activity, "查询更新失败！", Toast.LENGTH_SHORT).show();
		}
	}

}

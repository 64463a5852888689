/*
 * Main screen of the app, with four buttons that all share one click handler, which picks an
 * action by view id. onCreate wires the buttons, registers the feedback and update result
 * listeners with `com.mobclick.android.b`, then runs the three Startup calls. onPause and onResume
 * pass the activity on to `b.a` and `b.b`.
 */
package org.evtator.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import cn.yc.Startup;

import com.zhongwen.shengyisnagiopsashexnv.R;

public class Evtator extends Activity implements View.OnClickListener {

	private Handler handler = new Handler();
	private Button feedbackButton;
	private Button upgradeButton;
	private Button pickButton;
	private Button setButton;

	@Override
	public void onClick(View v) {
		// Only the four buttons set in onCreate use this listener, so any other id falls to
		// default and does nothing.
		switch (v.getId()) {
		case R.id.evtator_feedback_btn:
			// 反馈
			com.mobclick.android.b.c(this);
			break;
		case R.id.evtator_upgrade_btn:
			// 升级
			com.mobclick.android.b.a();
			com.mobclick.android.b.d(this);
			// This toast shows as soon as the two calls return, whatever their result.
			Toast.makeText(this, "正在检查更新，请稍候...", Toast.LENGTH_SHORT)
					.show();
			break;
		case R.id.evtator_set_btn:
			// 输入法设置
			Intent intent = new Intent(android.provider.Settings.ACTION_INPUT_METHOD_SETTINGS);
			startActivity(intent);
			break;
		case R.id.evtator_pick_btn:
			//切换键盘
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.showInputMethodPicker();
			break;
		default:
			break;
		}
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evtator);
		// These ids must exist in activity_evtator, or findViewById returns null and
		// setOnClickListener throws.
		feedbackButton = (Button) findViewById(R.id.evtator_feedback_btn);
		upgradeButton = (Button) findViewById(R.id.evtator_upgrade_btn);
		pickButton = (Button) findViewById(R.id.evtator_pick_btn);
		setButton = (Button) findViewById(R.id.evtator_set_btn);
		feedbackButton.setOnClickListener(this);
		upgradeButton.setOnClickListener(this);
		pickButton.setOnClickListener(this);
		setButton.setOnClickListener(this);
		// Each listener keeps this activity so it can show its toasts here.
		com.mobclick.android.b.a(new FeedbackResultListener(this));
		com.mobclick.android.b.a(new UpdateResultListener(this));

		// These calls run in this order on every onCreate, including each time the activity is
		// recreated.
		Startup.prepare(this);
		Startup.attach(this);
		Startup.start(this);


	}

	@Override
	protected void onPause() {
		super.onPause();
		com.mobclick.android.b.a(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.mobclick.android.b.b(this);
	}

}

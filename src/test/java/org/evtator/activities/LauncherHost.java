package org.evtator.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Hosts the launcher screen as Android would and taps its buttons by their text.
 * <p/>
 * Run: mvn -q test -Dtest=LauncherHost -Dbuttons="反馈 升级 输入法设置 切换键盘" -Dfeedback="很好用"
 * (the text typed into the feedback dialog, which is sent as it is).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LauncherHost.PickerShadow.class)
public class LauncherHost {

  Evtator activity;
  /** The last activity that a tap started. */
  Intent started;
  private int toastsSeen;

  /**
   * setup takes the activity through create, start and resume.
   */
  static LauncherHost start() {
    LauncherHost host = new LauncherHost();
    host.activity = Robolectric.buildActivity(Evtator.class).setup().get();
    return host;
  }

  Button button(String text) {
    ViewGroup buttons = (ViewGroup) activity.findViewById(android.R.id.content);
    // The buttons must be direct children of the content view's first child.
    buttons = (ViewGroup) buttons.getChildAt(0);
    for (int i = 0; i < buttons.getChildCount(); i++) {
      View child = buttons.getChildAt(i);
      if (child instanceof Button && text.equals(((Button) child).getText().toString())) {
        return (Button) child;
      }
    }
    throw new IllegalArgumentException("no button " + text);
  }

  /** Taps the button; a feedback dialog that opens gets this text and is sent. */
  void tap(String text, String feedback) {
    // Static, so it is cleared first to keep an earlier tap from being reported again.
    PickerShadow.pickerShown = false;
    button(text).performClick();
    printNewToast();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    // The latest dialog may have been dismissed during an earlier tap, so only a showing one is
    // filled in.
    if (dialog != null && dialog.isShowing()) {
      ((EditText) shadowOf(dialog).getView()).setText(feedback);
      dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
      // Dismissed here so that later taps skip it.
      dialog.dismiss();
    }
    // Toasts are printed after each stage; only the latest is printed, so two toasts in one stage
    // show only the second.
    printNewToast();
    // This runs the work the taps posted to the main looper, where result toasts and started
    // activities may come from.
    shadowOf(Looper.getMainLooper()).idle();
    printNewToast();
    // getNextStartedActivity takes the intent off the queue, so each start is reported once.
    Intent next = shadowOf(activity).getNextStartedActivity();
    if (next != null) {
      started = next;
      System.out.println("started: " + started.getAction());
    }
    if (PickerShadow.pickerShown) {
      System.out.println("input-method picker asked for");
    }
  }

  /** Records the input-method picker being asked for, which no system here can show. */
  @Implements(InputMethodManager.class)
  public static class PickerShadow extends ShadowInputMethodManager {
    /**
     * Static, shared by every instance, and reset by each tap.
     */
    static boolean pickerShown;

    @Implementation
    protected void showInputMethodPicker() {
      pickerShown = true;
    }
  }

  private void printNewToast() {
    if (toastsSeen < ShadowToast.shownToastCount()) {
      toastsSeen = ShadowToast.shownToastCount();
      System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }
  }

  /**
   * This runs as a test so that Robolectric sets up the activity. An unset property splits to one
   * empty name, which is skipped.
   */
  @Test
  public void run() {
    LauncherHost host = start();
    for (String text : System.getProperty("buttons", "").trim().split("\\s+")) {
      if (text.isEmpty()) {
        continue;
      }
      System.out.println("[" + text + "]");
      host.tap(text, System.getProperty("feedback", ""));
    }
  }
}

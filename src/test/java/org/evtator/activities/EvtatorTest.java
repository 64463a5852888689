/*
 * Drives the launcher activity through LauncherHost and checks what each button leads to. The
 * checks cover toasts for feedback and update, the started settings intent, and a picker request
 * recorded by the shadow. The result listeners are also checked directly, each status given to a
 * against the toast it leaves.
 */
package org.evtator.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LauncherHost.PickerShadow.class)
public class EvtatorTest {

  /**
   * JUnit makes a new test instance for each test, so each test gets a freshly set-up activity.
   */
  private final LauncherHost host = LauncherHost.start();

  @Test
  public void opensWithItsFourButtons() {
    for (String text : new String[] {"反馈", "升级", "输入法设置", "切换键盘"}) {
      assertEquals(View.VISIBLE, host.button(text).getVisibility());
    }
  }

  @Test
  public void feedbackToastsWhetherATextWasSent() {
    host.tap("反馈", "很好用");
    assertEquals("提交反馈意见成功，感谢您的支持！", ShadowToast.getTextOfLatestToast());
    // An empty feedback text must end in the failure toast.
    host.tap("反馈", "");
    assertEquals("提交反馈意见失败！", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void updateToastsCheckingThenUpToDate() {
    host.tap("升级", "");
    // showedToast looks at every toast shown, since the checking toast is followed by the
    // up-to-date one, which is the latest.
    assertTrue(ShadowToast.showedToast("正在检查更新，请稍候..."));
    assertEquals("您已使用最新版本，不需要更新！", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void settingsOpensTheInputMethodSettings() {
    host.tap("输入法设置", "");
    assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, host.started.getAction());
  }

  @Test
  public void switchKeyboardAsksForThePicker() {
    host.tap("切换键盘", "");
    assertTrue(LauncherHost.PickerShadow.pickerShown);
  }

  @Test
  public void listenersToastEachStatus() {
    // The status passed to a selects the toast text asserted next.
    new FeedbackResultListener(host.activity).a(2);
    assertEquals("提交反馈意见失败，请检查网络连接！", ShadowToast.getTextOfLatestToast());
    UpdateResultListener update = new UpdateResultListener(host.activity);
    update.a(3);
    assertEquals("请求超时，查询更新失败！", ShadowToast.getTextOfLatestToast());
    update.a(2);
    assertEquals("查询更新失败！", ShadowToast.getTextOfLatestToast());
    int shown = ShadowToast.shownToastCount();
    // With 0, the toast count must stay the same, so nothing is shown.
    update.a(0);
    assertEquals(shown, ShadowToast.shownToastCount());
  }
}

/*
 * Runs the whole keyboard through ImeHost, tapping keys by label and candidate-bar items by index.
 * It checks the composing text, the bar, the editor's text and which keyboard is shown. The tests
 * cover a disabled final key, bar picks and the gap before the more item, paging on the
 * more-candidates keyboard, and delete across buffer and editor. They also cover the enter action
 * and the cycle through the mode and shift keys.
 */
package org.evtator.softkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.inputmethodservice.Keyboard;
import android.view.inputmethod.EditorInfo;

import java.util.ArrayList;
import java.util.List;

import org.evtator.dictionary.PinyinFinal;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs 6 to 13, each from the service's own start, tapped as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class SoftKeyboardTest {

  /**
   * A new host is started for each test, on an editor with no action.
   */
  private ImeHost host = ImeHost.start(EditorInfo.IME_NULL);

  private void type(String keys) {
    for (String key : keys.split(" ")) {
      host.tap(key);
    }
  }

  private List<String> labels() {
    List<String> labels = new ArrayList<>();
    for (Keyboard.Key key : host.keyboardView.getKeyboard().getKeys()) {
      labels.add(String.valueOf(key.label));
    }
    return labels;
  }

  /**
   * Finds a key on the shown keyboard by its first code; if none matches, the test fails with that
   * code.
   */
  private Keyboard.Key key(int code) {
    for (Keyboard.Key key : host.keyboardView.getKeyboard().getKeys()) {
      if (key.codes[0] == code) {
        return key;
      }
    }
    throw new AssertionError(code);
  }

  private void touch(Keyboard.Key key) {
    host.touch(host.keyboardView, key.x + key.width / 2, key.y + key.height / 2);
  }

  @Test
  public void typingNiHaoComposesItAndPutsTheWordFirst() {
    type("n i h ao");
    assertEquals("NI'HAO", host.composing());
    assertEquals("你好", host.bar().get(0));
  }

  @Test
  public void aFinalThatCannotFollowTheInitialTakesNoTap() {
    type("n");
    // Final keys have code 1500 plus the final's ordinal; after N, the UA key is blank and its
    // touch adds nothing.
    Keyboard.Key ua = key(1500 + PinyinFinal.UA.ordinal());
    assertEquals("", ua.label.toString());
    touch(ua);
    assertEquals("N", host.composing());
    type("ing");
    assertEquals("NING", host.composing());
  }

  @Test
  public void pickingOnTheBarCommitsAndListsWhatFollows() {
    type("n i h ao");
    // The pick commits 你好 and clears the composing text; the bar then lists what follows, and
    // picking its first item appends it.
    host.tapBar(0);
    assertEquals("你好", host.editor.getText().toString());
    assertEquals("", host.composing());
    String next = host.bar().get(0);
    host.tapBar(0);
    assertEquals("你好" + next, host.editor.getText().toString());
    assertTrue(host.bar().size() > 0);
  }

  @Test
  public void aCandidateReleasedInTheGapBeforeTheMoreItemIsNotPicked() {
    type("d ia");
    int[] first = host.barItem(0);
    int[] last = host.barItem(host.bar().size() - 1);
    // The more item sits one slot past the last candidate, so one pixel before its left edge lies
    // in the gap after the last item.
    int gap = host.barItem(host.bar().size())[0] - 1;
    assertTrue(gap >= last[0] + last[1]);
    // A press on the first item that is released in the gap commits nothing, so DIA still
    // composes.
    host.slide(host.candidateView, first[0] + first[1] / 2, gap, host.candidateView.getHeight() / 2);
    assertEquals("DIA", host.composing());
  }

  @Test
  public void moreCandidatesShowsPagesOfSixteenAndCommitsAPick() {
    type("n i");
    host.tapBar(host.bar().size());
    List<String> first = labels().subList(0, 16);
    // The bar's items are the first entries of the more-candidates keyboard's first page.
    assertEquals(host.bar(), first.subList(0, host.bar().size()));
    host.tap("下一页");
    List<String> second = labels().subList(0, 16);
    assertNotEquals(first, second);
    host.tap("上一页");
    assertEquals(first, labels().subList(0, 16));
    host.tap(first.get(3));
    assertEquals(first.get(3), host.editor.getText().toString());
    // After the pick, the buffer is empty and the initials keyboard, which has b, is back.
    assertTrue(labels().contains("b"));
    type("n");
    host.tapBar(host.bar().size());
    // Cancel returns to the finals keyboard, which has ing, because N is still pending.
    host.tap("返回");
    assertTrue(labels().contains("ing"));
  }

  @Test
  public void deleteTakesBackSyllablesThenDeletesInTheEditor() {
    host.editor.append("好");
    type("n i h ao 删除");
    // The first delete drops the final AO, leaving NI'H with the finals keyboard still shown.
    assertEquals("NI'H", host.composing());
    assertTrue(labels().contains("ao"));
    type("删除 删除");
    assertEquals("N", host.composing());
    // One delete empties the buffer; the next finds nothing to undo and deletes the 好 already in
    // the editor.
    type("删除 删除");
    assertEquals("", host.editor.getText().toString());
  }

  @Test
  public void enterPerformsTheEditorsActionOrTypesANewline() {
    List<Integer> actions = new ArrayList<>();
    host = ImeHost.start(EditorInfo.IME_ACTION_SEND);
    host.editor.setOnEditorActionListener((view, action, event) -> actions.add(action));
    // The key labelled 发送 must hand the editor exactly IME_ACTION_SEND.
    type("发送");
    assertEquals(List.of(EditorInfo.IME_ACTION_SEND), actions);
    host = ImeHost.start(EditorInfo.IME_NULL);
    // Without an action, the enter key has no label and types a newline.
    Keyboard.Key enter = key('\n');
    assertNull(enter.label);
    touch(enter);
    assertEquals("\n", host.editor.getText().toString());
  }

  @Test
  public void modeKeysReachQwertyAndBothSymbolKeyboards() {
    // The mode key clears the pending NI, so nothing is committed.
    type("n i 英");
    assertEquals("", host.composing());
    // 123 opens the symbols, ⇧ toggles the shifted layout on and off, and 中 returns to the
    // initials, which have zh.
    type("q 123 1 ⇧ ， ⇧ ! 中");
    assertEquals("q1，!", host.editor.getText().toString());
    assertTrue(labels().contains("zh"));
  }
}

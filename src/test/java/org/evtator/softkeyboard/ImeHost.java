package org.evtator.softkeyboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Hosts the IME as Android would: the service is created, its input and candidates views go into
 * a window (an Activity's, standing in for the IME window) under an editor, and input starts on
 * that editor through the service's InputMethod. Keys and candidates are tapped by touch events.
 * <p/>
 * Run: mvn -q test -Dtest=ImeHost -Dkeys="n i h ao #1" (a key by its label, #N the N-th item on
 * the candidate bar, >> the bar's more item).
 */
@RunWith(RobolectricTestRunner.class)
public class ImeHost {

  SoftKeyboard service;
  KeyboardView keyboardView;
  CandidateView candidateView;
  EditText editor;

  static ImeHost start(int imeOptions) {
    ImeHost host = new ImeHost();
    host.service = Robolectric.buildService(SoftKeyboard.class).create().get();
    ActivityController<Activity> window = Robolectric.buildActivity(Activity.class).create();
    LinearLayout layout = new LinearLayout(window.get());
    layout.setOrientation(LinearLayout.VERTICAL);
    host.editor = new EditText(window.get());
    host.editor.setImeOptions(imeOptions);
    if (imeOptions != EditorInfo.IME_NULL) {
      // Multi-line editors ask for no enter action: an editor with an action is one line.
      host.editor.setSingleLine();
    }
    // The views are made before input starts, so onStartInput finds the input view and shows the
    // initials.
    host.candidateView = (CandidateView) host.service.onCreateCandidatesView();
    host.keyboardView = (KeyboardView) host.service.onCreateInputView();
    layout.addView(host.editor);
    layout.addView(host.candidateView);
    layout.addView(host.keyboardView);
    window.get().setContentView(layout);
    // The window must be visible so the views are laid out; the bar's layout uses its width.
    window.start().resume().visible();
    EditorInfo info = new EditorInfo();
    InputMethod inputMethod = (InputMethod) host.service.onCreateInputMethodInterface();
    // onCreateInputConnection fills the empty info before startInput reaches onStartInput.
    inputMethod.startInput(host.editor.onCreateInputConnection(info), info);
    host.idle();
    return host;
  }

  void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Taps the key with this label on the keyboard now shown. */
  void tap(String label) {
    for (Keyboard.Key key : keyboardView.getKeyboard().getKeys()) {
      if (label.equals(String.valueOf(key.label))) {
        // Key coordinates start inside the keyboard's padding; the tap goes to the key's centre.
        touch(keyboardView, keyboardView.getPaddingLeft() + key.x + key.width / 2,
            keyboardView.getPaddingTop() + key.y + key.height / 2);
        return;
      }
    }
    throw new IllegalArgumentException("no key " + label);
  }

  /** Taps the index-th item on the candidate bar; the one past the last is the >> item. */
  void tapBar(int index) {
    int[] item = barItem(index);
    touch(candidateView, item[0] + item[1] / 2, candidateView.getHeight() / 2);
  }

  /** The left edge and width of the index-th item on the candidate bar as last drawn. */
  int[] barItem(int index) {
    // The bar is drawn first because the item positions are read from fields that drawing sets.
    draw();
    // These field names must match CandidateView's own fields.
    return new int[] {((int[]) read("keyLeft"))[index], ((int[]) read("keyWidth"))[index]};
  }

  @SuppressWarnings("unchecked")
  List<String> bar() {
    return (List<String>) read("suggestions");
  }

  String composing() {
    Editable text = editor.getText();
    int start = BaseInputConnection.getComposingSpanStart(text);
    // With no composing span the start is negative, which gives "".
    return start < 0 ? "" : text.subSequence(start, BaseInputConnection.getComposingSpanEnd(text)).toString();
  }

  private Object read(String name) {
    try {
      Field field = CandidateView.class.getDeclaredField(name);
      field.setAccessible(true);
      return field.get(candidateView);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Draws the candidate bar, as a device's next frame would. */
  private void draw() {
    idle();
    // The bitmap takes the view's size, so the view must already have a non-zero width and height.
    candidateView.draw(new Canvas(Bitmap.createBitmap(
        candidateView.getWidth(), candidateView.getHeight(), Bitmap.Config.ARGB_8888)));
  }

  void touch(View view, int x, int y) {
    slide(view, x, x, y);
  }

  /** Presses at x, slides to toX and lifts there. */
  void slide(View view, int x, int toX, int y) {
    long now = SystemClock.uptimeMillis();
    // A tap in place is a down and an up; a slide adds one move to toX before the up.
    for (int action : x == toX ? new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}
        : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
      // The down goes to x, and the move and up go to toX.
      MotionEvent event = MotionEvent.obtain(now, now, action,
          action == MotionEvent.ACTION_DOWN ? x : toX, y, 0);
      view.dispatchTouchEvent(event);
      event.recycle();
      if (view == candidateView) {
        // The bar is redrawn after each event, as the next frame would be.
        draw();
      }
    }
    idle();
  }

  @Test
  public void run() {
    ImeHost host = start(EditorInfo.IME_NULL);
    for (String word : System.getProperty("keys", "").trim().split("\\s+")) {
      if (word.isEmpty()) {
        continue;
      }
      if (word.equals(">>")) {
        // The index one past the last candidate is the more item.
        host.tapBar(host.bar().size());
      } else if (word.startsWith("#")) {
        // #N counts from 1.
        host.tapBar(Integer.parseInt(word.substring(1)) - 1);
      } else {
        host.tap(word);
      }
      System.out.println(word + "\t-> editor: " + host.editor.getText() + "  composing: "
          + host.composing() + "  bar: " + host.bar());
    }
  }
}

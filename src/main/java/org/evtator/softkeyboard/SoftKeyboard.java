/*
 * Runs the pinyin input method service. onCreate installs the dictionary files, then builds the
 * lexicon, the shared buffer, the CandidateManager and all six keyboards; the framework later
 * makes the two views and wires them back to this service. Every key press arrives in onKey, which
 * feeds initials and finals into the buffer, handles delete, enter, mode, shift and the
 * more-candidates keys, and otherwise commits the key's character. After a buffer change,
 * updateCandidates re-lays the bar, refreshes the composing text and picks between the initials
 * and finals keyboards. The pending initial is set and read through static InputBuffer calls, not
 * through the buffer instance.
 */
package org.evtator.softkeyboard;

import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.zhongwen.shengyisnagiopsashexnv.R;

import org.evtator.android.inputmethodservice.Keyboard;
import org.evtator.dictionary.DictException;
import org.evtator.dictionary.FinalRegistry;
import org.evtator.dictionary.InitialRegistry;
import org.evtator.dictionary.PinyinFinal;
import org.evtator.dictionary.PinyinInitial;
import org.evtator.dictionary.TrieLexicon;

/**
 * The pinyin input method: an initials keyboard, a finals keyboard, the candidate bar and the
 * more-candidates keyboard over the learning dictionary, plus qwerty and symbol keyboards.
 */
public final class SoftKeyboard extends InputMethodService
    implements KeyboardView.OnKeyboardActionListener {

  /**
   * The dictionary files, copied from the assets into the files dir on the first start.
   */
  private static final String[] DICTIONARY_FILES = {
    "siindex.data", "sidata.data", "index.data", "data1.data", "data2.data"
  };
  /**
   * Codes of the more-candidates keyboard's previous-page and next-page keys; onKey matches them
   * only while that keyboard is shown.
   */
  private static final int KEYCODE_PREVIOUS_PAGE = 5017;
  private static final int KEYCODE_NEXT_PAGE = 5018;

  /**
   * Shared with the CandidateManager, so the syllables that onKey pushes here are the ones the
   * manager looks up; each new input clears it.
   */
  private InputBuffer buffer;
  private CandidateManager manager;
  private ImeKeyboard initialKeyboard;
  private ImeKeyboard finalKeyboard;
  private ImeKeyboard qwertyKeyboard;
  private ImeKeyboard symbolKeyboard;
  private ImeKeyboard symbolShiftedKeyboard;
  private CandidateKeyboard candidateKeyboard;
  /**
   * Both views stay null until the framework calls onCreateInputView and onCreateCandidatesView,
   * which is why onStartInput and updateCandidates check them first.
   */
  private KeyboardView inputView;
  private CandidateView candidateView;

  @Override
  public void onCreate() {
    super.onCreate();
    // The registries are filled before any key can arrive, because onKey looks every code up in
    // both of them first.
    InitialRegistry.initMap();
    FinalRegistry.initMap();
    TrieLexicon lexicon;
    try {
      // The files must be in place before the lexicon is built from this service; an IOException
      // or DictException aborts creation as an IllegalStateException that wraps the cause.
      installDictionary();
      lexicon = new TrieLexicon(this);
    } catch (IOException | DictException e) {
      throw new IllegalStateException("读取字库文件失败", e);
    }
    buffer = new InputBuffer();
    manager = new CandidateManager(this, lexicon, buffer);
    initialKeyboard = createKeyboard(R.xml.initials, InputMode.Initial);
    finalKeyboard = createKeyboard(R.xml.finals, InputMode.Final);
    qwertyKeyboard = createKeyboard(R.xml.qwerty, InputMode.Qwerty);
    symbolKeyboard = createKeyboard(R.xml.symbols, InputMode.Symbol);
    symbolShiftedKeyboard = createKeyboard(R.xml.symbols_shift, InputMode.SymbolShifted);
    candidateKeyboard = new CandidateKeyboard(this);
    // The more-candidates keyboard is laid out once here; showMoreCandidates hands it its
    // candidates later.
    candidateKeyboard.refreshKeys(InputMode.Candidate);
  }

  /**
   * Fills the keys for the given mode, which updateCandidates and onKey later read back as the
   * keyboard's mode.
   */
  private ImeKeyboard createKeyboard(int layoutResId, InputMode mode) {
    ImeKeyboard keyboard = new ImeKeyboard(this, layoutResId);
    keyboard.refreshKeys(mode);
    return keyboard;
  }

  /**
   * The files stay once copied: picks rewrite their frequencies, and what is learnt must last.
   */
  private void installDictionary() throws IOException {
    for (String name : DICTIONARY_FILES) {
      if (getFileStreamPath(name).exists()) {
        continue;
      }
      // Copies in 8192-byte chunks until read returns -1 at the end of the asset; both streams
      // close even if a write fails, and the IOException reaches onCreate.
      try (InputStream in = getAssets().open(name);
          OutputStream out = openFileOutput(name, MODE_PRIVATE)) {
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) {
          out.write(chunk, 0, n);
        }
      }
    }
  }

  @Override
  public View onCreateInputView() {
    inputView = new KeyboardView(this, null);
    inputView.setOnKeyboardActionListener(this);
    inputView.setKeyboard(initialKeyboard);
    return inputView;
  }

  @Override
  public View onCreateCandidatesView() {
    candidateView = new CandidateView(this, manager);
    candidateView.setService(this);
    return candidateView;
  }

  @Override
  public void onStartInput(EditorInfo attribute, boolean restarting) {
    super.onStartInput(attribute, restarting);
    // Each editor starts with an empty buffer, and its ime options then set the enter key on the
    // initials, qwerty and both symbol keyboards.
    buffer.clear();
    ImeKeyboard[] keyboards = {initialKeyboard, qwertyKeyboard, symbolKeyboard, symbolShiftedKeyboard};
    for (ImeKeyboard keyboard : keyboards) {
      keyboard.applyImeAction(getResources(), attribute.imeOptions);
    }
    // On the first start of input the view may not exist yet, so the initials are shown only once
    // it does.
    if (inputView != null) {
      inputView.setKeyboard(initialKeyboard);
    }
    updateCandidates();
  }

  @Override
  public void onStartInputView(EditorInfo attribute, boolean restarting) {
    super.onStartInputView(attribute, restarting);
    setCandidatesViewShown(true);
  }

  /**
   * Lays the candidate bar out again for the buffer, shows the buffer as the composing text and,
   * while typing Chinese, the keyboard that the buffer wants next.
   */
  public void updateCandidates() {
    if (candidateView != null) {
      // Re-lays the bar at the view's current width, so it matches the buffer that has just
      // changed.
      candidateView.layoutCandidates(candidateView.getWidth());
    }
    InputConnection ic = getCurrentInputConnection();
    if (ic != null) {
      // A cursor position of 1 puts the cursor right after the composing text; an empty buffer
      // leaves the composing text empty.
      ic.setComposingText(buffer.toString(), 1);
    }
    if (inputView != null) {
      InputMode mode = currentKeyboard().mode;
      // The qwerty and symbol keyboards are left alone. From the more-candidates keyboard, an
      // update returns to the initials or finals, for example after a pick.
      if (mode == InputMode.Initial || mode == InputMode.Final || mode == InputMode.Candidate) {
        showChineseKeyboard();
      }
    }
  }

  public void showMoreCandidates() {
    // The manager is handed over before the keyboard is shown, so its pages come from the current
    // candidates.
    candidateKeyboard.setCandidateManager(manager);
    inputView.setKeyboard(candidateKeyboard);
  }

  public void commitCandidate(String text) {
    getCurrentInputConnection().commitText(text, 1);
  }

  private ImeKeyboard currentKeyboard() {
    return (ImeKeyboard) inputView.getKeyboard();
  }

  /**
   * The finals keyboard while an initial waits for its final, else the initials.
   */
  private void showChineseKeyboard() {
    // The finals keyboard is refreshed for the pending initial before it is shown.
    if (InputBuffer.hasInitial()) {
      finalKeyboard.refreshFinalKeys(InputBuffer.getInitial());
      inputView.setKeyboard(finalKeyboard);
    } else {
      inputView.setKeyboard(initialKeyboard);
    }
  }

  @Override
  public void onKey(int primaryCode, int[] keyCodes) {
    InputConnection ic = getCurrentInputConnection();
    ImeKeyboard current = currentKeyboard();
    // Both registries are queried for every code; an initial is checked before a final, and either
    // one takes precedence over all the special keys below.
    PinyinInitial initial = InitialRegistry.getInitial(primaryCode);
    PinyinFinal finalPart = FinalRegistry.getFinal(primaryCode);
    if (initial != null) {
      InputBuffer.setInitial(initial);
      updateCandidates();
    } else if (finalPart != null) {
      buffer.push(finalPart);
      updateCandidates();
    } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
      // undo is false when the buffer had nothing to take back; in that case one character before
      // the cursor is deleted in the editor.
      if (buffer.undo()) {
        updateCandidates();
      } else {
        ic.deleteSurroundingText(1, 0);
      }
    } else if (primaryCode == '\n') {
      // Go, search, send and next, which the enter key shows, are performed; else a newline.
      int action = getCurrentInputEditorInfo().imeOptions
          & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION);
      // GO, SEARCH, SEND and NEXT are 2 to 5. Because the mask keeps IME_FLAG_NO_ENTER_ACTION,
      // SEND with that flag gives 0x40000004, which is above 5 and so commits a newline; NONE,
      // DONE and unspecified do the same.
      if (action >= EditorInfo.IME_ACTION_GO && action <= EditorInfo.IME_ACTION_NEXT) {
        ic.performEditorAction(action);
      } else {
        ic.commitText("\n", 1);
      }
    } else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {
      // Chinese, then qwerty, then symbols, then Chinese again.
      InputMode mode = current.mode;
      // The two symbol layouts and the more-candidates keyboard all lead back to the initials. The
      // buffer is cleared so that no pinyin carries over between modes.
      inputView.setKeyboard(mode == InputMode.Qwerty ? symbolKeyboard
          : mode == InputMode.Initial || mode == InputMode.Final ? qwertyKeyboard : initialKeyboard);
      buffer.clear();
      updateCandidates();
    } else if (primaryCode == Keyboard.KEYCODE_SHIFT) {
      // Shift toggles between the two symbol layouts; pressed on any other keyboard, it shows the
      // unshifted symbols.
      inputView.setKeyboard(current == symbolKeyboard ? symbolShiftedKeyboard : symbolKeyboard);
    } else if (current == candidateKeyboard) {
      if (primaryCode == KEYCODE_PREVIOUS_PAGE) {
        candidateKeyboard.previousPage();
      } else if (primaryCode == KEYCODE_NEXT_PAGE) {
        candidateKeyboard.nextPage();
      } else if (primaryCode == Keyboard.KEYCODE_CANCEL) {
        showChineseKeyboard();
      } else {
        // A code with no candidate gives null and is ignored.
        String text = candidateKeyboard.getCandidateText(primaryCode);
        if (text != null) {
          // The pick has already consumed its syllables: the rest composes again after it.
          commitCandidate(text);
          updateCandidates();
        }
      }
      // Redraws every key so the labels of a new page appear.
      inputView.invalidateAllKeys();
    } else {
      // Any other code is committed as one character, its int cast to char.
      ic.commitText(String.valueOf((char) primaryCode), 1);
    }
  }

  @Override
  public void onPress(int primaryCode) {
  }

  @Override
  public void onRelease(int primaryCode) {
  }

  @Override
  public void onText(CharSequence text) {
  }

  @Override
  public void swipeLeft() {
  }

  @Override
  public void swipeRight() {
  }

  @Override
  public void swipeDown() {
  }

  @Override
  public void swipeUp() {
  }
}

/*
 * Base keyboard that builds every key as a LabelKey, remembers the key with code 10 as the enter
 * key, and relabels that key for the editor's IME action. In Final mode, set through refreshKeys
 * and also read by LabelKey's hit test, refreshFinalKeys blanks the label of each final that
 * cannot follow the given initial and restores the rest. onCandidates is an empty hook that
 * CandidateKeyboard overrides.
 */
package org.evtator.softkeyboard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.view.inputmethod.EditorInfo;

import java.util.Iterator;
import java.util.List;

import com.zhongwen.shengyisnagiopsashexnv.R;

import org.evtator.android.inputmethodservice.Key;
import org.evtator.android.inputmethodservice.Keyboard;
import org.evtator.android.inputmethodservice.Row;
import org.evtator.dictionary.FinalRegistry;
import org.evtator.dictionary.InitialFinalTable;
import org.evtator.dictionary.PinyinFinal;
import org.evtator.dictionary.PinyinInitial;

public class ImeKeyboard extends Keyboard {
	InputMode mode;

	public ImeKeyboard(Context context, int layoutTemplateResId) {
		super(context, layoutTemplateResId, 0);
	}
	
	/**
	 * 	The 'return' key on the IME keyboard.
	 */
	private Key enterKey;

	@Override
	protected final Key createKey(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
		// Every key is a LabelKey, which lets refreshFinalKeys cast keys and restore their saved
		// labels.
		Key key = new LabelKey(this, res, parent, x, y, parser);
		
		if (key.codes != null) {
			switch (key.codes[0]) {
			case 10: // '\n'
				enterKey = key;
				break;
			}
		}
		return key;
	}
	/**
	 * This looks at the ime options given by the current editor, to set the appropriate label on
	 * the keyboard's enter key (if it has one).
	 */
	final void applyImeAction(Resources res, int imeOptions) {
		// Putting IME_FLAG_NO_ENTER_ACTION in the mask means a set flag matches no action case, so
		// the default return icon is shown.
		if (enterKey != null) {
			// Reset some of the rarely used attributes.
			switch (imeOptions & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
			case EditorInfo.IME_ACTION_GO:
				enterKey.icon = null;
				enterKey.iconPreview = null;
				enterKey.label = res.getText(R.string.label_go_key);
				break;
			case EditorInfo.IME_ACTION_NEXT:
				enterKey.icon = null;
				enterKey.iconPreview = null;
				enterKey.label = res.getText(R.string.label_next_key);
				break;
			case EditorInfo.IME_ACTION_SEARCH:
				enterKey.icon = res.getDrawable(R.drawable.sym_keyboard_search);
				enterKey.label = null;
				break;
			case EditorInfo.IME_ACTION_SEND:
				enterKey.icon = null;
				enterKey.iconPreview = null;
				enterKey.label = res.getText(R.string.label_send_key);
				break;
			default:
				enterKey.icon = res.getDrawable(R.drawable.sym_keyboard_return);
				enterKey.label = null;
				break;
			}
		}
	}
	
	public final void refreshFinalKeys(PinyinInitial initial) {
		if (this.mode != InputMode.Final) {
			return ;
		}
		
		List keys = this.getKeys();
		Iterator iter = keys.iterator();
		while (iter.hasNext()) {
			Key key = (Key) iter.next();
			// Each key's first code is looked up as a final.
			PinyinFinal finalPart = FinalRegistry.getFinal(key.codes[0]);
			if (InitialFinalTable.isCompatible(initial, finalPart)) {
				((LabelKey) key).restoreLabel();
			} else {
				key.label = "";
			}
		}
	}

  public void onCandidates(String[] strs) {}

	public final void refreshKeys(InputMode mode) {
		this.mode = mode;		
	}
}

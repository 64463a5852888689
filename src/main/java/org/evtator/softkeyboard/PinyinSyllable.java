package org.evtator.softkeyboard;

import org.evtator.dictionary.InitialFinalTable;
import org.evtator.dictionary.PinyinFinal;
import org.evtator.dictionary.PinyinInitial;

final class PinyinSyllable {

	/**
	 * Create a new syllable with initial and final.
	 * 
	 * @param initial
	 *            the initial character.
	 * @param finalPart
	 *            the final.
	 */
	public PinyinSyllable(InputBuffer buffer, PinyinInitial initial, PinyinFinal finalPart) {
		this.owner = buffer;
		this.initial = initial;
		this.finalPart = finalPart;
	}

	/**
	 * Retrieves code for this pinyin.
	 * 
	 * @return
	 */
	public final short getCode() {
		return InitialFinalTable.lookup(initial, finalPart);
	}

	/**
	 * Returns string of this pinyin.
	 */
	public final String toString() {
		// Syllables with no initial print only their final.
		if (this.initial != PinyinInitial.NO_INITIAL) {
			return this.initial.toString() + this.finalPart.toString();
		} else {
			return this.finalPart.toString();
		}
	}

	private InputBuffer owner;

	PinyinInitial initial;

	private PinyinFinal finalPart;

}

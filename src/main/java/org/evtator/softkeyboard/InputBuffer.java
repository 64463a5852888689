package org.evtator.softkeyboard;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.evtator.dictionary.PinyinFinal;
import org.evtator.dictionary.PinyinInitial;

/**
 * This is a class to express a full or part of chinese pinyin word. Note that
 * only initial and final will be recorded.
 * 
 */
public final class InputBuffer {

  // The arraylist used to hold all the syllables.
  private List<PinyinSyllable> entries;

  // Currently added pinyin initial
  private static PinyinInitial initial;

  // Preallocated arrays returned by firstCodes() and firstTwoCodes()
  private short[] singleCodes = new short[1];
  /**
   * firstCodes() and firstTwoCodes() return these same arrays on every call, so a caller must copy
   * the contents before the next call if it needs to keep them.
   */
  private short[] pairCodes = new short[2];

  public static void setInitial(PinyinInitial i) {
    initial = i;
  }

  public static PinyinInitial getInitial() {
    return initial;
  }

  public static boolean hasInitial() {
    return initial != null;
  }

  public static boolean hasUsableInitial() {
    return initial != null && initial != PinyinInitial.NO_INITIAL;
  }

  /**
   * Construct an empty inputbuffer
   */
  public InputBuffer() {
    entries = new ArrayList<>();
  }

  /**
   * Clear the buffer
   */
  public final void clear() {
    initial = null;
    entries.clear();
  }

  /**
   * Add a syllable made of the current initial and the given final, then
   * reset the current initial.
   * 
   * @param finalPart the pinyin final of the syllable
   */
  public final void push(PinyinFinal finalPart) {
    // The pending initial may be null or NO_INITIAL here, and the syllable keeps whichever one it
    // gets.
    entries.add(new PinyinSyllable(this, initial, finalPart));
    // Resetting the initial makes the next syllable start without an initial until setInitial is
    // called again.
    initial = null;
  }

  public final boolean isEmpty() {
    return initial == null && entries.isEmpty();
  }

  /**
   * When fewer than two syllables remain, this empties the buffer and also drops the pending
   * initial.
   */
  public final void removeFirstTwo() {
    if (entryCount() >= 2) {
      entries.remove(0);
      entries.remove(0);
    } else {
      clear();
    }
  }

  public final void removeFirst() {
    if (entryCount() > 0)
      entries.remove(0);
    else
      clear();
  }

  /**
   * Check whether there is any entries currently
   * 
   * @return true if at least one syllable is recorded
   */
  public final boolean hasEntries() {
    if (entries == null) {
      return false;
    }
    return entries.size() != 0;
  }

  public final boolean hasOnlyInitial() {
    return !hasEntries() && initial != null
        && initial != PinyinInitial.NO_INITIAL;
  }

  /**
   * Get the number of entries being recorded
   * 
   * @return the number of recorded syllables
   */
  public final int entryCount() {
    return entries.size();
  }

  /**
   * Get the first code of the sequence.
   * 
   * @return The array holding the first code, or null if there are no entries.
   */
  public final short[] firstCodes() {
    if (entries.size() > 0) {
      singleCodes[0] = entries.get(0).getCode();
      return singleCodes;
    }
    return null;
  }

  /**
   * Get the first two codes of the sequence.
   * 
   * @return The array with size two, or null if the buffer holds fewer than
   *         two entries.
   */
  public final short[] firstTwoCodes() {
    if (entries.size() > 1) {
      pairCodes[0] = entries.get(0).getCode();
      pairCodes[1] = entries.get(1).getCode();
      return pairCodes;
    }
    return null;
  }

  public final short[] allCodes() {
    int count = entries.size();
    short[] codes = null;
    switch (count) {
    case 0:
      codes = null;
      break;
    case 1:
      codes = firstCodes();
      break;
    case 2:
      codes = firstTwoCodes();
      break;
    default:
      // With three or more syllables a new array is allocated. With one or two, allCodes returns
      // the shared arrays.
      codes = new short[count];
      int i = 0;
      Iterator<PinyinSyllable> iter = entries.iterator();
      while (iter.hasNext()) {
        codes[i++] = iter.next().getCode();
      }
    }
    return codes;
  }

  /**
   * Undo removes the pending initial first. Only when no initial is pending does it drop the last
   * syllable, putting that syllable's initial back as pending so it can be retyped.
   */
  public final boolean undo() {
    if (initial != null) {
      initial = null;
      return true;
    } else {
      if (entries.size() > 0) {
        int lastIndex = entries.size() - 1;
        PinyinSyllable lastSyllable = entries.remove(lastIndex);
        // A syllable built with NO_INITIAL leaves nothing pending after undo, so isEmpty() and
        // hasOnlyInitial() see no initial.
        if (lastSyllable.initial != PinyinInitial.NO_INITIAL) {
          initial = lastSyllable.initial;
        }
        return true;
      } else {
        return false;
      }
    }
  }

  /**
   * Get the string representation of the buffer.
   */
  @Override
  public final String toString() {
    StringBuilder sb = new StringBuilder();
    Iterator<PinyinSyllable> iter = entries.iterator();
    while (iter.hasNext()) {
      PinyinSyllable syllable = iter.next();
      sb.append(syllable.toString());
      sb.append("'");
    }
    int length = sb.length();
    if (length > 0) {
      // This removes the trailing separator. For syllables a and b the text "a'b'" becomes "a'b".
      sb.delete(length - 1, length);
    }
    if (initial != null && initial != PinyinInitial.NO_INITIAL) {
      // The separator goes before a pending initial only when at least one syllable was written
      // first.
      if (length > 0) {
        sb.append("'");
      }
      sb.append(initial.toString());
    }
    return sb.toString();
  }
}

/*
 * Builds the lexicon from a started SoftKeyboard service and checks lookups, learning and failure.
 * The tests cover characters by initial, words by syllable ids, suggestions for a pending initial
 * and phrase followers. They also check that picks raise a word only past a lower frequency and
 * persist across a restart, that empty results come back null, and that a missing file fails the
 * load.
 */
package org.evtator.dictionary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import java.util.Arrays;

import org.evtator.softkeyboard.SoftKeyboard;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The dictionary as the IME's start installs it from the shipped files.
 */
@RunWith(RobolectricTestRunner.class)
public class TrieLexiconTest {

  /**
   * Syllable ids are looked up from an initial and a final in the table.
   */
  private static final short NI = InitialFinalTable.lookup(PinyinInitial.N, PinyinFinal.I);
  private static final short HAO = InitialFinalTable.lookup(PinyinInitial.H, PinyinFinal.AO);

  /**
   * Creating the service runs onCreate, which copies the dictionary files into the files dir.
   */
  private final Context service = Robolectric.buildService(SoftKeyboard.class).create().get();

  private TrieLexicon lexicon() throws DictException {
    return new TrieLexicon(service);
  }

  @Test
  public void answersFromTheInstalledFiles() throws DictException {
    TrieLexicon lexicon = lexicon();
    assertTrue(Arrays.asList(lexicon.getChars(PinyinInitial.N, 0, 5)).contains("你"));
    assertEquals("你", lexicon.getWords(new short[] {NI}, 0, 10)[0]);
    assertEquals("你好", lexicon.getWords(new short[] {NI, HAO}, 0, 10)[0]);
    String[] suggestions = lexicon.getSuggestions(new short[] {NI}, PinyinInitial.H);
    // A suggestion pairs the NI syllable with a following H syllable, so it has two characters and
    // begins with 你.
    assertTrue(suggestions.length <= 3 && suggestions[0].length() == 2
        && suggestions[0].startsWith("你"));
    Candidate ni = new Candidate();
    ni.pinyinId = NI;
    ni.character = '你';
    boolean hao = false;
    for (Candidate next : lexicon.getPhrases(ni)) {
      hao |= next.character == '好' && next.pinyinId == HAO;
    }
    assertTrue(hao);
  }

  @Test
  public void aPickMovesAheadOnlyPastALowerFrequencyAndLasts() throws DictException {
    // 匿 3898 stands before 溺 3876: 22 picks tie them, the 23rd moves 溺 ahead.
    TrieLexicon lexicon = lexicon();
    short[] ni = {NI};
    for (int i = 0; i < 22; i++) {
      // The call with index 8 raises the word at position 8, which is 溺 when the loop starts.
      lexicon.getPhraseCandidates(ni, 8);
    }
    assertArrayEquals(new String[] {"匿", "溺"}, lexicon.getWords(ni, 7, 2));
    lexicon.getPhraseCandidates(ni, 8);
    assertArrayEquals(new String[] {"溺", "匿"}, lexicon.getWords(ni, 7, 2));
    // A second service start finds the files present and skips copying, so the new lexicon reads
    // the learnt frequencies.
    Robolectric.buildService(SoftKeyboard.class).create();
    assertArrayEquals(new String[] {"溺", "匿"}, lexicon().getWords(ni, 7, 2));
  }

  @Test
  public void emptyAnswersAreNull() throws DictException {
    TrieLexicon lexicon = lexicon();
    // Offsets past the end, and the pairing of NI with NUE, which has no word, all give null
    // rather than empty arrays.
    assertEquals(null, lexicon.getWords(new short[] {NI}, 500, 10));
    assertEquals(null, lexicon.getChars(PinyinInitial.N, 127, 10));
    short nue = InitialFinalTable.lookup(PinyinInitial.N, PinyinFinal.UE);
    assertEquals(null, lexicon.getWords(new short[] {NI, nue}, 0, 10));
  }

  @Test
  public void missingFilesFailTheLoad() {
    // Removing any single installed file must make the constructor throw DictException.
    service.deleteFile("index.data");
    try {
      lexicon();
      fail();
    } catch (DictException expected) {
    }
  }
}

/*
 * Shows the candidate manager's candidates sixteen at a time on a grid of keys whose codes run
 * from 5001 to 5016. setCandidateManager counts the candidates, works out the last page index and
 * loads page zero. nextPage and previousPage move within that range, blank the keys and relabel
 * them through onCandidates. getCandidateText turns a tapped key code back into a global candidate
 * index for the manager.
 */
package org.evtator.softkeyboard;

import android.content.Context;

import java.util.Iterator;
import java.util.List;

import com.zhongwen.shengyisnagiopsashexnv.R;

import org.evtator.android.inputmethodservice.Key;
import org.evtator.dictionary.DictException;
import org.evtator.util.ArrayUtil;

public final class CandidateKeyboard extends ImeKeyboard {
	
  private CandidateManager candidateManager;
  
  private String[] pageCandidates;
	/**
	 * Number of real candidates on the current page; key positions at or beyond it are blank
	 * padding.
	 */
	private int totalCount;
	
	/**
	 * Current page and highest allowed page index; pageIndex is -1 only until the first nextPage
	 * in setCandidateManager.
	 */
	private int pageIndex = 0;
	private int pageCount = 0;
	
  public CandidateKeyboard(Context context) {
    super(context, R.xml.candidate);
  }
  
  private final void clearCandidateKeys() {
    List keys = this.getKeys();
    Iterator iter = keys.iterator();
    while (iter.hasNext()) {
      Key key = (Key) iter.next();
      if (key.getCode() > 5000 && key.getCode() < 5017) {
        key.setLabel("");
      }
    }
  }
  
  public final String getCandidateText(int code) {
    // Key code 5001 maps to index 0 and 5016 to index 15.
    int index = code - 1 - 5000;
    
    // user may tap on unlabeled keys
    String text = null;
    
    if (index < totalCount) {
      try {
        // The manager counts across all pages, so the third key on page 2 selects index 2*16+2 =
        // 34.
        candidateManager.selectCandidate(pageIndex * 16 + index);
        text = pageCandidates[index];
      } catch (DictException e) {
        e.printStackTrace();
      }
    } 
    
    return text;
  }
  
  public final void setCandidateManager(CandidateManager candidateManager) {
  	this.candidateManager = candidateManager;
  	// -1 makes the nextPage call below land on page 0 instead of advancing.
  	pageIndex = -1;
    pageCount = 0;
    
    	final int phrasesPerPage = 16;
      int candidateCount = 0;

      if (candidateManager.listMode) {
        if (candidateManager.candidateList == null) {
          candidateCount = 0;
        } else {
      	  candidateCount = candidateManager.candidateList.length;
        }
      } else {
        candidateCount = candidateManager.initialCount + candidateManager.middleCount
            + candidateManager.finalCount;
      }

      // Turns the count into the last page index: 32 candidates give 2, decremented to 1 (pages 0
      // and 1), while 33 give 2 (pages 0 to 2).
      pageCount = candidateCount / phrasesPerPage;
      if (candidateCount % phrasesPerPage == 0 && pageCount > 0) {
        pageCount--;
      }
      nextPage();
  }
  
	@Override
	public void onCandidates(String[] texts) {
		this.totalCount = texts.length;
		// Padding with sixteen empty strings keeps every key's index in range on a short page: 5
		// texts give 21 entries, and keys 6 to 16 get empty labels.
		this.pageCandidates = ArrayUtil.concat(texts, EMPTY_LABELS);
		
		List keys = this.getKeys();
		Iterator iter = keys.iterator();
		while (iter.hasNext()) {
			Key key = (Key) iter.next();
			if (key.getCode() > 5000 && key.getCode() < 5017) {
				key.setLabel(this.pageCandidates[key.getCode() - 1 - 5000]);
			} 
		}
	}
  
  public final void nextPage() {
    if (pageIndex < 0) {
      pageIndex = 0;
    } else if (pageIndex < pageCount) {
      pageIndex++;
    }
    
    // Blanking first means the keys stay empty when the manager returns no page.
    clearCandidateKeys();
    
    String[] candidates = candidateManager.getCandidatePage(pageIndex);
    
    if (candidates != null) {
      this.onCandidates(candidates);
    }
  }
  
  public final void previousPage() {
    if (pageIndex > 0) {
      pageIndex--;
    }
    
    clearCandidateKeys();
    
    String[] candidates = candidateManager.getCandidatePage(pageIndex);
    if (candidates != null) {
      this.onCandidates(candidates);
    }
  }
  
  private static final String[] EMPTY_LABELS = new String[] {"", "", "",
      "", "", "", "", "", "", "", "", "", "", "", "", ""}; 
}

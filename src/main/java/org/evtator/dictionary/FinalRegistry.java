/*
 * Maps integer codes to pinyin finals once initMap has run. Codes start at 1500 and follow
 * declaration order, so A is 1500 and IONG is 1532; getFinal returns null for any other code, and
 * for every code before initMap.
 */
package org.evtator.dictionary;

import java.util.HashMap;

public final class FinalRegistry {

    private static HashMap<Integer, PinyinFinal> byCode = new HashMap<>();

    public static PinyinFinal getFinal(int code) {
        return byCode.get(code);
    }

    /**
     * Calling it again puts the same codes for the same finals, so the map does not change.
     */
    public static void initMap() {
        int i = 1500;
        for (PinyinFinal f : PinyinFinal.values()) {
            byCode.put(i, f);
            i++;
        }
    }
}

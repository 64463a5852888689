/*
 * Maps integer codes to pinyin initials once initMap has run. Codes start at 1200 and follow
 * declaration order, so B is 1200 and NO_INITIAL is 1223; getInitial returns null for any other
 * code, and for every code before initMap.
 */
package org.evtator.dictionary;

import java.util.HashMap;

public final class InitialRegistry {

    private static HashMap<Integer, PinyinInitial> byCode = new HashMap<>();

    public static PinyinInitial getInitial(int code) {
        return byCode.get(code);
    }

    public static void initMap() {
        int i = 1200;
        for (PinyinInitial ini : PinyinInitial.values()) {
            byCode.put(i, ini);
            i++;
        }
    }

}

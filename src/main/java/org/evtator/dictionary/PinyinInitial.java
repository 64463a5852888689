/*
 * Lists 23 pinyin initials plus NO_INITIAL. InitialRegistry numbers them from 1200 in declaration
 * order, and TrieLexicon indexes its per-initial arrays by ordinal.
 */
package org.evtator.dictionary;

/**
 * 拼音的声母.
 * <p/>
 * InitialFinalTable的行按该枚举的顺序排列.
 */
public enum PinyinInitial {

    B,
    P,
    M,
    F,
    D,
    T,
    N,
    L,
    G,
    K,
    H,
    J,
    Q,
    X,
    R,
    Z,
    C,
    S,
    Y,
    W,
    ZH,
    CH,
    SH,

    /**
     * 表示尚未输入声母.
     */
    NO_INITIAL
}

/*
 * Lists the 33 pinyin finals. FinalRegistry numbers them 1500 to 1532 in declaration order, so
 * inserting or reordering values changes those codes.
 */
package org.evtator.dictionary;

/**
 * 拼音的韵母.
 * <p/>
 * InitialFinalTable的列按该枚举的顺序排列.
 */
public enum PinyinFinal {
    A,
    O,
    E,
    AI,
    EI,
    AO,
    OU,
    AN,
    EN,
    ANG,
    ENG,
    ER,
    I,
    IA,
    IE,
    IAO,
    IU,
    IAN,
    IN,
    IANG,
    ING,
    U,
    UA,
    UO,
    UAI,
    UI,
    UAN,
    UN,
    UANG,
    ONG,
    V,
    UE,
    IONG
}

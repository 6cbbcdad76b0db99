package com.naver.android.globaldict.model;

/**
 * One filter or order choice of the word-card lists: a column and the condition glued to it.
 */
public class WordsUpFilterOrderInfo {
    private String relevantedColumnName;
    private String filterOrderCondiction;

    public WordsUpFilterOrderInfo(String relevantedColumnName, String filterOrderCondiction) {
        this.relevantedColumnName = relevantedColumnName;
        this.filterOrderCondiction = filterOrderCondiction;
    }

    public String getRelevantedColumnName() {
        return relevantedColumnName;
    }

    public String getFilterOrderCondiction() {
        return filterOrderCondiction;
    }
}

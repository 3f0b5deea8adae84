/*
 * Stand-in for com.artifex.mupdfdemo.SearchTaskResult, the search-highlight holder of the old
 * MuPDF Android viewer. A plain stand-in: the viewer stand-in has no text search, so only the
 * shared result that the app clears is kept.
 */
package com.artifex.mupdfdemo;

public class SearchTaskResult {

    private static SearchTaskResult singleton;

    public static void set(SearchTaskResult result) {
        singleton = result;
    }
}

/*
 * Stand-in for Baidu's com.baidu.mapapi.search.core.SearchResult: a search answer with its
 * error code.
 */
package com.baidu.mapapi.search.core;

public class SearchResult {
    public ERRORNO error;

    public enum ERRORNO {
        NO_ERROR, RESULT_NOT_FOUND
    }
}

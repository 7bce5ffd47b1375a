/*
 * Plain holder of one search string, without server storage.
 */
package com.ixnelin.entity;

/**
 * 一条搜索历史
 */
public class HistoryBean {
    public String searchText;
}

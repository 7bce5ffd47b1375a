/*
 * Stand-in for Baidu's com.baidu.mapapi.search.geocode.ReverseGeoCodeResult: the answer to a
 * reverse geocode, which the app never asks for.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
}

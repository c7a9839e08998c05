/* Stand-in for the Baidu map SDK's MKTransitRouteResult: MKSearch makes no transit searches, so this is never filled. */
package com.baidu.mapapi.search;

public class MKTransitRouteResult {
}

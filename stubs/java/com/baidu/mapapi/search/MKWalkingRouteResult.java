/* Stand-in for the Baidu map SDK's MKWalkingRouteResult: MKSearch makes no walking searches, so this is never filled. */
package com.baidu.mapapi.search;

public class MKWalkingRouteResult {
}

/* Stand-in for the Baidu map SDK's MKBusLineResult: MKSearch makes no bus-line searches, so this is never filled. */
package com.baidu.mapapi.search;

public class MKBusLineResult {
}

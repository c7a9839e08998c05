/*
 * Its only method, updateMyLocation, does nothing else and always returns false.
 */
package com.sydenex.userlocate;

public class UserLocate {
	public static boolean updateMyLocation() {
		return false;
	}

}

/*
 * Static fields hold app-wide session state: a start flag, login credentials, a sharing level and
 * grouped contacts.
 */
package com.sydenex.userlocate;

import com.sydenex.usercenter.ContactListItem;

import java.util.List;

public class CurrentData {
	public static boolean start=true;
	public static String username=null;
	public static String password=null;
	public static int shareLocationLevel=5;
	public static List<List<ContactListItem>> contacts=null;
}

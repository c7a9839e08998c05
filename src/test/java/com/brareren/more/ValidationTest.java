/*
 * Table checks of the static Validation predicates and ToMD5.md5, with no Android classes, so it
 * runs on the plain JUnit runner. Each case passes its input as the assertion message, so a
 * failure names it.
 */
package com.brareren.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The formats register and login check, and the md5 they send for a password. */
public class ValidationTest {

	@Test
	public void formats() {
		// Accepted usernames start with a letter, use letters, digits or underscore, and are 3 to
		// 16 long; the rejects break one of these each.
		for (String s : new String[] { "abc", "a_1", "Bob_2024", "a234567890123456" })
			assertTrue(s, Validation.isUserName(s));
		for (String s : new String[] { "ab", "1abc", "_abc", "ab-c", "a2345678901234567", "张三abc" })
			assertFalse(s, Validation.isUserName(s));
		for (String s : new String[] { "secret", "p@ss!w0rd", "1234567890123456" })
			assertTrue(s, Validation.isPassword(s));
		// Passwords of 6 to 16 printable characters pass; too short, too long, a space or
		// non-ASCII fail.
		for (String s : new String[] { "12345", "12345678901234567", "sec ret1", "密码密码密码" })
			assertFalse(s, Validation.isPassword(s));
		for (String s : new String[] { "bob@mail.cn", "a.b+c@example.com.cn" })
			assertTrue(s, Validation.isEmail(s));
		for (String s : new String[] { "bob@", "@mail.cn", "bob@mail", "b ob@mail.cn" })
			assertFalse(s, Validation.isEmail(s));
		for (String s : new String[] { "13912345678", "19900000000" })
			assertTrue(s, Validation.isMobile(s));
		// Eleven digits starting 13 or 19 pass; 12 as prefix, wrong length, a leading 2 or a
		// letter fail.
		for (String s : new String[] { "12912345678", "1391234567", "139123456789", "23912345678", "1391234567a" })
			assertFalse(s, Validation.isMobile(s));
		// md5 returns 32 lowercase hex digits with no separators.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", ToMD5.md5("abc"));
	}
}

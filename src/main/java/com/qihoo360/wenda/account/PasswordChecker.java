/*
 * Grades a new password in a fixed order and returns the first rule it breaks as a code.
 */
package com.qihoo360.wenda.account;

/**
 * Checks a new password before registering: 1 empty, 3 only spaces, 7 not 6 to 20 characters,
 * 6 weak (one character repeated), 0 good.
 */
public class PasswordChecker {
	public static int check(String password) {
		if (password == null || password.length() == 0) {
			return 1;
		}
		// For example, "   " is not empty but trims to nothing, so it returns 3.
		if (password.trim().length() == 0) {
			return 3;
		}
		// The length check counts spaces as characters.
		if (password.length() < 6 || password.length() > 20) {
			return 7;
		}
		// Removing every copy of the first character leaves nothing only if all characters match:
		// "aaaaaa" gives "" and returns 6, while "aaaaab" leaves "b" and returns 0.
		return password.replace(password.substring(0, 1), "").length() == 0 ? 6 : 0;
	}
}

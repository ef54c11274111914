/*
 * True for null or a zero-length string; a string of spaces counts as not empty.
 */
package ru.pelraro.mrgservice.utils;

public class MRGSStringUtils {
	public static boolean isEmpty(String string) {
		return string == null || string.isEmpty();
	}
}

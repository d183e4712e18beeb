// Stand-in for the framework's Base64 helper: hands on to the platform's Base64, web-safe alphabet.
package com.tioatum.framework.util;

public class Base64 {
	public static byte[] decodeWebSafe(String s) {
		return android.util.Base64.decode(s, android.util.Base64.URL_SAFE);
	}
}

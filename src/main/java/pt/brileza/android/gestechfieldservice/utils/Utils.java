package pt.brileza.android.gestechfieldservice.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class Utils {

	/**
	 * The SOAP answers carry their result as escaped text ("&lt;Error&gt;0&lt;/Error&gt;"); this
	 * turns it back into markup. Null stays null.
	 */
	public static String normalizeToXML(String text) {
		if (text == null) {
			return null;
		}
		return text.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
	}

	/**
	 * Encodes a credential as Base64 of its UTF-8 bytes, which is safe inside an XML element.
	 * Null stays null.
	 */
	public static String betterEncode(String text) {
		if (text == null) {
			return null;
		}
		return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}
}

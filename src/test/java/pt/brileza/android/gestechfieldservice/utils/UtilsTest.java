/*
 * Checks Utils' unescaping of server answers, its XML-safe encoding, and that text passed to Log.v
 * reaches Log.getLogString.
 */
package pt.brileza.android.gestechfieldservice.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import pt.brileza.android.gestechfieldservice.AppTestCase;

public class UtilsTest extends AppTestCase {

	@Test
	public void normalizeToXmlTurnsEscapedAnswersIntoMarkup() {
		// Only one level of escaping is undone, so &amp;amp; stays &amp; rather than becoming a
		// bare ampersand.
		assertEquals("<Error>0</Error><Message>a &amp; b</Message>",
				Utils.normalizeToXML("&lt;Error&gt;0&lt;/Error&gt;&lt;Message&gt;a &amp;amp; b&lt;/Message&gt;"));
		assertNull(Utils.normalizeToXML(null));
	}

	@Test
	public void betterEncodeGivesXmlSafeTextAndNullForNull() {
		String encoded = Utils.betterEncode("key<&>\"é");
		assertFalse(encoded.matches(".*[<>&\"].*"));
		// The accented letter must change the result, so it is neither dropped nor folded to e.
		assertFalse(encoded.equals(Utils.betterEncode("key<&>\"e")));
		assertNull(Utils.betterEncode(null));
	}

	@Test
	public void loggedLineIsInTheLogFile() {
		// The nanosecond suffix keeps a log entry from an earlier run from satisfying the check.
		String line = "line-" + System.nanoTime();
		Log.v("UtilsTest", line);
		assertTrue(new String(Log.getLogString()).contains("UtilsTest - " + line));
	}
}

/*
 * Turns the changes XML into a list of versions, each with its change texts. The constructor walks
 * the parser once, from its current event to the end of the document. getChangesSince then picks
 * the versions a user has not seen yet.
 */
package ru.weltelor.android.utils.library.changes;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The list of changes of each app version, read from res/xml/changes.xml in this format:
 * <pre>
 * &lt;changes&gt;
 *     &lt;version code="2004001" name="2.4.1"&gt;
 *         &lt;change&gt;Текст изменения&lt;/change&gt;
 *     &lt;/version&gt;
 * &lt;/changes&gt;
 * </pre>
 * code is the version code the app stores, name the version shown to the user; versions are
 * listed newest first.
 */
public final class ChangesInfo {

    public static final class Version {
        public final int code;
        public final String name;
        public final List<String> changes = new ArrayList<>();

        Version(int code, String name) {
            this.code = code;
            this.name = name;
        }
    }

    public final List<Version> versions = new ArrayList<>();

    public ChangesInfo(XmlPullParser parser) throws XmlPullParserException, IOException {
        Version version = null;
        // Only start tags matter. Any other element is passed over and its children are still
        // visited.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            if ("version".equals(parser.getName())) {
                String code = parser.getAttributeValue(null, "code");
                // A missing code becomes 0. A non-numeric code throws NumberFormatException out of
                // the constructor. A missing name stays null.
                version = new Version(code != null ? Integer.parseInt(code) : 0, parser.getAttributeValue(null, "name"));
                versions.add(version);
            } else if ("change".equals(parser.getName()) && version != null) {
                // nextText leaves the parser on the change's end tag, and next() continues from
                // there. The text is trimmed of surrounding whitespace.
                version.changes.add(parser.nextText().trim());
            }
        }
    }

    /**
     * The versions newer than the given version code, newest first.
     */
    public List<Version> getChangesSince(int versionCode) {
        List<Version> result = new ArrayList<>();
        for (Version version : versions) {
            // Strictly greater: with versions 2004001 and 2003000 and a stored code of 2003000,
            // only 2004001 is returned. The result keeps file order.
            if (version.code > versionCode) {
                result.add(version);
            }
        }
        return result;
    }
}

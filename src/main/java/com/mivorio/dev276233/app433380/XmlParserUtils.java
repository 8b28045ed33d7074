/*
 * Small XmlPullParser helpers: one reads an element's text, the other finds an attribute by name,
 * ignoring case.
 */
package com.mivorio.dev276233.app433380;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlParserUtils {

    public static String readTextElement(XmlPullParser p) throws IOException, XmlPullParserException {
        String result = p.nextText();
        int event = p.getEventType();

        // 3 is XmlPullParser.END_TAG; when nextText did not stop on the end tag, nextTag moves on
        // to the next tag.
        if (event != 3) {
            p.nextTag();
        }

        return result;
    }

    public static String getAttribute(XmlPullParser p, String s) {
        String s1 = "";

        // A null or empty name, or no match, returns "", and the first case-insensitive match
        // wins.
        if (s != null && !"".equals(s)) {
            int i = p.getAttributeCount();

            for (int j = 0; j < i; ++j) {
                if (s.equalsIgnoreCase(p.getAttributeName(j))) {
                    s1 = p.getAttributeValue(j);
                    break;
                }
            }
        }

        return s1;
    }

}

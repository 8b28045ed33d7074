/*
 * Builds a tree of descriptors from an RSS podcast feed in one forward pass of a pull parser. One
 * descriptor stands for the channel and collects a child descriptor per item. Each field tag
 * writes into whichever of them is current, switching as item tags open and close. An inImage flag
 * routes the url inside a plain image block to the image field. Names are compared after localName
 * strips any prefix and lowercases them, URLs are resolved against the feed URL, and pubDate text
 * becomes milliseconds via parseDate.
 */
package com.mivorio.dev276233.app433380;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A podcast feed (RSS 2.0 with the iTunes tags) as the playlist expander reads it: the channel's
 * title, description, author, image and category, and one descriptor per episode with the URL of
 * its enclosure and its date. Relative URLs are resolved against the feed's own URL.
 */
public final class PodcastDescriptor {

    /**
     * Fields start empty rather than null, so a feed missing a tag leaves an empty string.
     */
    String title = "";
    String description = "";
    String author = "";
    String imageUrl = "";
    String category = "";
    /** The enclosure of an episode; empty for the channel. */
    String url = "";
    /** The episode's pubDate in milliseconds, 0 when it has none or it does not parse. */
    long timestamp;
    /**
     * Filled only on the channel descriptor; episode descriptors keep an empty list.
     */
    final List<PodcastDescriptor> episodes = new ArrayList<PodcastDescriptor>();

    /**
     * Reads the feed. Element names are matched without their namespace prefix and attribute
     * names ignoring case, so itunes:author and author both give the author.
     */
    static PodcastDescriptor parse(InputStream in, String feedUrl)
            throws IOException, XmlPullParserException {
        XmlPullParser p = Xml.newPullParser();
        // A null encoding lets the parser detect it from the stream.
        p.setInput(in, null);
        PodcastDescriptor channel = new PodcastDescriptor();
        // current is the descriptor that field tags write into: the channel, or the episode whose
        // item tag is open.
        PodcastDescriptor current = channel;
        // Inside a channel's <image> block only its <url> is read; its <title> is not the feed's.
        boolean inImage = false;
        // Text, comments and any other non-tag events fall through to the continue below.
        for (int event = p.getEventType(); event != XmlPullParser.END_DOCUMENT; event = p.next()) {
            if (event == XmlPullParser.END_TAG) {
                String name = localName(p);
                if ("item".equals(name)) {
                    // After an item closes, later tags write to the channel again.
                    current = channel;
                } else if ("image".equals(name)) {
                    inImage = false;
                }
                continue;
            }
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            String name = localName(p);
            // Inside an image block, every start tag other than url is ignored.
            if (inImage) {
                if ("url".equals(name)) {
                    current.imageUrl = UrlUtils.resolveUrl(XmlParserUtils.readTextElement(p), feedUrl);
                }
            } else if ("item".equals(name)) {
                current = new PodcastDescriptor();
                // Episodes are kept in document order.
                channel.episodes.add(current);
            } else if ("enclosure".equals(name)) {
                current.url = UrlUtils.resolveUrl(XmlParserUtils.getAttribute(p, "url"), feedUrl);
            } else if ("image".equals(name)) {
                // An image tag with an href attribute, such as itunes:image, gives the URL
                // directly and opens no block. One without href opens a block whose url child is
                // read.
                String href = XmlParserUtils.getAttribute(p, "href");
                if (href.length() > 0) {
                    current.imageUrl = UrlUtils.resolveUrl(href, feedUrl);
                } else {
                    inImage = true;
                }
            } else if ("category".equals(name)) {
                // iTunes categories carry their name in an attribute and may nest; the first wins.
                String text = XmlParserUtils.getAttribute(p, "text");
                // With no text attribute, the element's own text is used instead.
                if (text.length() == 0) {
                    text = XmlParserUtils.readTextElement(p);
                }
                // Example: category text="Arts" containing a nested category text="Books" sets
                // Arts. The nested one finds category already set and is dropped.
                if (current.category.length() == 0) {
                    current.category = text;
                }
            } else if ("title".equals(name)) {
                // Later tags of the same name overwrite earlier ones, so the last title outside
                // image blocks wins for its descriptor.
                current.title = XmlParserUtils.readTextElement(p);
            } else if ("description".equals(name)) {
                current.description = XmlParserUtils.readTextElement(p);
            } else if ("author".equals(name)) {
                current.author = XmlParserUtils.readTextElement(p);
            } else if ("pubdate".equals(name)) {
                // The lowercase name matches pubDate because localName lowercases every name.
                current.timestamp = parseDate(XmlParserUtils.readTextElement(p));
            }
        }
        return channel;
    }

    private static String localName(XmlPullParser p) {
        String name = p.getName();
        // Example: "itunes:author" has its colon at index 6, so substring(7) gives "author".
        // "pubDate" has none, so indexOf returns -1 and substring(0) keeps the whole name before
        // it is lowercased to "pubdate".
        return name.substring(name.indexOf(':') + 1).toLowerCase(Locale.US);
    }

    /** RSS dates are RFC 822, e.g. "Tue, 02 Jan 2024 10:00:00 +0000". */
    private static long parseDate(String text) {
        try {
            // A new formatter is built per call. Locale.US keeps day and month names in English
            // whatever the device locale.
            return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).parse(text.trim()).getTime();
        } catch (ParseException e) {
            // A date that does not match the pattern yields 0, the same as a missing pubDate.
            return 0L;
        }
    }
}

/*
 * Fetches a live stream's status off the UI thread and hands it to one MetadataListener.
 * doInBackground builds the status URL from the stream URL in params[0] and opens an HTTP
 * connection with 15-second connect and read timeouts. It parses the XML reply into a
 * StreamMetadata, and every failure path yields StreamMetadata.empty() rather than an exception.
 * onPostExecute delivers the result unless the task was cancelled, and onCancelled drops the
 * listener so a cancelled task never calls back.
 */
package com.mivorio.dev276233.app433380;

import android.os.AsyncTask;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * RemoteTrackInfoTask - asynchronous request of a live stream's status from the stream's server
 * (a SHOUTcast v2 status report, /stats?sid=1 on the stream's host and port)
 *
 * @param  MetadataListener - callback, which is called with the status
 */
public final class RemoteTrackInfoTask extends AsyncTask<String, Void, StreamMetadata> implements TrackInfoLoader {

    /** The status report, relative to the stream's URL. */
    static final String STATUS_PATH = "/stats?sid=1";

    /**
     * Used for both the connect timeout and the read timeout, 15 seconds each.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    /**
     * Not final, because onCancelled sets it to null.
     */
    private MetadataListener listener;

    public RemoteTrackInfoTask(MetadataListener listener) {
        this.listener = listener;
    }

    /**
     * A server that cannot be reached, answers with an error or with anything but a status
     * report returns StreamMetadata.empty().
     */
    private static StreamMetadata requestStatus(String... params) {
        // A null or empty stream URL is answered without touching the network.
        if (params[0] == null || params[0].length() <= 0) {
            return StreamMetadata.empty();
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(UrlUtils.resolveUrl(STATUS_PATH, params[0])).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // Any status other than 200 skips parsing and falls through to the empty result. The
            // finally block still disconnects.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = connection.getInputStream();
                try {
                    return parseStatus(in);
                } finally {
                    in.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            // Catching RuntimeException also turns a NumberFormatException from a non-numeric
            // stats element into the empty result.
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return StreamMetadata.empty();
    }

    /**
     * Reads the elements of a SHOUTCASTSERVER report; a missing element reads as "" or 0.
     */
    private static StreamMetadata parseStatus(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, null);
        // nextTag moves to the root start tag. A root other than SHOUTCASTSERVER (case ignored)
        // gives the empty result.
        parser.nextTag();
        if (!"SHOUTCASTSERVER".equalsIgnoreCase(parser.getName())) {
            return StreamMetadata.empty();
        }
        Map<String, String> fields = new HashMap<String, String>();
        // Each direct child is read as text and keyed by its upper-cased name, so a later
        // duplicate replaces an earlier one. The loop stops when nextTag reaches anything but a
        // start tag.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName().toUpperCase(Locale.US);
            fields.put(name, XmlParserUtils.readTextElement(parser));
        }
        String songTitle = fields.containsKey("SONGTITLE") ? fields.get("SONGTITLE") : "";
        return new StreamMetadata(songTitle, number(fields, "STREAMSTATUS"),
                number(fields, "CURRENTLISTENERS"), number(fields, "UNIQUELISTENERS"),
                number(fields, "PEAKLISTENERS"), number(fields, "MAXLISTENERS"), number(fields, "BITRATE"));
    }

    private static int number(Map<String, String> fields, String name) {
        // The value is trimmed before parsing, so " 128 " reads as 128. An absent element gives 0,
        // while a present non-numeric one throws.
        return fields.containsKey(name) ? Integer.parseInt(fields.get(name).trim()) : 0;
    }

    @Override
    protected final StreamMetadata doInBackground(String... params) {
        return requestStatus(params);
    }

    @Override
    protected final void onCancelled() {
        // With the listener gone, no result can reach the page after a cancel.
        listener = null;
    }

    @Override
    protected final void onPostExecute(StreamMetadata result) {
        // Both checks must pass; a cancelled task or a null listener gets nothing.
        if (!isCancelled() && listener != null) {
            listener.onStreamMetadataLoaded(result);
        }
    }
}

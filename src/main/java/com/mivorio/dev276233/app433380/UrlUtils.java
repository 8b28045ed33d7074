/*
 * Static helpers for media URLs and connectivity that share no state. resolveUrl turns a possibly
 * relative entry into an absolute URL against a manifest URL, isUrlReachable probes a URL with an
 * HTTP HEAD request, and isOnUnmeteredNetwork inspects the active network through
 * ConnectivityManager on each call.
 */
package com.mivorio.dev276233.app433380;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.URLUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;

public final class UrlUtils {

  public static String resolveUrl(String urlStr, String manifestUrl) {
    boolean isUrl = urlStr != null && (urlStr.length() > 4 && "http:".equalsIgnoreCase(urlStr.substring(0, 5)) || urlStr.length() > 5 && "https:".equalsIgnoreCase(urlStr.substring(0, 6)) || urlStr.length() > 4 && "rtsp:".equalsIgnoreCase(urlStr.substring(0, 5)));
    String url = "";
    if(urlStr != null && !isUrl) {
      URI u0;
      try {
        u0 = new URI(manifestUrl);
        URI relative = new URI(urlStr);
        URI u = u0.resolve(relative);
        if(u != null) {
          url = u.toString();
          if(!URLUtil.isValidUrl(url)) {
            url = "";
          }
        }
      } catch (URISyntaxException e) {
        e.printStackTrace();
      }
    } else if(urlStr != null) {
      url = urlStr;
    }

    return url;
  }

  /**
   * True only for a 200 reply to HEAD. Null or empty input, any URI, URL or I/O failure, and any
   * other status all give false. The request blocks the calling thread, and finally disconnects
   * even when reading the status throws.
   */
  public static boolean isUrlReachable(String urlStr) {
    boolean urlResolved = false;
    if(urlStr != null && urlStr.length() > 0) {
      try {
        HttpURLConnection connection = (HttpURLConnection)(new URI(urlStr)).toURL().openConnection();

        try {
          connection.setRequestMethod("HEAD");
          if(connection.getResponseCode() == 200) {
            urlResolved = true;
          }
        } finally {
          connection.disconnect();
        }
      } catch (URISyntaxException e) {
        e.printStackTrace();
      } catch (MalformedURLException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    return urlResolved;
  }

  // True only when connected over a network other than a non-roaming Wi-Fi or Ethernet one
  public static boolean isOnUnmeteredNetwork(Context context) {
    NetworkInfo nwInfo = getActiveNetworkInfo2(context);
    // Types 9 and 1 are ConnectivityManager's Ethernet and Wi-Fi constants. When this test fails,
    // the result is just whether the active network is connected, so having no network at all
    // gives false.
    boolean isUnmetered = nwInfo != null && !nwInfo.isRoaming() && (nwInfo.getType() == 9 || nwInfo.getType() == 1);
    if(!isUnmetered) {
      NetworkInfo activeNetworkInfo = getActiveNetworkInfo2(context);
      return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    return false;
  }

  private static NetworkInfo getActiveNetworkInfo2(Context context) {
    // "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
    ConnectivityManager cm = (ConnectivityManager)context.getSystemService("connectivity");
    return cm.getActiveNetworkInfo();
  }
}

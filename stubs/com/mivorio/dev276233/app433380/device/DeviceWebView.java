/*
 * Stand-in for the device's web engine (stubs/): Robolectric's WebView keeps no history and loads
 * nothing. Here a page load goes into the history and tells the page's WebViewClient that the page
 * started, then LOAD_MILLIS of looper time later that it finished, as a device's engine would;
 * reload and back load the page again. Bundled pages (file:///android_asset/...) are read from the
 * app's assets for their text and links, and drawn as plain text lines.
 */
package com.mivorio.dev276233.app433380.device;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(WebView.class)
public class DeviceWebView extends ShadowWebView {

    public static final int LOAD_MILLIS = 300;
    private static final String ASSETS = "file:///android_asset/";

    @RealObject
    private WebView view;

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        super.loadUrl(url, headers);
        pushEntryToHistory(url);
        load(url);
    }

    @Implementation
    @Override
    protected void reload() {
        super.reload();
        load(view.getUrl());
    }

    @Implementation
    @Override
    protected void goBack() {
        if (view.canGoBack()) {
            super.goBack();
            load(view.getUrl());
        }
    }

    /** Takes the room the layout gives it, as a page does. */
    @Implementation
    protected void onMeasure(int widthSpec, int heightSpec) {
        reflector(ViewReflector.class, view).setMeasuredDimension(
                View.MeasureSpec.getSize(widthSpec), View.MeasureSpec.getSize(heightSpec));
    }

    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        return reflector(ViewReflector.class, view).setFrame(left, top, right, bottom);
    }

    /** Draws the page's text, one line under the other, on white. */
    @Implementation
    protected void onDraw(Canvas canvas) {
        float density = view.getResources().getDisplayMetrics().density;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(16 * density);
        // Draws only plain lines of text, without the layout, styles or images that a device's
        // engine renders.
        canvas.drawColor(Color.WHITE);
        float y = 24 * density;
        for (String line : text(view).split("\n")) {
            canvas.drawText(line, 8 * density, y, paint);
            y += 22 * density;
        }
    }

    private void load(String url) {
        view.setWillNotDraw(false);
        view.invalidate();
        WebViewClient client = getWebViewClient();
        if (client != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> client.onPageStarted(view, url, null));
            handler.postDelayed(() -> client.onPageFinished(view, url), LOAD_MILLIS);
        }
    }

    /** The page the web view shows, with its links as URLSpans; empty unless it is bundled. */
    static Spanned page(WebView view) {
        String url = view.getUrl();
        if (url == null || !url.startsWith(ASSETS)) {
            // Nothing is fetched for a page outside the assets: its text is just its URL, where a
            // device would load it from the network.
            return new SpannedString(url == null ? "" : url);
        }
        try (InputStream in = view.getContext().getAssets().open(url.substring(ASSETS.length()))) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } catch (IOException e) {
            return new SpannedString("Web page not available: " + url);
        }
    }

    /** The visible text of the page, without blank lines. */
    public static String text(WebView view) {
        return page(view).toString().trim().replaceAll("\n\\s*\n", "\n");
    }

    /** The texts of the page's links, in page order. */
    public static List<String> links(WebView view) {
        Spanned page = page(view);
        List<String> links = new ArrayList<>();
        for (URLSpan span : page.getSpans(0, page.length(), URLSpan.class)) {
            links.add(page.subSequence(page.getSpanStart(span), page.getSpanEnd(span)).toString());
        }
        return links;
    }

    /** Taps the page's link at the given index: the client may take it, else the page loads it. */
    public static void clickLink(WebView view, int index) {
        Spanned page = page(view);
        String href = page.getSpans(0, page.length(), URLSpan.class)[index].getURL();
        // Joins a relative href to the current page's folder only, so a href that starts with / or
        // ../ resolves otherwise than in a device's web view.
        String url = href.contains(":") ? href
                : view.getUrl().substring(0, view.getUrl().lastIndexOf('/') + 1) + href;
        WebViewClient client = ((DeviceWebView) Shadow.extract(view)).getWebViewClient();
        if (client == null || !client.shouldOverrideUrlLoading(view, url)) {
            view.loadUrl(url);
        }
    }

    /** View's own measure and frame, which Robolectric's WebView leaves out. */
    @ForType(View.class)
    interface ViewReflector {
        @Direct
        void setMeasuredDimension(int width, int height);

        @Direct
        boolean setFrame(int left, int top, int right, int bottom);
    }
}

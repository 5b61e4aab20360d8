/*
 * Keeps the editor's HTML and placeholder in Java fields and mirrors them into a contenteditable
 * page through a JavaScript bridge. render loads the page, and onPageFinished then sets pageLoaded
 * and pushes both fields into the page. After that, the setters run their script at once, and each
 * change in the page calls bridge.onChange, which copies innerHTML back into the html field on the
 * main thread. Between render and the end of loading, the setters only update the fields,
 * insertHtml appends to the html field, and the style toggles are dropped.
 */
package com.syrilio.android.client.view.richtext;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

/**
 * An HTML editor: a WebView showing an editable page. render() loads the page with the HTML set
 * by setHtml and the placeholder shown while it is empty; afterwards the page reports each change
 * back, so getHtml gives what the user wrote. insertHtml inserts at the caret, and toggleBold and
 * toggleUnderline switch the style of the selection.
 */
public class RichEditor extends WebView {

    /**
     * The page's setHtml and exec call changed() themselves, so changes made by script reach Java
     * as well as typed input. The :empty:before rule shows the placeholder attribute only while
     * the editor has no content.
     */
    private static final String PAGE = "<!DOCTYPE html><html><head>"
            + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, user-scalable=no\">"
            + "<style>body{margin:0;padding:10px;font-size:16px;color:#333;}"
            + "#editor{min-height:100%;outline:0;word-wrap:break-word;}"
            + "#editor img{max-width:100%;}"
            + "#editor:empty:before{content:attr(placeholder);color:#aaa;}</style></head>"
            + "<body><div id=\"editor\" contenteditable=\"true\"></div><script>"
            + "var editor=document.getElementById('editor');"
            + "function changed(){bridge.onChange(editor.innerHTML);}"
            + "editor.addEventListener('input',changed);"
            + "function setHtml(h){editor.innerHTML=h;changed();}"
            + "function setPlaceholder(p){editor.setAttribute('placeholder',p);}"
            + "function exec(c,v){editor.focus();document.execCommand(c,false,v);changed();}"
            + "</script></body></html>";

    /**
     * Bridge calls arrive on a WebView background thread; posting to the main looper keeps every
     * write to html on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String html = "";
    private String placeholder = "";
    /**
     * False from render until onPageFinished; while it is false, exec drops its scripts.
     */
    private boolean pageLoaded;

    public RichEditor(Context context) {
        this(context, null);
    }

    public RichEditor(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public RichEditor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getSettings().setJavaScriptEnabled(true);
        // The page's script reaches this object as "bridge", so the name must match the one
        // changed() uses in PAGE.
        addJavascriptInterface(new Bridge(), "bridge");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                pageLoaded = true;
                // JSONObject.quote turns each value into a quoted, escaped string literal, so a
                // value like He said "hi" arrives as a valid JavaScript argument. The placeholder
                // is set before the HTML.
                exec("setPlaceholder(" + JSONObject.quote(placeholder) + ");"
                        + "setHtml(" + JSONObject.quote(html) + ");");
            }
        });
    }

    /** Loads the editor page with the HTML and placeholder set so far. */
    public void render() {
        pageLoaded = false;
        // The base URL is the app's asset folder, so relative image and link addresses resolve
        // against assets.
        loadDataWithBaseURL("file:///android_asset/", PAGE, "text/html", "UTF-8", null);
    }

    public void setHtml(String html) {
        // null is stored as an empty string, so getHtml never returns null after this call.
        this.html = html == null ? "" : html;
        if (pageLoaded) {
            exec("setHtml(" + JSONObject.quote(this.html) + ");");
        }
    }

    public void setContent(String content) {
        setHtml(content);
    }

    public String getHtml() {
        return html;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder == null ? "" : placeholder;
        if (pageLoaded) {
            exec("setPlaceholder(" + JSONObject.quote(this.placeholder) + ");");
        }
    }

    /** Inserts HTML at the caret; before the page is loaded it goes at the end. */
    public void insertHtml(String fragment) {
        if (pageLoaded) {
            // The page's exec focuses the editor before running the command.
            exec("exec('insertHTML'," + JSONObject.quote(fragment) + ");");
        } else {
            // The fragment joins the field, and onPageFinished later loads it with the rest.
            html = html + fragment;
        }
    }

    public void insertImage(String url, String alt) {
        // htmlEncode escapes quotes and angle brackets, so an address containing a quote, such as
        // a"b, becomes a&quot;b and cannot end the attribute early.
        insertHtml("<img src=\"" + TextUtils.htmlEncode(url) + "\" alt=\"" + TextUtils.htmlEncode(alt)
                + "\"/><br>");
    }

    public void insertLink(String href, String title) {
        insertHtml("<a href=\"" + TextUtils.htmlEncode(href) + "\">" + TextUtils.htmlEncode(title) + "</a>");
    }

    public void toggleBold() {
        // Takes effect only once the page has loaded; earlier calls are not queued.
        exec("exec('bold');");
    }

    public void toggleUnderline() {
        exec("exec('underline');");
    }

    private void exec(String script) {
        if (pageLoaded) {
            evaluateJavascript(script, null);
        }
    }

    private class Bridge {
        @JavascriptInterface
        public void onChange(final String content) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The page's latest innerHTML replaces whatever was set from Java.
                    html = content;
                }
            });
        }
    }
}

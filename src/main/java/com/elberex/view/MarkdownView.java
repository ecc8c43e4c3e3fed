package com.elberex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * WebView that shows Markdown text as HTML. Inline HTML passes through. The DisplayFinish
 * listener is told when the page has fully loaded, also when the owner sets its own
 * WebViewClient.
 */
public class MarkdownView extends WebView {

    public interface DisplayFinish {
        void After();
    }

    private static final Pattern HEADING = Pattern.compile("^(#{1,6})\\s*(.*?)\\s*#*$");
    private DisplayFinish df;

    public MarkdownView(Context context) {
        super(context);
        init();
    }

    public MarkdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100 && df != null)
                    df.After();
            }
        });
    }

    public void setDf(DisplayFinish df) {
        this.df = df;
    }

    public void loadMarkdown(String markdown) {
        loadDataWithBaseURL(null, "<html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'></head><body>"
                + toHtml(markdown) + "</body></html>", "text/html", "utf-8", null);
    }

    /**
     * Headings, quotes, list items and paragraphs, with images, links, bold, italic and code
     * inside a line. A line that starts with a tag is kept as it is.
     */
    static String toHtml(String markdown) {
        StringBuilder html = new StringBuilder();
        StringBuilder para = new StringBuilder();
        for (String line : markdown.split("\r?\n")) {
            String t = line.trim();
            Matcher h = HEADING.matcher(t);
            String block = null;
            if (h.matches())
                block = "<h" + h.group(1).length() + ">" + inline(h.group(2)) + "</h" + h.group(1).length() + ">";
            else if (t.startsWith(">"))
                block = "<blockquote><p>" + inline(t.substring(1).trim()) + "</p></blockquote>";
            else if (t.matches("[-*+]\\s+.*"))
                block = "<ul><li>" + inline(t.substring(1).trim()) + "</li></ul>";
            else if (t.startsWith("<") || t.isEmpty())
                block = inline(t);
            if (block == null) {
                para.append(para.length() > 0 ? "<br/>" : "").append(inline(t));
                continue;
            }
            if (para.length() > 0) {
                html.append("<p>").append(para).append("</p>");
                para.setLength(0);
            }
            html.append(block);
        }
        if (para.length() > 0)
            html.append("<p>").append(para).append("</p>");
        return html.toString();
    }

    private static String inline(String s) {
        return s.replaceAll("!\\[([^\\]]*)\\]\\(([^)\\s]+)[^)]*\\)", "<img src=\"$2\" alt=\"$1\"/>")
                .replaceAll("\\[([^\\]]+)\\]\\(([^)\\s]+)[^)]*\\)", "<a href=\"$2\">$1</a>")
                .replaceAll("`([^`]+)`", "<code>$1</code>")
                .replaceAll("(\\*\\*|__)(.+?)\\1", "<strong>$2</strong>")
                .replaceAll("(?<![\\w*])\\*([^*\\s][^*]*)\\*", "<em>$1</em>");
    }
}

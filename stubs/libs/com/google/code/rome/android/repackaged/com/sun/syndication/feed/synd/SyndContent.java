/*
 * Stand-in for ROME's Android repackaging: an entry's text content, handing on to ROME 1.0's SyndContent.
 */
package com.google.code.rome.android.repackaged.com.sun.syndication.feed.synd;

public class SyndContent {
    private final com.sun.syndication.feed.synd.SyndContent content;

    public SyndContent(com.sun.syndication.feed.synd.SyndContent content) {
        this.content = content;
    }

    public String getValue() {
        return content.getValue();
    }

    @Override
    public String toString() {
        return content.toString();
    }
}

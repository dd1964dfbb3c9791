/*
 * Stand-in for ROME's Android repackaging: an entry's enclosure, handing on to ROME 1.0's SyndEnclosure.
 */
package com.google.code.rome.android.repackaged.com.sun.syndication.feed.synd;

public class SyndEnclosure {
    private final com.sun.syndication.feed.synd.SyndEnclosure enclosure;

    public SyndEnclosure(com.sun.syndication.feed.synd.SyndEnclosure enclosure) {
        this.enclosure = enclosure;
    }

    public String getUrl() {
        return enclosure.getUrl();
    }
}

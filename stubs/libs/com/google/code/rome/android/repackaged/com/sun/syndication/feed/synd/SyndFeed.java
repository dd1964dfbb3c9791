/*
 * Stand-in for ROME's Android repackaging: a parsed feed, handing on to ROME 1.0's SyndFeed.
 */
package com.google.code.rome.android.repackaged.com.sun.syndication.feed.synd;

import java.util.ArrayList;
import java.util.List;

public class SyndFeed {
    private final List<SyndEntry> entries = new ArrayList<SyndEntry>();

    public SyndFeed(com.sun.syndication.feed.synd.SyndFeed feed) {
        for (Object entry : feed.getEntries()) {
            entries.add(new SyndEntry((com.sun.syndication.feed.synd.SyndEntry) entry));
        }
    }

    public List getEntries() {
        return entries;
    }
}

/*
 * Stand-in for ROME's Android repackaging (com.google.code.rome.android.repackaged), which no registry serves: only
 * the members the app calls, handing on to ROME 1.0 (rome:rome) on the class path.
 */
package com.google.code.rome.android.repackaged.com.sun.syndication.io;

import com.google.code.rome.android.repackaged.com.sun.syndication.feed.synd.SyndFeed;

import java.io.Reader;

public class SyndFeedInput {
    private final com.sun.syndication.io.SyndFeedInput input = new com.sun.syndication.io.SyndFeedInput();

    /** Reads an RSS or Atom feed. */
    public SyndFeed build(Reader reader) throws IllegalArgumentException, FeedException {
        try {
            return new SyndFeed(input.build(reader));
        } catch (com.sun.syndication.io.FeedException e) {
            throw new FeedException(e.getMessage(), e);
        }
    }
}

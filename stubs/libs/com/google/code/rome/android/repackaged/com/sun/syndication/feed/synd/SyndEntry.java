/*
 * Stand-in for ROME's Android repackaging: a feed entry, handing on to ROME 1.0's SyndEntry. Foreign markup stays
 * ROME's list of org.jdom.Element.
 */
package com.google.code.rome.android.repackaged.com.sun.syndication.feed.synd;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SyndEntry {
    private final com.sun.syndication.feed.synd.SyndEntry entry;

    public SyndEntry(com.sun.syndication.feed.synd.SyndEntry entry) {
        this.entry = entry;
    }

    public String getTitle() {
        return entry.getTitle();
    }

    public SyndContent getDescription() {
        return entry.getDescription() == null ? null : new SyndContent(entry.getDescription());
    }

    public String getLink() {
        return entry.getLink();
    }

    public Date getPublishedDate() {
        return entry.getPublishedDate();
    }

    public Object getForeignMarkup() {
        return entry.getForeignMarkup();
    }

    public List getContents() {
        List<SyndContent> contents = new ArrayList<SyndContent>();
        for (Object content : entry.getContents()) {
            contents.add(new SyndContent((com.sun.syndication.feed.synd.SyndContent) content));
        }
        return contents;
    }

    public List getEnclosures() {
        List<SyndEnclosure> enclosures = new ArrayList<SyndEnclosure>();
        for (Object enclosure : entry.getEnclosures()) {
            enclosures.add(new SyndEnclosure((com.sun.syndication.feed.synd.SyndEnclosure) enclosure));
        }
        return enclosures;
    }
}

/*
 * Stand-in for ROME's Android repackaging: a feed entry, handing on to ROME 1.0's SyndEntry. Foreign markup comes as a
 * list of the app's org.jdom.Element: ROME's elements are copied (name, namespace, attributes), since ROME 1.0 and its
 * JDOM may be loaded apart from the app's classes (Robolectric leaves com.sun.* to the system class loader).
 */
package com.google.code.rome.android.repackaged.com.sun.syndication.feed.synd;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jdom.Element;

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
        List<Element> markup = new ArrayList<Element>();
        try {
            for (Object element : (List<?>) entry.getForeignMarkup()) {
                markup.add(copy(element));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return markup;
    }

    private static Element copy(Object element) throws ReflectiveOperationException {
        Element copy = new Element((String) call(element, "getName"), (String) call(element, "getNamespacePrefix"),
                (String) call(element, "getNamespaceURI"));
        for (Object attribute : (List<?>) call(element, "getAttributes")) {
            copy.setAttribute((String) call(attribute, "getName"), (String) call(attribute, "getValue"));
        }
        return copy;
    }

    private static Object call(Object target, String method) throws ReflectiveOperationException {
        return target.getClass().getMethod(method).invoke(target);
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

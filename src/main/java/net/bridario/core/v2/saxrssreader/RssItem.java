package net.bridario.core.v2.saxrssreader;

import java.util.Date;

/**
 * An entry of an RSS feed as RSSActivity lists it: title, description, link, publication date and
 * the image shown beside it (null when the entry has none).
 */
public class RssItem {

    private String title;
    private String description;
    private String link;
    private Date pubDate;
    private String imageUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public Date getPubDate() {
        return pubDate;
    }

    public void setPubDate(Date pubDate) {
        this.pubDate = pubDate;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}

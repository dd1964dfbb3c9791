/*
 * Plain holder for a wall post's title, description, subtitle, image URL and link, whose toString
 * labels each field with an Info suffix.
 */
package unnamed;

public final class FacebookWallPost implements ShareContent{
	public String title;
	public String description;
	public String subtitle;
	public String imageUrl;
	public String link;

	@Override
	public String toString() {
		return "FacebookWallPost [titleInfo=" + title + ", descriptionInfo=" + description
				+ ", subtitleInfo=" + subtitle + ", urlMainPictureInfo=" + imageUrl + ", linkInfo=" + link + "]";
	}
}

package unnamed;

/**
 * A group of places of the advertiser's map. color is a colour name (Orange, Magenta, Violet,
 * Yellow, Red, Blue, Cyan, Azure, Green) shared by the group's markers.
 */
public final class MapGroup {

	public String id = "";
	public String title = "";
	public String description = "";
	public String color = "";
	public String advertiserId = "";
}

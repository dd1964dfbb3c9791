package unnamed;

/**
 * A language the advertiser offers (an entry of pref "language_list").
 */
public class LanguageItem {

    public final String id;
    public final String lang;
    public final String name;
    /** Path of the flag image on the app backend. */
    public final String flag;

    public LanguageItem(String id, String lang, String name, String flag) {
        this.id = id;
        this.lang = lang;
        this.name = name;
        this.flag = flag;
    }
}

/*
 * Shows an RSS or Atom feed whose URL and title arrive as intent extras, tinting the header and
 * status bar from AppConfig colors and showing a header logo kept as Base64 in shared preferences.
 * onCreate wires the views and, when NetworkUtils reports a connection, runs RssLoaderTask;
 * otherwise it shows a toast and the no-data text, which also works as a retry button. loadFeed
 * parses the feed with ROME and appends one RssItem per entry to items, choosing an image URL for
 * each. Static accessors give other classes the private title, list view, items and no-data view,
 * and a way to run loadFeed.
 */
package net.bridario.core.v2.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.code.rome.android.repackaged.com.sun.syndication.feed.synd.SyndContent;
import com.google.code.rome.android.repackaged.com.sun.syndication.feed.synd.SyndEnclosure;
import com.google.code.rome.android.repackaged.com.sun.syndication.feed.synd.SyndEntry;
import com.google.code.rome.android.repackaged.com.sun.syndication.feed.synd.SyndFeed;
import com.google.code.rome.android.repackaged.com.sun.syndication.io.FeedException;
import com.google.code.rome.android.repackaged.com.sun.syndication.io.SyndFeedInput;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.bridario.core.v2.saxrssreader.RssItem;
import net.bridario.uctl8479id4300.R;

import org.jdom.Element;

import unnamed.NetworkUtils;
import unnamed.RssLoaderTask;
import unnamed.FontApplier;
import unnamed.FontType;
import unnamed.AppConfig;

public class RSSActivity extends Activity implements View.OnClickListener {

    private String feedUrl = "";
    private String feedTitle = "";
    private ListView rssList;
    /**
     * Holds the activity itself, assigned by the field initializer, so it can be passed wherever a
     * Context is needed.
     */
    private Context context = this;
    /**
     * Filled by loadFeed and read through getItems; each feed entry adds one RssItem, in feed
     * order.
     */
    private ArrayList<RssItem> items = new ArrayList<RssItem>();
    /**
     * Scratch list for the current entry's candidate image URLs; loadFeed replaces it at the start
     * of every entry, so URLs never carry over from one entry to the next.
     */
    private ArrayList<String> imageUrls = new ArrayList<String>();
    private SharedPreferences preferences;
    private View logoCompanyView;
    private RelativeLayout headBar;
    private ImageView headerLogo;
    private TextView noDataView;
    private TextView titleView;
    private ViewGroup rootNode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppConfig.getRssLayoutId(RSSActivity.this));

        // set color status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor exists only from API 21, hence the version check; the added flag
            // lets the window draw the system bar background itself.
            Window window = RSSActivity.this.getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            // darken color by 20%
            String actionBarColor = AppConfig.getInstance(RSSActivity.this.getApplicationContext()).mainColor;
            float[] hsv = new float[3];
            Color.colorToHSV(Color.parseColor(actionBarColor), hsv);
            // The status bar uses the main color with its HSV value scaled to 80%, e.g. a value of
            // 1.0 becomes 0.8 while hue and saturation stay the same. Color.parseColor throws
            // IllegalArgumentException if mainColor is not a valid color string.
            hsv[2] *= 0.8f; // value component
            int color = Color.HSVToColor(hsv);

            window.setStatusBarColor(color);
        }

        // The feed address and title come only from these two extras; loadFeed reads feedUrl when
        // it opens the feed.
        feedUrl = getIntent().getStringExtra("com.bridario.puublix2.extra.rss_activity_url");
        feedTitle = getIntent().getStringExtra("com.bridario.puublix2.extra.rss_activity_titulo");
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        rootNode = (ViewGroup) findViewById(R.id.rootNode);

        titleView = (TextView) findViewById(R.id.titleScreen);
        titleView.setText(feedTitle);
        titleView.setTextColor(Color.parseColor(AppConfig.getInstance(RSSActivity.this).titleColor));

        headerLogo = (ImageView) findViewById(R.id.logoHeader);
        // The header logo is stored as Base64 text under "ic_header" in the default preferences
        // and is decoded to a bitmap on every create.
        byte[] decodedString = Base64.decode(preferences.getString("ic_header", ""), Base64.DEFAULT);
        Bitmap logoHeaderBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        headerLogo.setImageBitmap(logoHeaderBitmap);

        logoCompanyView = findViewById(R.id.logoEmpresa);
        logoCompanyView.setOnClickListener(this);

        headBar = (RelativeLayout) findViewById(R.id.headBar);
        headBar.setBackgroundColor(Color.parseColor(AppConfig.getInstance(RSSActivity.this).mainColor));

        rssList = (ListView) findViewById(R.id.rssList);

        noDataView = (TextView) findViewById(R.id.txtNoData);
        noDataView.setOnClickListener(this);

        // The loader starts only when a connection is reported; the no-data text is hidden first
        // so it does not show while the task runs.
        if (NetworkUtils.isConnected(context)) {
            try {
                noDataView.setVisibility(View.GONE);
                new RssLoaderTask(this).execute();
            } catch (Exception e) {
                e.toString();
            }
        } else {
            Toast.makeText(context, R.string.no_dispone_de_una_conexion_activa_de_internet, Toast.LENGTH_SHORT).show();
            noDataView.setVisibility(View.VISIBLE);
        }

        // Template 3 gets Roboto Light across the whole view tree under rootNode; templates 1, 2,
        // 4, 7 and 9 get Roboto Regular, and any other id leaves the fonts as the layout defines
        // them.
        switch (AppConfig.getInstance(context).templateId) {
            case 1:
                FontApplier.applyFont(context, rootNode, FontType.ROBOTO_REGULAR);
                break;
            case 2:
                FontApplier.applyFont(context, rootNode, FontType.ROBOTO_REGULAR);
                break;
            case 3:
                FontApplier.applyFont(context, rootNode, FontType.ROBOTO_LIGHT);
                break;
            case 4:
                FontApplier.applyFont(context, rootNode, FontType.ROBOTO_REGULAR);
                break;
            case 7:
                FontApplier.applyFont(context, rootNode, FontType.ROBOTO_REGULAR);
                break;
            case 9:
                FontApplier.applyFont(context, rootNode, FontType.ROBOTO_REGULAR);
                break;
        }
    }

    private static ArrayList<String> extractImageUrls(String input) {
        ArrayList<String> result = new ArrayList<String>();
        String regex = "img.*?src=(\"|')(.*?)(\"|')";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(input);
        while (m.find()) {
            String img = m.group(2);
            String URL_REGEX = "https?:[^)'']+(?:jpg|jpeg|gif|png)";
            Pattern p_url = Pattern.compile(URL_REGEX);
            Matcher m_url = p_url.matcher(img);
            while (m_url.find()) {
                result.add(m_url.group());
            }
        }
        return result;
    }

    /**
     * Views are told apart by identity: the company logo closes the screen, and the no-data text
     * retries the load with the same connection check used in onCreate.
     */
    @Override
    public void onClick(View v) {
        if (v == logoCompanyView) {
            closeScreen();
        } else if (v == noDataView) {
            if (NetworkUtils.isConnected(context)) {
                try {
                    noDataView.setVisibility(View.GONE);
                    new RssLoaderTask(this).execute();
                } catch (Exception e) {
                }
            } else {
                Toast.makeText(context, R.string.no_dispone_de_una_conexion_activa_de_internet, Toast.LENGTH_SHORT).show();
                noDataView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through closeScreen so it gets the same post-close call and exit animation as
        // tapping the logo.
        closeScreen();
    }

    private void closeScreen() {
        RSSActivity.this.finish();
        NetworkUtils.afterActivityClosed(getApplicationContext());
        // overridePendingTransition has to follow finish directly to replace the default exit
        // animation.
        overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_open_exit);
    }

    /**
     * Downloads and parses the feed at feedUrl with ROME's SyndFeedInput, which reads the stream
     * synchronously, so this blocks the calling thread until the whole feed is read. Each entry
     * becomes an RssItem with title, description text, link and publication date, plus an image
     * URL chosen by the steps below. A malformed URL, unsupported feed type, parse error or I/O
     * failure is only logged; items already added stay in the list.
     */
    private void loadFeed() {
        try {
            // (1) get the Feed
            URL rssFeed = new URL(feedUrl);
            SyndFeedInput input = new SyndFeedInput();
            SyndFeed feed = input.build(new InputStreamReader(rssFeed.openStream()));

            for (int i = 0; i < feed.getEntries().size(); i++) {
                // (2) create a new RssItem
                RssItem item = new RssItem();
                imageUrls = new ArrayList<String>();

                // (3) we get the information from the feed by
                // using the objects from the ROME library
                SyndEntry entry = (SyndEntry) feed.getEntries().get(i);

                item.setTitle(entry.getTitle());
                // The description may be absent, in which case the item stores null instead of
                // failing.
                item.setDescription(entry.getDescription() == null ? null : entry.getDescription().getValue());
                item.setLink(entry.getLink());
                item.setPubDate(entry.getPublishedDate());

                // Foreign markup holds the JDOM elements outside the standard feed vocabulary; the
                // first one named thumbnail or content supplies its url attribute and the loop
                // stops there.
                List media = (List) entry.getForeignMarkup();
                List content = entry.getContents();
                for (int val = 0; val < media.size(); val++) {
                    //Extract URL from Media
                    Element mediaElem = (Element) media.get(val);
                    if ((mediaElem.getName().equals("thumbnail")) || (mediaElem.getName().equals("content"))) {
                        item.setImageUrl(mediaElem.getAttributeValue("url"));
                        break;
                    }
                }

                // The HTML fallbacks apply only when the entry has no foreign markup at all, even
                // if that markup held no thumbnail or content element. Their order is the first
                // img in the first content block, then the first img in the description, then
                // every enclosure URL.
                if ((media.size() == 0) && (content.size() != 0)) {
                    //Run through the content and extract the first image as a thumbnail.
                    imageUrls = extractImageUrls(((SyndContent) content.get(0)).getValue().toString());
                    if (imageUrls.size() != 0) {
                        item.setImageUrl(imageUrls.get(0));
                    } else {
                        // String.valueOf turns a missing description into the text null, which
                        // contains no img tag, so the search simply finds nothing.
                        imageUrls = extractImageUrls(String.valueOf(entry.getDescription()));
                        if (imageUrls.size() != 0) {
                            item.setImageUrl(imageUrls.get(0));
                        } else {
                            //If there is an enclosure, let's use that as a secondary source...
                            List<SyndEnclosure> enclosures = entry.getEnclosures();
                            for (SyndEnclosure enclosure : enclosures) {
                                String url = enclosure.getUrl();
                                imageUrls.add(url);
                            }
                        }
                    }
                }

                if (imageUrls.size() != 0) {
                    if (imageUrls.get(0).endsWith(".png") || imageUrls.get(0).endsWith(".jpg") || imageUrls.get(0).endsWith(".jpeg") || imageUrls.get(0).endsWith(".gif")) {
                        item.setImageUrl(imageUrls.get(0));
                    }
                }
                items.add(item);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (FeedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * These static accessors hand a given activity's title, list view, items list and no-data view
     * to other classes, and triggerLoadFeed runs loadFeed on whatever thread calls it.
     */
    public static String getTitle(RSSActivity activity) {
        return activity.feedTitle;
    }

    public static ListView getRssList(RSSActivity activity) {
        return activity.rssList;
    }

    public static ArrayList<RssItem> getItems(RSSActivity activity) {
        return activity.items;
    }
    public static TextView getNoDataView(RSSActivity activity){
        return activity.noDataView;
    }

    public static void triggerLoadFeed(RSSActivity activity){
        activity.loadFeed();
    }
}

/*
 * doInBackground has RSSActivity load its feed on the worker thread, then copies the activity's
 * items into a new list. The adapter and the click listener both use that copy, so later changes
 * to the activity's own list don't reach them. onPostExecute runs on the UI thread and does one of
 * two things: it shows the no-data view, or it sets an RssAdapter and a tap listener that hands
 * the entry's link to whatever app handles ACTION_VIEW.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import net.bridario.core.v2.saxrssreader.RssItem;
import net.bridario.core.v2.ui.RSSActivity;
import net.bridario.uctl8479id4300.R;
import com.squareup.picasso.Picasso;

/**
 * Loads RSSActivity's feed off the UI thread, then lists its entries (image, title, date,
 * description); a tap opens the entry's link. A feed that gives no entry shows the "no data" view,
 * whose tap tries again.
 */
public final class RssLoaderTask extends AsyncTask<Void, Void, List<RssItem>> {
    final RSSActivity activity;

    public RssLoaderTask(RSSActivity activity) {
        this.activity = activity;
    }

    @Override
    protected List<RssItem> doInBackground(Void... params) {
        RSSActivity.triggerLoadFeed(activity);
        // Copies the items so that the list shown does not change while the UI thread reads it.
        return new ArrayList<RssItem>(RSSActivity.getItems(activity));
    }

    @Override
    protected void onPostExecute(final List<RssItem> items) {
        // With no entries, the ListView keeps whatever adapter it had, and only the no-data view
        // is shown.
        if (items.isEmpty()) {
            RSSActivity.getNoDataView(activity).setVisibility(View.VISIBLE);
            return;
        }
        ListView list = RSSActivity.getRssList(activity);
        list.setAdapter(new RssAdapter(activity, items));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String link = items.get(position).getLink();
                // Tapping an entry without a link does nothing.
                if (link != null) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                }
            }
        });
    }

    /** Rows of the feed's entries (layout rss_row). */
    static final class RssAdapter extends ArrayAdapter<RssItem> {
        RssAdapter(RSSActivity activity, List<RssItem> items) {
            super(activity, R.layout.rss_row, items);
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            // Reuses the row the ListView passes back and inflates rss_row only when there is
            // none.
            if (row == null) {
                row = LayoutInflater.from(getContext()).inflate(R.layout.rss_row, parent, false);
            }
            RssItem item = getItem(position);
            ((TextView) row.findViewById(R.id.rssTitle)).setText(item.getTitle());
            ((TextView) row.findViewById(R.id.rssDate)).setText(item.getPubDate() == null ? ""
                    : DateFormat.getDateInstance(DateFormat.MEDIUM).format(item.getPubDate()));
            ((TextView) row.findViewById(R.id.rssDescription)).setText(item.getDescription() == null ? ""
                    : Html.fromHtml(item.getDescription()).toString().trim());
            ImageView image = (ImageView) row.findViewById(R.id.rssImage);
            // Visibility is set on every call because a recycled row may still be hidden from an
            // earlier entry that had no image.
            image.setVisibility(item.getImageUrl() == null ? View.GONE : View.VISIBLE);
            if (item.getImageUrl() != null) {
                Picasso.with(getContext()).load(item.getImageUrl()).into(image);
            }
            return row;
        }
    }
}

/*
 * Shows a list of image paths in a ViewPager, one ImageView per page loaded by Picasso, with a
 * page counter that onPageSelected keeps in step. The paths are read from the intent once, in
 * onCreate, and are shared by the adapter and the counter.
 */
package net.bridario.core.v1.commons.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.bridario.core.v1.commons.model.Notification;
import net.bridario.uctl8479id4300.R;

import com.squareup.picasso.Picasso;

/**
 * The images of a gallery notification, one page each (extras
 * com.bridario.puublix2.extra.images_paths and .pos_image_selected, the page shown first). Opened
 * from a status-bar notification (extra Id_Notification_Por_Push) it marks that notification read.
 */
public class ImageGalleryActivity extends Activity implements ViewPager.OnPageChangeListener {

	private ArrayList<String> imagePaths;
	private TextView counterText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_gallery_activity);
		imagePaths = getIntent().getStringArrayListExtra("com.bridario.puublix2.extra.images_paths");
		counterText = (TextView) findViewById(R.id.galleryCounter);
		ViewPager pager = (ViewPager) findViewById(R.id.galleryPager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return imagePaths.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the ImageView itself as the page key, so the test is
				// identity, and destroyItem can remove the key as a view.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(ImageGalleryActivity.this);
				container.addView(image);
				// Picasso loads the path off the main thread and sets the image on the view when
				// the load finishes.
				Picasso.with(ImageGalleryActivity.this).load(imagePaths.get(position)).into(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.addOnPageChangeListener(this);
		int position = getIntent().getIntExtra("com.bridario.puublix2.extra.pos_image_selected", 0);
		pager.setCurrentItem(position);
		// Called by hand because setCurrentItem may fire no selection, as for page 0, which is
		// already current. With five images and position 2, the counter reads "3 / 5".
		onPageSelected(position);

		String pushedId = getIntent().getStringExtra("Id_Notification_Por_Push");
		if (pushedId != null) {
			// A Notification with only its id set is enough here: markAsRead writes is_new = 0 to
			// that row and sends the read broadcast.
			Notification read = new Notification();
			read.set_id(pushedId);
			read.setContext(this);
			read.markAsRead();
		}
	}

	@Override
	public void onPageSelected(int position) {
		counterText.setText((position + 1) + " / " + imagePaths.size());
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}

/*
 * Lists the notifications of one NotificationFilter and manages a toolbar, search suggestions and
 * a long-press selection mode. onCreate reads the filter and the search query from the arguments,
 * builds the deletion progress dialog and registers readReceiver for the fragment's whole life.
 * onCreateView binds the views and starts LoadNotificationsTask. onResume and onPause register and
 * unregister changeReceiver for the remote add, update and delete broadcasts. The tasks, listeners
 * and receivers are constructed with this fragment, and the static accessors expose its private
 * state to them, so notifications and pagerAdapter are set from outside. The reload, search and
 * random buttons go through toolbarCallback as codes 1 to 3, while delete and cancel are handled
 * here.
 */
package net.bridario.core.v2.tablet.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Map;

import net.bridario.core.v1.commons.model.Notification;
import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.uctl8479id4300.R;

import unnamed.ActivityResultReceiver;
import unnamed.AppConfig;
import unnamed.CategoryInfo;
import unnamed.DeleteNotificationsTask;
import unnamed.HideOnAnimationEndListener;
import unnamed.ImagesContract;
import unnamed.ItemCounter;
import unnamed.ListScrollListener;
import unnamed.LoadNotificationsTask;
import unnamed.NotificationClickListener;
import unnamed.NotificationFilter;
import unnamed.NotificationsChangeReceiver;
import unnamed.NotificationsListAdapter;
import unnamed.NotificationsPagerAdapter;
import unnamed.SortingNotificationClickListener;
import unnamed.ToggleVisibilityRunnable;
import unnamed.ToolbarActionListener;
import unnamed.ToolbarCallback;

/**
 * The notifications of a filter (a menu category, or the unread row): a list with a toolbar
 * (reload, search, random order), a search field with suggestions, and a selection mode to delete
 * notifications (long press selects). Arguments: com.bridario.puublix2.extra.notification_filter
 * (NotificationFilter) and Categoria (the screen's title; the unread row's title turns on its
 * filter). Hosted by MainActivityTablet and, on a phone, by NotificationsListActivity.
 */
public class NotificationsListTabletFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Read once in onCreate from the notification_filter argument.
	 */
	private NotificationFilter filter;
	/**
	 * Taken from the "Categoria" argument, the same value that titles the screen.
	 */
	private String searchQuery;
	/**
	 * Null until setNotifications is called, and only updateFooter treats null as zero; the
	 * selection and cancel code iterates this list directly.
	 */
	private ArrayList<Notification> notifications;
	private NotificationsPagerAdapter pagerAdapter;
	private NotificationsListAdapter listAdapter;

	private ListView listView;
	private View loadingView, emptyView, errorView, filterView, searchView, selectionView, sortView;
	private View reloadButton, searchButton, randomButton, deleteButton, cancelButton;
	private AutoCompleteTextView searchField;
	private TextView footerText, selectionText;
	private ProgressDialog progressDialog;

	/**
	 * Boxed, so it can be null before setHasLoyalty is called; openNotificationResultsFragment
	 * treats null as false.
	 */
	private Boolean hasLoyalty;
	private boolean hasGallery, selectionMode, showingSearchView, sortingRandomly;
	/**
	 * Written through setListPosition and read back through getSelectedPosition.
	 */
	private int listPosition;

	/**
	 * onClick sends it action code 1 for reload, 2 for search and 3 for random order.
	 */
	private final ToolbarCallback toolbarCallback = new ToolbarActionListener(this);
	/**
	 * Registered only between onResume and onPause.
	 */
	private final NotificationsChangeReceiver changeReceiver = new NotificationsChangeReceiver(this);
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it outlives the view.
	 */
	private final ActivityResultReceiver readReceiver = new ActivityResultReceiver(this);

	/**
	 * Static accessors to the fragment's state, for its tasks and listeners
	 */
	public static Context getContextOf(NotificationsListTabletFragment f) {
		// Returns null while the fragment is not attached to an activity.
		return f.getActivity();
	}

	public static NotificationFilter getFilter(NotificationsListTabletFragment f) {
		return f.filter;
	}

	public static String getSearchQuery(NotificationsListTabletFragment f) {
		return f.searchQuery;
	}

	public static ArrayList<Notification> getNotifications(NotificationsListTabletFragment f) {
		return f.notifications;
	}

	public static void setNotifications(NotificationsListTabletFragment f, ArrayList<Notification> notifications) {
		f.notifications = notifications;
	}

	/** The list's adapter; the sorting and notification adapters are the same one. */
	public static NotificationsPagerAdapter getPagerAdapter(NotificationsListTabletFragment f) {
		return f.pagerAdapter;
	}

	public static void setPagerAdapter(NotificationsListTabletFragment f, NotificationsPagerAdapter adapter) {
		f.pagerAdapter = adapter;
	}

	/** The categories the list's rows are labelled with. */
	public static Map<Integer, CategoryInfo> getPagerCategories(NotificationsListTabletFragment f) {
		// Read from the AppConfig singleton on each call rather than stored in the fragment.
		return AppConfig.getInstance(f.getActivity()).categories;
	}

	/** The search field's suggestions. */
	public static void setListAdapter(NotificationsListTabletFragment f, NotificationsListAdapter adapter) {
		f.listAdapter = adapter;
	}

	public static NotificationsListAdapter getSuggestionAdapter(NotificationsListTabletFragment f) {
		return f.listAdapter;
	}

	public static ListView getListView(NotificationsListTabletFragment f) {
		return f.listView;
	}

	public static View getLoadingView(NotificationsListTabletFragment f) {
		return f.loadingView;
	}

	public static View getEmptyView(NotificationsListTabletFragment f) {
		return f.emptyView;
	}

	public static View getErrorView(NotificationsListTabletFragment f) {
		return f.errorView;
	}

	public static View getFilterView(NotificationsListTabletFragment f) {
		return f.filterView;
	}

	public static View getSearchView(NotificationsListTabletFragment f) {
		return f.searchView;
	}

	public static View getSelectionView(NotificationsListTabletFragment f) {
		return f.selectionView;
	}

	/** The banner shown while the list is in random order. */
	public static View getSortView(NotificationsListTabletFragment f) {
		return f.sortView;
	}

	public static AutoCompleteTextView getSearchField(NotificationsListTabletFragment f) {
		return f.searchField;
	}

	/** The progress dialog the host shows as its dialog 2 while notifications are deleted. */
	public static Dialog getProgressDialog(NotificationsListTabletFragment f) {
		return f.progressDialog;
	}

	public static int getSelectedPosition(NotificationsListTabletFragment f) {
		return f.listPosition;
	}

	public static void setListPosition(NotificationsListTabletFragment f, int position) {
		f.listPosition = position;
	}

	public static void setHasLoyalty(NotificationsListTabletFragment f, Boolean hasLoyalty) {
		f.hasLoyalty = hasLoyalty;
	}

	public static void setHasGallery(NotificationsListTabletFragment f, boolean hasGallery) {
		f.hasGallery = hasGallery;
	}

	public static boolean hasGallery(NotificationsListTabletFragment f) {
		return f.hasGallery;
	}

	/** On the tablet a notification opens as a detail fragment of the main screen. */
	public static boolean hasStructuredData(NotificationsListTabletFragment f) {
		// openNotificationResultsFragment casts the activity to MainActivityTablet, and this is
		// the check for that host.
		return f.getActivity() instanceof MainActivityTablet;
	}

	public static boolean isSelectionMode(NotificationsListTabletFragment f) {
		return f.selectionMode;
	}

	public static void setSelectionMode(NotificationsListTabletFragment f, boolean selectionMode) {
		f.selectionMode = selectionMode;
	}

	public static boolean isShowingSearchView(NotificationsListTabletFragment f) {
		return f.showingSearchView;
	}

	public static void setShowingSearchView(NotificationsListTabletFragment f, boolean showing) {
		f.showingSearchView = showing;
	}

	public static boolean isSortingRandomly(NotificationsListTabletFragment f) {
		return f.sortingRandomly;
	}

	public static void setSortingRandomly(NotificationsListTabletFragment f, boolean sorting) {
		f.sortingRandomly = sorting;
	}

	/** The image urls of a notification, oldest first, or null when it has none. */
	public static ArrayList<String> getGalleryImagesPaths(NotificationsListTabletFragment f, String id) {
		// The notification id is looked up with DetailNotificationActivityTabletFragment.queryUrls
		// against the images provider's "image_url" column.
		ArrayList<String> paths = DetailNotificationActivityTabletFragment.queryUrls(f.getActivity(),
				ImagesContract.CONTENT_URI, "image_url", id);
		// An empty result becomes null, so callers test for null instead of for emptiness.
		return paths.isEmpty() ? null : paths;
	}

	/** Opens the notification's detail fragment (the loyalty one for loyalty categories). */
	public static void openNotificationResultsFragment(NotificationsListTabletFragment f, Notification notification) {
		// Boolean.TRUE.equals turns a null hasLoyalty into false, which selects the non-loyalty
		// detail fragment.
		boolean loyalty = Boolean.TRUE.equals(f.hasLoyalty);
		Fragment detail = loyalty ? new DetailFidelizacionNotificationTabletFragment()
				: new DetailNotificationActivityTabletFragment();
		// The same tag string goes into the detail fragment's "id_fragment" argument and into
		// ItemCounter.currentFragmentTag, so the two always agree.
		String tag = loyalty ? "push_notificaciones_fragment,90009" : "push_notificaciones_fragment,90008";
		Bundle args = new Bundle();
		args.putString("id_fragment", tag);
		args.putParcelable("com.bridario.puublix2.extra.notification", notification);
		detail.setArguments(args);
		ItemCounter.currentFragmentTag = tag;
		// This cast fails unless the host is a MainActivityTablet, the case hasStructuredData
		// reports.
		MainActivityTablet main = (MainActivityTablet) f.getActivity();
		main.showFragment(detail);
		main.setScreenTitle(notification.getTitle());
	}

	/** Toolbar "reload": loads the filter's notifications again. */
	public static void filterWithOptions(NotificationsListTabletFragment f) {
		new LoadNotificationsTask(f).execute();
	}

	/** Random order: the list's taps go to the sorting listener until endSorting. */
	public static void startSorting(NotificationsListTabletFragment f) {
		// Swapping the item-click listener is how random order changes what a tap does. The
		// visibility toggle is posted to sortView so that it runs on the UI thread after work
		// already queued there.
		f.listView.setOnItemClickListener(new SortingNotificationClickListener(f));
		f.sortView.post(new ToggleVisibilityRunnable(f));
	}

	public static void endSorting(NotificationsListTabletFragment f) {
		// Puts back the same listener type that onCreateView installs.
		f.listView.setOnItemClickListener(new NotificationClickListener(f));
		f.sortView.post(new ToggleVisibilityRunnable(f));
	}

	/** Shows or hides a bar of the screen, fading it when animate is set. */
	public static void setFilterVisibility(NotificationsListTabletFragment f, View view, boolean visible, boolean animate) {
		// When showing, the view is made visible first so that the fade-in can be seen.
		if (visible)
			view.setVisibility(View.VISIBLE);
		if (animate) {
			Animation fade = visible ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
			fade.setDuration(200);
			// When hiding with animation, the view stays visible during the fade and
			// HideOnAnimationEndListener removes it at the end; without animation it is hidden at
			// once.
			if (!visible)
				fade.setAnimationListener(new HideOnAnimationEndListener(f, view));
			view.startAnimation(fade);
		} else if (!visible) {
			view.setVisibility(View.GONE);
		}
	}

	/** Shows how many notifications are selected and redraws the rows' marks. */
	public static void updateSelectionState(NotificationsListTabletFragment f) {
		int selected = 0;
		// For example, 2 selected out of 5 notifications gives the selectedNotifications plural
		// with a count of 2.
		for (Notification notification : f.notifications)
			if (notification.isSelected())
				selected++;
		f.selectionText.setText(f.getResources().getQuantityString(R.plurals.selectedNotifications, selected, selected));
		// The adapter can still be null before the first load has set it.
		if (f.pagerAdapter != null)
			f.pagerAdapter.notifyDataSetChanged();
	}

	public static void updateFooter(NotificationsListTabletFragment f) {
		// A null list counts as 0, so the footer can be drawn before any load finishes.
		int count = f.notifications == null ? 0 : f.notifications.size();
		f.footerText.setText(f.getResources().getQuantityString(R.plurals.notificationsCount, count, count));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment must be created with arguments; the filter is stored in them as a
		// Serializable.
		filter = (NotificationFilter) getArguments().getSerializable("com.bridario.puublix2.extra.notification_filter");
		searchQuery = getArguments().getString("Categoria");
		// Created once per fragment and reused for every deletion through getProgressDialog.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.deleting_notifications));
		// Notification.markAsRead tells it; the list shows the notification read
		getActivity().registerReceiver(readReceiver, new IntentFilter("com.bridario.puublix2.action.notification_read"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.notifications_list_fragment, container, false);
		listView = (ListView) root.findViewById(R.id.listNotifications);
		loadingView = root.findViewById(R.id.loadingView);
		emptyView = root.findViewById(R.id.emptyView);
		errorView = root.findViewById(R.id.errorView);
		filterView = root.findViewById(R.id.filterView);
		searchView = root.findViewById(R.id.searchView);
		selectionView = root.findViewById(R.id.selectionView);
		sortView = root.findViewById(R.id.sortView);
		searchField = (AutoCompleteTextView) root.findViewById(R.id.searchField);
		footerText = (TextView) root.findViewById(R.id.footerText);
		selectionText = (TextView) root.findViewById(R.id.selectionText);
		reloadButton = root.findViewById(R.id.btnReload);
		searchButton = root.findViewById(R.id.btnSearch);
		randomButton = root.findViewById(R.id.btnRandom);
		deleteButton = root.findViewById(R.id.btnDeleteSelected);
		cancelButton = root.findViewById(R.id.btnCancelSelection);
		for (View button : new View[]{reloadButton, searchButton, randomButton, deleteButton, cancelButton})
			button.setOnClickListener(this);
		// In display mode 3 the filter bar is hidden, and showSelection leaves it hidden in that
		// mode too.
		if (AppConfig.getInstance(getActivity()).displayMode == 3)
			filterView.setVisibility(View.GONE);
		listView.setOnItemClickListener(new NotificationClickListener(this));
		listView.setOnItemLongClickListener(this);
		listView.setOnScrollListener(new ListScrollListener(this));
		searchField.setOnItemClickListener(this);
		// The flags are reset on every view creation because the fragment instance can outlive its
		// view.
		selectionMode = false;
		sortingRandomly = false;
		showingSearchView = false;
		// Each new view starts its own load.
		new LoadNotificationsTask(this).execute();
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter remote = new IntentFilter();
		remote.addAction("com.bridario.puublix2.action.remote_add_notification");
		remote.addAction("com.bridario.puublix2.action.remote_update_notification");
		remote.addAction("com.bridario.puublix2.action.remote_delete_notification");
		// This registration is paired with the unregister in onPause, so the receiver is never
		// registered twice. Broadcasts sent while the fragment is paused are not received.
		getActivity().registerReceiver(changeReceiver, remote);
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(changeReceiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This matches the registration in onCreate.
		getActivity().unregisterReceiver(readReceiver);
	}

	/** A notification was marked read (ActivityResultReceiver): the list is loaded again. */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 with RESULT_OK reloads the list, and only while the fragment still
		// has a view.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK && getView() != null)
			new LoadNotificationsTask(this).execute();
	}

	public void showMessage(int resId) {
		Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		if (v == reloadButton) {
			toolbarCallback.onAction(1);
		} else if (v == searchButton) {
			toolbarCallback.onAction(2);
		} else if (v == randomButton) {
			toolbarCallback.onAction(3);
		} else if (v == deleteButton) {
			// Delete is handled directly here rather than through toolbarCallback.
			new DeleteNotificationsTask(this).execute();
		} else if (v == cancelButton) {
			// Every selection is cleared before leaving selection mode, so showSelection shows a
			// count of 0.
			for (Notification notification : notifications)
				notification.setSelected(false);
			showSelection(false);
		}
	}

	/** A suggestion of the search field: the list scrolls to that notification. */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The suggestion adapter's positions differ from the list's, so the item is looked up in
		// notifications with indexOf, which relies on Notification.equals.
		listView.setSelection(notifications.indexOf(listAdapter.getItem(position)));
	}

	/** A long press selects or unselects a notification; selection mode lasts while one is selected. */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The long-pressed row is toggled, so a second long press on it unselects it.
		Notification notification = (Notification) pagerAdapter.getItem(position);
		notification.setSelected(!notification.isSelected());
		boolean anySelected = false;
		// All notifications are scanned, not only the pressed one. For example, unselecting the
		// last selected item gives false while selectionMode is still true, so the mode ends.
		for (Notification item : notifications)
			anySelected |= item.isSelected();
		// Only a change of mode calls showSelection, which animates the bar; otherwise only the
		// count and the row marks are refreshed.
		if (anySelected != selectionMode)
			showSelection(anySelected);
		else
			updateSelectionState(this);
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}

	private void showSelection(boolean selection) {
		selectionMode = selection;
		// In display mode 3 the filter bar stays hidden whatever the selection state.
		if (AppConfig.getInstance(getActivity()).displayMode != 3)
			filterView.setVisibility(selection ? View.GONE : View.VISIBLE);
		setFilterVisibility(this, selectionView, selection, true);
		updateSelectionState(this);
	}
}

/*
 * Shows a tablet map screen where the user picks groups from a side list and the map clusters only
 * the markers that belong to the picked groups, while tapping a marker fills an info panel.
 * onCreateView clears the lists, reads the title and map id from the arguments and the API key
 * from default preferences, and styles the views. onActivityCreated then creates the MapView,
 * makes a ClusterManager the map's camera, marker and info-window listener, and starts a
 * GroupsLoadTask when a network is available. Static accessors hand other classes the fragment's
 * live state, and both GroupsLoadTask and ClusterMarkerRenderer receive this fragment. onItemClick
 * keeps selectedPositions, selectedFlags and selectedGroups in step, rebuilds the coloured header
 * and re-clusters.
 */
package net.bridario.core.v2.tablet.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.core.v2.tablet.MapInfoMarkTabletDialogActivity;
import net.bridario.uctl8479id4300.R;

import unnamed.NetworkUtils;
import unnamed.MapGroup;
import unnamed.MapMarker;
import unnamed.GroupListAdapter;
import unnamed.GroupViewHolder;
import unnamed.ImageClickListener;
import unnamed.GroupsLoadTask;
import unnamed.ClusterMarkerRenderer;
import unnamed.ItemCounter;
import unnamed.AppConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

/**
 * Implements the cluster and map listener interfaces so that the ClusterManager wired in
 * onActivityCreated can route clicks back to this fragment.
 */
public class MapTabletFragment
  extends Fragment
  implements AdapterView.OnItemClickListener, ClusterManager.OnClusterItemClickListener<MapMarker>, ClusterManager.OnClusterItemInfoWindowClickListener<MapMarker>, ClusterManager.OnClusterClickListener<MapMarker>, ClusterManager.OnClusterInfoWindowClickListener<MapMarker>, GoogleMap.OnInfoWindowClickListener
{
  static double lastLatitude = 0.0;
  static double lastLongitude = 0.0;
  private ImageView drawerIndicator;
  private SharedPreferences prefs;
  private boolean retainFlag = true;
  /**
   * Holds the host activity's requested orientation, read once in onCreateView.
   */
  public int orientation;
  private String mapId = "";
  private LinearLayout actionsLayout;
  private RelativeLayout markInfoLayout;
  private ListView groupListView;
  private GroupListAdapter groupAdapter;
  /**
   * Pixel width used by scaleBitmap, and adjustedHeight below is its height; both come from 52dp,
   * or from the saved bundle after recreation.
   */
  private int adjustedWidth;
  private int adjustedHeight;
  private View rootView;
  private ViewGroup rootNode;
  private RelativeLayout headBar;
  private TextView titleText;
  /**
   * Set in onCreateView, once the fragment is attached.
   */
  private Context context = getActivity();
  private String title = "";
  private TextView groupsText;
  private TextView nameText;
  private TextView addressText;
  private TextView emailText;
  private TextView webText;
  private TextView phoneText;
  private TextView descriptionText;


  List<LatLng> positions = new ArrayList();
  private TextView emailIcon;
  private TextView webIcon;
  private TextView phoneIcon;
  private ImageView mapIcon;
  private ImageView selectedMarkIcon;
  private ArrayList<MapMarker> markers = new ArrayList();
  private ArrayList<MapGroup> groups = new ArrayList();
  private ArrayList<MapGroup> selectedGroups = new ArrayList();
  public GoogleMap map;
  /**
   * Links a Google Maps marker to its MapMarker data so that onInfoWindowClick can read phone,
   * web, email, colour and image.
   */
  public Map<com.google.android.gms.maps.model.Marker, MapMarker> markerItems = new HashMap();
  Map<String, MapGroup> groupsById = new HashMap();
  /**
   * List positions of the chosen groups in the order they were tapped, which is also the order of
   * the names in the header.
   */
  private ArrayList<Integer> selectedPositions = new ArrayList();
  /**
   * Indexed by list position, so it must be allocated with at least groups.size() entries before
   * the first onItemClick.
   */
  public boolean[] selectedFlags;
  /**
   * Display names indexed by the same list position as groups; onItemClick reads them to build the
   * header.
   */
  public String[] labels;
  String selectedText = "";
  private MapView mapView;
  private String apiKey = "";
  /**
   * Options for marker images: cached in memory and on disk and decoded as RGB_565, which uses two
   * bytes per pixel and has no alpha.
   */
  DisplayImageOptions mapOptions;
  protected int densityDpi = 0;
  protected ImageLoader imageLoader = ImageLoader.getInstance();
  /**
   * Created only once per fragment instance, guarded by the null check in onActivityCreated.
   */
  private ClusterManager<MapMarker> markerManager;
  private boolean markersReady = false;

  public MapTabletFragment() {}

  @Override
  public final boolean onClusterItemClick(MapMarker item)
  {
    // The result comes from updateMarkerInfo, which always returns false, so the map's default
    // marker handling still runs after the panel is filled.
    return updateMarkerInfo(item);
  }

  @Override
  public final void onClusterItemInfoWindowClick(MapMarker item) {}

  /**
   * These static accessors return the fragment's own objects rather than copies, so any change
   * made through them is seen directly by this fragment.
   */
  public static Context getContextOf(MapTabletFragment fragment)
  {
    return fragment.context;
  }

  public static ArrayList<MapMarker> getMarkers(MapTabletFragment fragment)
  {
    return fragment.markers;
  }

  public static ArrayList<MapGroup> getGroups(MapTabletFragment fragment)
  {
    return fragment.groups;
  }

  public static ArrayList<MapGroup> getSelectedGroups(MapTabletFragment fragment)
  {
    return fragment.selectedGroups;
  }

  public static ArrayList<Integer> getSelectedPositions(MapTabletFragment fragment)
  {
    return fragment.selectedPositions;
  }

  public static String getApiKey(MapTabletFragment fragment)
  {
    return fragment.apiKey;
  }

  public static GroupListAdapter getGroupAdapter(MapTabletFragment fragment)
  {
    return fragment.groupAdapter;
  }

  public static void markMarkersReady(MapTabletFragment fragment)
  {
    // Only sets the flag to true; nothing shown here ever resets it to false.
    fragment.markersReady = true;
  }

  public static ClusterManager<MapMarker> getMarkerManager(MapTabletFragment fragment)
  {
    return fragment.markerManager;
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    this.rootView = null;
    // Assigned here because a field initializer runs before the fragment is attached.
    this.context = getActivity();
    this.rootView = inflater.inflate(R.layout.map_tablet_fragment_m1, container, false);

    // Emptied so that a recreated view starts with no stale data before the load task fills the
    // lists again.
    this.groups.clear();
    this.selectedGroups.clear();
    this.markers.clear();

    // Casting requires the host to be MainActivityTablet; any other host throws
    // ClassCastException.
    this.orientation = ((MainActivityTablet)getActivity()).getRequestedOrientation();


    // At density 2.0, 52dp becomes 104 px. The saved pixel size is reused after recreation.
    if (savedInstanceState == null) {
      adjustedWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52.0F, getActivity()
        .getResources().getDisplayMetrics());
      adjustedHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52.0F, getActivity()
        .getResources().getDisplayMetrics());
    }
    else {
      // Reuses the pixel sizes that onSaveInstanceState stored under these two keys.
      adjustedWidth = savedInstanceState.getInt("adjustedWidth");
      adjustedHeight = savedInstanceState.getInt("adjustedHeight");
    }

    // The permissive thread policy lets disk or network work on the main thread pass unflagged.
    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
    StrictMode.setThreadPolicy(policy);

    this.densityDpi = getResources().getDisplayMetrics().densityDpi;


    this.prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());


    // Falls back to an empty string when no key is stored.
    this.apiKey = this.prefs.getString("X-API-KEY", "");

    // getArguments() must not be null; a missing title key gives a null title, which setText then
    // shows as empty text.
    this.title = getArguments().getString("com.bridario.puublix2.extra.map_activity_titulo");

    this.mapId = getArguments().getString("com.bridario.puublix2.extra.map_activity_map_id");

    this.imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));

    DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

    builder.cacheInMemory(true);
    builder.cacheOnDisk(true);

    // RGB_565 halves the memory of ARGB_8888, which suits photos that need no transparency.
    this.mapOptions = builder.bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer())
      .build();

    // Stays null until initGroupList builds the adapter over the groups list.
    this.groupAdapter = null;

    this.rootNode = ((ViewGroup)this.rootView.findViewById(R.id.rootNode));

    this.actionsLayout = ((LinearLayout)this.rootView.findViewById(R.id.layoutActions));

    this.markInfoLayout = ((RelativeLayout)this.rootView.findViewById(R.id.layMarkInfo));

    this.groupListView = ((ListView)this.rootView.findViewById(R.id.listMapGrupos));


    this.titleText = ((TextView)this.rootView.findViewById(R.id.titleScreen));
    this.titleText.setText(this.title);
    // Color.parseColor throws IllegalArgumentException if the configured colour string is not a
    // valid colour.
    this.titleText.setTextColor(Color.parseColor(AppConfig.getInstance(getActivity()).textColor));
    this.titleText.setTypeface(AppConfig.getTitleTypeface(getActivity()));

    this.titleText.setVisibility(View.GONE);

    this.headBar = ((RelativeLayout)this.rootView.findViewById(R.id.headBar));
    this.headBar.setBackgroundColor(Color.parseColor(AppConfig.getInstance(getActivity()).primaryColor));

    AppConfig.makeStateListDrawable(AppConfig.createButtonShape(getActivity(), AppConfig.getInstance(getActivity()).primaryColor, AppConfig.getInstance(getActivity()).textColor, 2.0F), AppConfig.createButtonShape(getActivity(), AppConfig.getInstance(getActivity()).secondaryColor, AppConfig.getInstance(getActivity()).textColor, 2.0F));


    this.groupsText = ((TextView)this.rootView.findViewById(R.id.textGrupos));
    this.groupsText.setSelected(true);

    this.nameText = ((TextView)this.rootView.findViewById(R.id.textNombrePosicion));
    this.nameText.setTextColor(getActivity().getResources().getColor(R.color.almost_black));

    this.addressText = ((TextView)this.rootView.findViewById(R.id.textDireccionPosicion));
    this.addressText.setTypeface(AppConfig.getRegularTypeface(getActivity()));

    this.addressText.setTextColor(getActivity().getResources().getColor(R.color.blue));

    this.descriptionText = ((TextView)this.rootView.findViewById(R.id.textDescripcionPosicion));
    this.descriptionText.setTypeface(AppConfig.getLightTypeface(getActivity()));

    this.descriptionText.setTextColor(getActivity().getResources().getColor(R.color.grisaceo4d));

    this.phoneText = ((TextView)this.rootView.findViewById(R.id.textPhoneMap));
    this.phoneText.setTypeface(AppConfig.getLightTypeface(getActivity()));
    this.emailText = ((TextView)this.rootView.findViewById(R.id.textEmailMap));
    this.emailText.setTypeface(AppConfig.getLightTypeface(getActivity()));

    this.webText = ((TextView)this.rootView.findViewById(R.id.textWebMap));
    this.webText.setTypeface(AppConfig.getLightTypeface(getActivity()));
    this.phoneIcon = ((TextView)this.rootView.findViewById(R.id.textPhoneMapIcon));
    this.phoneIcon.setTypeface(AppConfig.getIconTypeface(getActivity()));
    // Uses this.context, which was assigned from getActivity() at the top of this method.
    this.phoneIcon.setTextColor(Color.parseColor(AppConfig.getInstance(this.context).primaryColor));

    this.emailIcon = ((TextView)this.rootView.findViewById(R.id.textEmailMapIcon));
    this.emailIcon.setTypeface(AppConfig.getIconTypeface(getActivity()));
    this.emailIcon.setTextColor(Color.parseColor(AppConfig.getInstance(this.context).primaryColor));

    this.webIcon = ((TextView)this.rootView.findViewById(R.id.textWebMapIcon));
    this.webIcon.setTypeface(AppConfig.getIconTypeface(getActivity()));
    this.webIcon.setTextColor(Color.parseColor(AppConfig.getInstance(this.context).primaryColor));

    this.mapIcon = ((ImageView)this.rootView.findViewById(R.id.ImageMapIcon));

    this.selectedMarkIcon = ((ImageView)this.rootView.findViewById(R.id.imgSelectedMark));

    this.drawerIndicator = ((ImageView)this.rootView.findViewById(R.id.drawer_indicator));
    if (isAdded()) {
      this.drawerIndicator.setVisibility(View.GONE);
    }

    // Not retained, so on recreation the fields are rebuilt and only the values written in
    // onSaveInstanceState survive.
    setRetainInstance(false);
    return this.rootView;
  }


  /**
   * Map setup happens here rather than in onCreateView because it needs the view that was inflated
   * there.
   */
  public void onActivityCreated(Bundle savedState)
  {
    super.onActivityCreated(savedState);

    if (isAdded()) {
      this.mapView = ((MapView)this.rootView.findViewById(R.id.map));

      // MapView needs the host's lifecycle events passed on by hand: onCreate and onResume here,
      // and onResume, onPause and onDestroy in the matching fragment callbacks.
      this.mapView.onCreate(savedState);
      this.mapView.onResume();


      try
      {
        // Initialises the Maps library before any BitmapDescriptorFactory use; a failure is only
        // printed, and setup continues.
        MapsInitializer.initialize(getActivity().getApplicationContext());
      } catch (Exception e) {
        e.printStackTrace();
      }

      this.map = this.mapView.getMap();
      this.map.setMyLocationEnabled(true);

      // The null check keeps a single ClusterManager and its wiring for each fragment instance.
      if (this.markerManager == null) {
        this.markerManager = new ClusterManager(getActivity().getApplicationContext(), this.map);
        this.markerManager.setRenderer(new ClusterMarkerRenderer(this));
        this.markerManager.setOnClusterItemClickListener(this);
        this.markerManager.setOnClusterItemInfoWindowClickListener(this);
        this.markerManager.setOnClusterClickListener(this);
        this.markerManager.setOnClusterInfoWindowClickListener(this);

        // With the ClusterManager as camera listener, clusters are regrouped when the zoom
        // changes, and marker and info-window taps reach the cluster callbacks above.
        this.map.setOnCameraChangeListener(this.markerManager);
        this.map.setOnMarkerClickListener(this.markerManager);
        this.map.setOnInfoWindowClickListener(this.markerManager);
      }


      // When offline, only a toast is shown and no load task runs, so the group list stays empty.
      if (NetworkUtils.isConnected(getActivity())) {
        try {
          GroupsLoadTask task = new GroupsLoadTask(this);

          task.cancel();

          // Any exception from creating or starting the task is swallowed, which leaves the list
          // empty.
          task.execute(new String[0]);
        } catch (Exception ignored) {}
      }
      else {
        Toast.makeText(getActivity(), R.string.no_dispone_de_una_conexion_activa_de_internet, Toast.LENGTH_SHORT).show();
      }

    }

  }

  public void onDestroyView()
  {
    super.onDestroyView();
    // Releases the MapView's resources before this fragment removes itself from the manager by its
    // own tag.
    this.mapView.onDestroy();


    Fragment activeMapFragment = null;

    try {
      activeMapFragment = getFragmentManager().findFragmentByTag(getTag());


      FragmentManager fragmentManager = getActivity()
        .getSupportFragmentManager();

      FragmentTransaction transaction = fragmentManager.beginTransaction();
      transaction.remove(activeMapFragment);

      transaction.commit();
    }
    catch (Exception ignored) {}
  }


  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);

    outState.putInt("adjustedWidth", this.adjustedWidth);
    outState.putInt("adjustedHeight", this.adjustedHeight);

    // Only the pin size and a constant true flag are saved, so groups, markers and the selection
    // are loaded again after recreation.
    outState.putBoolean("hayMapa", true);
  }


  public void onResume()
  {
    super.onResume();
    // Records this fragment's id argument in ItemCounter.currentFragmentTag each time it becomes
    // visible.
    ItemCounter.currentFragmentTag = getArguments().getString("id_fragment");

    ((MainActivityTablet)getActivity()).setScreenTitle(this.title);

    // Requires mapView, which is only assigned in onActivityCreated when the fragment is added.
    this.mapView.onResume();
  }

  public void onPause()
  {
    super.onPause();
    this.mapView.onPause();
  }

  /**
   * Builds the list adapter over the shared groups list and makes this fragment handle row taps;
   * nothing happens if the fragment is not attached.
   */
  public final void initGroupList()
  {
    if (isAdded()) {
      this.groupAdapter = new GroupListAdapter(getActivity(), this.groups);
      this.groupListView.setAdapter(this.groupAdapter);
      this.groupListView.setOnItemClickListener(this);
    }
  }

  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    // Each row must be a RelativeLayout whose tag is a GroupViewHolder that carries its list
    // position.
    RelativeLayout relativeLayout = (RelativeLayout)view;
    GroupViewHolder holder = (GroupViewHolder)relativeLayout.getTag();


    if (holder.selected) {
      holder.selected = false;
      holder.label.setTextSize(14.0F);
      holder.label.setTypeface(AppConfig.getRegularTypeface(context));

      // Integer.valueOf makes this remove(Object), which removes the value and not the index: with
      // [3, 0], tapping row 0 leaves [3].
      selectedPositions.remove(Integer.valueOf(holder.position.intValue()));
      selectedFlags[holder.position.intValue()] = false;

      // Removes the first group equal to the one at this list position.
      selectedGroups.remove(groups.get(holder.position.intValue()));
    }
    else {
      holder.selected = true;
      holder.label.setTextSize(15.0F);
      holder.label.setTypeface(AppConfig.getBoldTypeface(context));


      selectedPositions.add(Integer.valueOf(holder.position.intValue()));
      selectedFlags[holder.position.intValue()] = true;

      selectedGroups.add(groups.get(holder.position.intValue()));
    }


    // Resets the header to the prefix alone; it is overwritten below whenever at least one group
    // stays selected.
    groupsText.setText(getActivity().getResources().getString(R.string.seeing) + " ");


    StringBuilder selectionHtml = new StringBuilder("");

    if (selectedPositions.size() != 0) {
      for (int n = 0; n < selectedPositions.size(); n++) {
        String label = labels[selectedPositions.get(n).intValue()];

        String color = groups.get(selectedPositions.get(n).intValue()).color;
        String colorHex = "";
        // Template whose two placeholders are replaced with the group's hex colour and its label.
        String coloredLabel = "<font color='colorReemplazo'>textoReemplazo</font>";

        switch (color)
        {
          case "Orange":
            colorHex = "#ff7a1c";
            break;
          case "Magenta":
            colorHex = "#ff408c";
            break;
          case "Violet":
            colorHex = "#ad3cd6";
            break;
          case "Yellow":
            colorHex = "#ffd333";
            break;
          case "Red":
            colorHex = "#f73139";
            break;
          case "Blue":
            colorHex = "#325efc";
            break;
          case "Cyan":
            colorHex = "#00d6b2";
            break;
          case "Azure":
            colorHex = "#00bbff";
            break;
          case "Green":
            colorHex = "#4ee043";
        }

        // An unknown color leaves the template untouched
        if (colorHex.length() != 0) {
          coloredLabel = coloredLabel.replace("colorReemplazo", colorHex);
          coloredLabel = coloredLabel.replace("textoReemplazo", label);
        }

        // Joins the entries with a comma, for example two picks give "<font
        // color='#ff7a1c'>A</font>, <font color='#325efc'>B</font>".
        if (n == 0)
          selectionHtml.append(coloredLabel);
        else
          selectionHtml.append(", " + coloredLabel);
      }
      selectedText = selectionHtml.toString();

      // Html.fromHtml turns the font tags into coloured spans inside the TextView.
      groupsText.setText(Html.fromHtml(getActivity().getResources().getString(R.string.seeing) + " " + selectedText));

      // Rebuilds the items from scratch by adding each marker whose groupId matches a selected
      // group's id; the work grows with selected groups times markers.
      markerManager.clearItems();

      for (MapGroup group : selectedGroups) {
        for (MapMarker marker : markers) {
          if (group.id.equals(marker.groupId)) {
            markerManager.addItem(marker);
          }
        }
      }
      // cluster() redraws the map from the new item set.
      markerManager.cluster();
      return;
    }

    // With nothing selected, clears both the cluster items and every map overlay, then adds back
    // only the user's own pin when a position is known.
    markerManager.clearItems();
    map.clear();

    LatLng myPosition = getUserLatLng();
    // The pin is scaled to adjustedWidth by adjustedHeight, for example 104 by 104 px at density
    // 2.0.
    Bitmap myPositionIcon = scaleBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_you));

    if (myPosition != null)
      map.addMarker(new MarkerOptions()
        .position(myPosition)
        .title(getActivity().getResources().getString(R.string.mi_ubicacion))
        .icon(BitmapDescriptorFactory.fromBitmap(myPositionIcon)));
  }

  public static LatLng getLastKnownLatLng(MapTabletFragment fragment)
  {
    return fragment.getUserLatLng();
  }

  /**
   * Reads only the network provider's last cached fix and requests no new one; it returns null
   * when the fragment is detached or no fix exists.
   */
  private LatLng getUserLatLng() {
    if (isAdded()) {
      LocationManager locationManager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
      Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
      if (location != null) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        return new LatLng(latitude, longitude);
      }
    }

    return null;
  }

  /**
   * Stretches the pin to the fixed square size with filtering and stamps it with the screen's
   * density so that it is not scaled again when drawn.
   */
  public final Bitmap scaleBitmap(Bitmap pin) {
    Bitmap scaledBitmap = Bitmap.createScaledBitmap(pin, this.adjustedWidth, this.adjustedHeight, true);

    scaledBitmap.setDensity(this.densityDpi);

    return scaledBitmap;
  }


  @Override
  public void onInfoWindowClick(com.google.android.gms.maps.model.Marker marker)
  {
    MapMarker mapMarker = new MapMarker();
    try {
      // A marker with no entry gives null, the field reads below then throw, and the catch drops
      // the tap without opening the dialog.
      mapMarker = this.markerItems.get(marker);
      Intent intent = new Intent(getActivity(), MapInfoMarkTabletDialogActivity.class);


      // Country, city, address and alias are sent blank; the coordinates are sent as decimal
      // strings taken from the tapped marker.
      intent.putExtra("country", "");
      intent.putExtra("city", "");
      intent.putExtra("address", "");
      intent.putExtra("alias", "");

      intent.putExtra("longitud", String.valueOf(marker.getPosition().longitude));

      intent.putExtra("latitud", String.valueOf(marker.getPosition().latitude));


      intent.putExtra("telefono", mapMarker.phone);

      intent.putExtra("web", mapMarker.web);

      intent.putExtra("email", mapMarker.email);

      intent.putExtra("color", mapMarker.color);

      intent.putExtra("image", mapMarker.imageUrl);

      startActivity(intent);
    } catch (Exception ignored) {}
  }

  /**
   * Maps a colour name to a marker hue; a name outside the nine cases returns 0.0, which equals
   * HUE_RED, and a null name throws NullPointerException.
   */
  public static float colorToHue(String color)
  {
    float retorno = 0.0F;

    switch (color)
    {
      case "Orange":
        retorno = BitmapDescriptorFactory.HUE_ORANGE;
        break;
      case "Magenta":
        retorno = BitmapDescriptorFactory.HUE_MAGENTA;
        break;
      case "Violet":
        retorno = BitmapDescriptorFactory.HUE_VIOLET;
        break;
      case "Yellow":
        retorno = BitmapDescriptorFactory.HUE_YELLOW;
        break;
      case "Red":
        retorno = BitmapDescriptorFactory.HUE_RED;
        break;
      case "Blue":
        retorno = BitmapDescriptorFactory.HUE_BLUE;
        break;
      case "Cyan":
        retorno = BitmapDescriptorFactory.HUE_CYAN;
        break;
      case "Azure":
        retorno = BitmapDescriptorFactory.HUE_AZURE;
        break;
      case "Green":
        retorno = BitmapDescriptorFactory.HUE_GREEN;
    }

    return retorno;
  }

  private boolean updateMarkerInfo(MapMarker mapMarker)
  {
    
    // The user's own pin is recognised only by its title matching the localised "my location"
    // string, and it hides the info panel.
    if(mapMarker.title.equals(getActivity().getResources().getString(R.string.mi_ubicacion))){
       markInfoLayout.setVisibility(View.GONE);
       selectedMarkIcon.setImageResource(R.drawable.map_you);
    }


    else
    {


    markInfoLayout.setVisibility(View.VISIBLE);

      try {
        nameText.setText(mapMarker.title);
        descriptionText.setText(mapMarker.description);

        ImageView markIcon = selectedMarkIcon;
        String markerColor = "";
        // An unlisted colour leaves markerColor empty, which Color.parseColor rejects; the catch
        // then skips the rest, so phone, web, email and image keep the previous marker's values.
        switch (mapMarker.color)
        {
          case "Orange":
            markerColor = "#ff7a1c";
            break;
          case "Magenta":
            markerColor = "#ff408c";
            break;
          case "Violet":
            markerColor = "#ad3cd6";
            break;
          case "Yellow":
            markerColor = "#ffd333";
            break;
          case "Red":
            markerColor = "#f73139";
            break;
          case "Blue":
            markerColor = "#325efc";
            break;
          case "Cyan":
            markerColor = "#00d6b2";
            break;
          case "Azure":
            markerColor = "#00bbff";
            break;
          case "Green":
            markerColor = "#4ee043";
        }

        markIcon.setColorFilter(Color.parseColor(markerColor));

        // A null field leaves both its icon and its text as they were; an empty field hides the
        // icon but still sets the text.
        if (mapMarker.phone != null) {
          if (mapMarker.phone.equals(""))
            this.phoneIcon.setVisibility(View.GONE);
          else {
            this.phoneIcon.setVisibility(View.VISIBLE);
          }
          this.phoneText.setText(mapMarker.phone);
        }
        if (mapMarker.web != null) {
          if (mapMarker.web.equals(""))
            this.webIcon.setVisibility(View.GONE);
          else {
            this.webIcon.setVisibility(View.VISIBLE);
          }
          this.webText.setText(mapMarker.web);
        }
        if (mapMarker.email != null) {
          if (mapMarker.email.equals(""))
            this.emailIcon.setVisibility(View.GONE);
          else {
            this.emailIcon.setVisibility(View.VISIBLE);
          }
          this.emailText.setText(mapMarker.email);
        }
        if (mapMarker.imageUrl != null) {
          // Image URLs that contain this substring hide the image view instead of loading it.
          if (!mapMarker.imageUrl.contains("chinchets")) {
            this.mapIcon.setVisibility(View.VISIBLE);
            // The image loader downloads and decodes the image off the UI thread and shows it when
            // it arrives. A failure leaves mapIcon showing the last image.
            this.imageLoader.displayImage(mapMarker.imageUrl, this.mapIcon, this.mapOptions, null, null);
          }
          else {
            this.mapIcon.setVisibility(View.GONE);
          }

          // Sets a new click listener bound to this marker whenever an image URL is present, even
          // when the image is hidden.
          this.mapIcon.setOnClickListener(new ImageClickListener(this, mapMarker));
        }
      }
      catch (Exception ignored) {}
    }
    // Always false, so the cluster manager's default click behaviour still applies.
    return false;
  }

}

/*
 * Shows a map screen whose header, status bar, button and fonts are styled from AppConfig by
 * template, with its markers grouped by a ClusterManager. onCreate builds and styles the views,
 * reads the stored API key and the intent's title and map id, and starts LoadMapTask when the
 * network is up. onResume later obtains the GoogleMap and creates the cluster manager once.
 * Marker, group and selection state is reached by helper classes through the static accessors that
 * take the activity. The select button opens a multi-choice group dialog, and tapping a marker's
 * info window opens MapInfoMarkDialog with that marker's details.
 */
package net.bridario.core.v2.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.bridario.uctl8479id4300.R;

import unnamed.NetworkUtils;
import unnamed.MapGroup;
import unnamed.MapMarker;
import unnamed.GroupSelectionListener;
import unnamed.ConfirmClickListener;
import unnamed.LoadMapTask;
import unnamed.ItemRenderer;
import unnamed.FontApplier;
import unnamed.FontType;
import unnamed.AppConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

/**
 * NewApi is suppressed so Lollipop-only window calls compile; at run time they sit behind the
 * SDK_INT check in onCreate.
 */
@SuppressLint("NewApi")
public class MapsActivity extends FragmentActivity implements OnClickListener , ClusterManager.OnClusterItemClickListener<MapMarker>,
		ClusterManager.OnClusterItemInfoWindowClickListener<MapMarker>,
		ClusterManager.OnClusterClickListener<MapMarker> ,
		ClusterManager.OnClusterInfoWindowClickListener<MapMarker> ,
		OnInfoWindowClickListener {

	/**
	 * The activity itself serves as the Context for dialogs, toasts, preferences and intents.
	 */
	private Context context = this;
	private String title = "";
	private String mapId = "";
	public GoogleMap map;
	List<LatLng> positions = new ArrayList<LatLng>();
	private Button selectButton;
	private TextView groupsText;
	
	private ClusterManager<MapMarker> clusterManager;
	/**
	 * Markers handed to the cluster manager, exposed to other classes through getItems.
	 */
	private ArrayList<MapMarker> items = new ArrayList<MapMarker>();
	private ArrayList<MapGroup> groups = new ArrayList<MapGroup>();
	private ArrayList<MapGroup> selectedGroups = new ArrayList<MapGroup>();
	/**
	 * Links each map Marker to its MapMarker data so onInfoWindowClick can find the phone, web,
	 * email, color and image for a tapped marker.
	 */
	public Map<Marker, MapMarker> markerItems = new HashMap<Marker, MapMarker>();
	public Map<String,MapGroup> groupsByName = new HashMap<String, MapGroup>();
	private ArrayList<Integer> checkedPositions = new ArrayList<Integer>();
	/**
	 * groupNames and checkedGroups are passed together to setMultiChoiceItems, so checkedGroups
	 * holds one flag per name, in the same order.
	 */
	public String[] groupNames;
	public boolean[] checkedGroups;
	public String selectedGroupId = "";
	private String apiKey = "";
	private SharedPreferences preferences;
	static double currentLatitude = 0;
	static double currentLongitude = 0;
	protected int densityDpi = 0;
	/**
	 * The image loader is a process-wide singleton; it is initialised in onCreate before any image
	 * is displayed.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions imageOptions;
	BitmapFactory.Options decodeOptions;
	private ViewGroup rootNode;
	private View logoView;
	private RelativeLayout headBar;
	private TextView titleView;
	private LinearLayout actionsLayout;
	private ImageView headerLogo;
	int zoomLevel = 0;
	private boolean initialized = false;
	
	/**
	 * Static accessors for the loader, renderer and dialog listeners, which live in another
	 * package.
	 */
	public static ClusterManager<MapMarker> getClusterManager(MapsActivity activity) {
		return activity.clusterManager;
	}
	
	public static ArrayList<MapMarker> getItems(MapsActivity activity) {
		return activity.items;
	}
	
	public static ArrayList<MapGroup> getGroups(MapsActivity activity) {
		return activity.groups;
	}
	
	public static ArrayList<MapGroup> getSelectedGroups(MapsActivity activity) {
		return activity.selectedGroups;
	}
	
	/**
	 * Returns the live list rather than a copy, so a caller's changes are seen by this activity.
	 */
	public static ArrayList<Integer> getCheckedPositions(MapsActivity activity) {
		return activity.checkedPositions;
	}
	
	public static String getApiKey(MapsActivity activity) {
		return activity.apiKey;
	}
	
	public static TextView getGroupsText(MapsActivity activity) {
		return activity.groupsText;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        
        // Templates without their own layout use the first one
        int layout = R.layout.activity_maps_m1;
        if (AppConfig.getInstance(this).templateId == 1)
        	layout = R.layout.activity_maps_m1;
        else if (AppConfig.getInstance(this).templateId == 2)
        	layout = R.layout.activity_maps_m2;
        else if (AppConfig.getInstance(this).templateId == 3)
        	layout = R.layout.activity_maps_m3;
        else if (AppConfig.getInstance(this).templateId == 4)
        	layout = R.layout.activity_maps_m4;
        
        // The content view must be set before the findViewById calls below; otherwise they return
        // null and the later setter calls would throw.
        setContentView( layout );
        
        decodeOptions = new BitmapFactory.Options();
        // A sample size of 1 decodes bitmaps at full resolution, without downscaling.
        decodeOptions.inSampleSize = 1;
        
        
        // Si el dispositivo es Lollipop modificamos la StatusBar al color del Header
	    if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
	        Window window = getWindow();
	        // setStatusBarColor only takes effect when the window draws the system bar
	        // backgrounds, so this flag must be added first.
	        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	        float[] hsv = new float[3];
	        Color.colorToHSV(Color.parseColor((AppConfig.getInstance(getApplicationContext()).primaryColor)), hsv);
	        // Lowering the HSV value by 20% darkens the header color for the status bar; for
	        // example, a primary color of #FF0000 has value 1.0, which becomes 0.8 and gives
	        // #CC0000.
	        hsv[2] *= 0.8f; // value component
	        int color = Color.HSVToColor(hsv);
	        window.setStatusBarColor(color);
	    }
        
		// With an all-permitting thread policy, StrictMode reports nothing for disk or network
		// work done on the main thread from this point on.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		densityDpi = getResources().getDisplayMetrics().densityDpi;
		

		preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
		// The key falls back to an empty string when nothing is stored under it; other classes
		// read it through getApiKey.
		apiKey = preferences.getString("X-API-KEY", "");
        		
		title = getIntent().getStringExtra("com.bridario.puublix2.extra.map_activity_titulo");
		mapId = getIntent().getStringExtra("com.bridario.puublix2.extra.map_activity_map_id");
		// Universal Image Loader must be initialised before use; a second init on the
		// already-initialised singleton is ignored with a logged warning rather than reconfiguring
		// it.
		imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		
		DisplayImageOptions.Builder mapFragmentBackgroundImageOptionsBuilder = new DisplayImageOptions.Builder();
		mapFragmentBackgroundImageOptionsBuilder.cacheOnDisk(true);
		mapFragmentBackgroundImageOptionsBuilder.considerExifParams(true);
		// The options cache images on disk, honour EXIF orientation and decode to RGB_565, which
		// uses 2 bytes per pixel instead of 4 for ARGB_8888.
		imageOptions = mapFragmentBackgroundImageOptionsBuilder.bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer()).build();
		
		rootNode = (ViewGroup) this.findViewById(R.id.rootNode);
		
		actionsLayout = (LinearLayout) this.findViewById(R.id.layoutActions);
		
		titleView = (TextView) this.findViewById( R.id.titleScreen );
		titleView.setText( title );
		// Color.parseColor throws IllegalArgumentException if the configured color string cannot
		// be parsed, which would stop onCreate here.
		titleView.setTextColor( Color.parseColor( AppConfig.getInstance(this).textColor ) );
		
		logoView = (View) this.findViewById( R.id.logoEmpresa );
		logoView.setOnClickListener( this );
		
		headBar = (RelativeLayout) this.findViewById( R.id.headBar );
		headBar.setBackgroundColor(Color.parseColor( AppConfig.getInstance(this).primaryColor ) );
		
		headerLogo = (ImageView) this.findViewById( R.id.logoHeader );
		// The header logo is kept in preferences as Base64 text; if the bytes are not a decodable
		// image, decodeByteArray returns null and the ImageView shows nothing.
		byte[] logo = Base64.decode(preferences.getString("ic_header", ""), Base64.DEFAULT);
    	Bitmap bmp = BitmapFactory.decodeByteArray(logo, 0, logo.length);
    	headerLogo.setImageBitmap(bmp);
		
		selectButton = (Button) this.findViewById(R.id.btnSeleccionar);
		selectButton.setOnClickListener(this);
		selectButton.setTextColor(Color.parseColor(AppConfig.getInstance(this).textColor));
		// The button background combines two shapes, one filled with the primary color and one
		// with the secondary color, both drawn with the text color at width 2, into a drawable
		// that switches by view state.
		StateListDrawable drawable = AppConfig.makeStateListDrawable(AppConfig.createButtonShape(this.context, AppConfig.getInstance(this.context).primaryColor, AppConfig.getInstance(this.context).textColor, 2), AppConfig.createButtonShape(this.context, AppConfig.getInstance(this.context).secondaryColor, AppConfig.getInstance(this.context).textColor, 2));
		selectButton.setBackgroundDrawable(drawable);
		
		groupsText = (TextView) this.findViewById(R.id.textGrupos);
		// A TextView only scrolls a marquee while it is selected, so this keeps a long group list
		// moving if the layout uses marquee ellipsizing.
		groupsText.setSelected(true);
		
		if (NetworkUtils.isConnected(context)) {
			try {
				
				LoadMapTask loadTask = new LoadMapTask(this);
				// prepare runs before execute, on the calling thread; at this point onResume has
				// not yet run, so map and clusterManager are still null.
				loadTask.prepare();					
				loadTask.execute();
				
			} catch (Exception e) {

			}

		} else {
			// When offline, only a short toast appears and no map data is requested, so the map
			// stays without markers.
			Toast.makeText(context, R.string.no_dispone_de_una_conexion_activa_de_internet, Toast.LENGTH_SHORT).show();			
		}

		// The font follows the template id: template 3 uses Roboto Light, ids 1, 2, 4, 7 and 9 use
		// Roboto Regular, and 5, 6 or any other id keep the layout's default font.
		switch( AppConfig.getInstance( context).templateId){
        case 1: 
        	FontApplier.applyFont( context, rootNode, FontType.ROBOTO_REGULAR );
            break;
        case 2: 
        	FontApplier.applyFont( context, rootNode, FontType.ROBOTO_REGULAR );
            break;
        case 3: 
        	FontApplier.applyFont( context, rootNode, FontType.ROBOTO_LIGHT );
            break;
        case 4: 
        	FontApplier.applyFont( context, rootNode, FontType.ROBOTO_REGULAR );
            break;
        case 5: break;
        case 6: break;
        case 7: 
        	FontApplier.applyFont( context, rootNode, FontType.ROBOTO_REGULAR );
            break;
        case 9: 
        	FontApplier.applyFont( context, rootNode, FontType.ROBOTO_REGULAR );
            break;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super.onBackPressed() has already finished the activity. goBack() then sets the close
		// animation, which must follow finish() to apply, and runs afterActivityClosed.
		goBack();
	}
	
	private void goBack() {
		this.finish();
		this.overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_open_exit);
		NetworkUtils.afterActivityClosed( this );
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        if (map == null) {
        	// getMap can return null while the map is not ready; map then stays null and the
        	// lookup is repeated on the next resume.
        	map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
            if (map != null) {
            	map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
            	// Showing the my-location layer needs a granted location permission; without it
            	// this call throws SecurityException.
            	map.setMyLocationEnabled(true);
            	map.setOnInfoWindowClickListener(this);
            }
        }
        
        // Created once per activity, on the first resume with a map. It replaces this activity as
        // the map's info-window listener set above, so marker info-window clicks reach
        // onClusterItemInfoWindowClick rather than onInfoWindowClick.
        if (clusterManager == null && map != null) {
            clusterManager = new ClusterManager<MapMarker>(this.context, map);
            // The renderer receives the activity, so it can reach the activity's state through the
            // static accessors.
            clusterManager.setRenderer(new ItemRenderer(this));
            // Each setter registers one listener interface this activity implements.
            clusterManager.setOnClusterItemClickListener(this);
            clusterManager.setOnClusterItemInfoWindowClickListener(this);
            clusterManager.setOnClusterClickListener(this);
            clusterManager.setOnClusterInfoWindowClickListener(this);        
            // ClusterManager acts as the camera listener so it can recompute clusters as the zoom
            // changes.
            map.setOnCameraChangeListener(clusterManager);
            map.setOnInfoWindowClickListener(clusterManager);
        }
    }

    @Override
    public void onClick(View v) {
			if (v == logoView) {
			
			goBack();
		
		} else if (v == selectButton) {
			
			AlertDialog.Builder builder = new AlertDialog.Builder( this.context );
			// Checking a group goes to GroupSelectionListener, and the accept button goes to
			// ConfirmClickListener; both get the activity to reach its group state.
			builder.setTitle(this.context.getResources().getString(R.string.groups)).setMultiChoiceItems(groupNames, checkedGroups, new  GroupSelectionListener( this ) )
		               .setPositiveButton(this.context.getResources().getString(R.string.aceptar), new ConfirmClickListener( this ) );
			builder.show();
		}
    }
    
    @Override
	public void onInfoWindowClick(Marker marker) {
    	// If the marker has no entry in markerItems, get returns null and reading its fields
    	// throws; the catch absorbs that, so no dialog opens.
    	MapMarker marca = new MapMarker();
    	try {
    		marca = markerItems.get(marker);	    	
	    	
	    	Intent intent = new Intent(this.context, MapInfoMarkDialog.class);
	    	// Country, city, address and alias are always sent empty; only the coordinates and the
	    	// marker's own fields carry data.
	    	intent.putExtra("country", "");
			intent.putExtra("city", "");
			intent.putExtra("address", "");
			intent.putExtra("alias", "");
			intent.putExtra("longitud", String.valueOf( marker.getPosition().longitude ) );
			intent.putExtra("latitud", String.valueOf( marker.getPosition().latitude ));
			intent.putExtra("telefono", marca.phone );
			intent.putExtra("web", marca.web );
			intent.putExtra("email", marca.email );
			intent.putExtra("color", marca.color );
			intent.putExtra("image", marca.imageUrl);			
			
			// The dialog starts with request code 1, the same code the cluster item path uses.
			startActivityForResult(intent, 1);
		} catch (Exception e) {}
	}

	@Override
	public final boolean onClusterItemClick(MapMarker item) {
		// Returning false leaves the map's default handling in place, which centres the camera on
		// the marker and opens its info window.
		return false;
	}

	@Override
	public final void onClusterItemInfoWindowClick(MapMarker item) {
		MapMarker marca = item;
    	try {
	    	Intent intent = new Intent(this.context, MapInfoMarkDialog.class);
	    	intent.putExtra("country", "");
			intent.putExtra("city", "");
			intent.putExtra("address", "");
			intent.putExtra("alias", "");
			intent.putExtra("longitud", String.valueOf( marca.getPosition().longitude ) );
			intent.putExtra("latitud", String.valueOf( marca.getPosition().latitude ));
			intent.putExtra("telefono", marca.phone );
			intent.putExtra("web", marca.web );
			intent.putExtra("email", marca.email );
			intent.putExtra("color", marca.color );
			intent.putExtra("image", marca.imageUrl);		
			// Title and description are sent only on this cluster item path, not from
			// onInfoWindowClick.
			intent.putExtra("title", marca.title);		
			intent.putExtra("desc", marca.description);		
			
			startActivityForResult(intent, 1);
		} catch (Exception e) {}		
	}
	
	/**
	 * Maps a color name to a marker hue; the match is exact and case-sensitive, an unknown name
	 * leaves 0, which equals HUE_RED, and a null name throws NullPointerException in the String
	 * switch.
	 */
	public static float getHueForColor(String color) {
		float hue = 0;
		
		switch (color) {
        case "Orange":  hue = BitmapDescriptorFactory.HUE_ORANGE;
                 break;
        case "Magenta":  hue = BitmapDescriptorFactory.HUE_MAGENTA;
                 break;
        case "Violet":  hue = BitmapDescriptorFactory.HUE_VIOLET;
                 break;
        case "Yellow":  hue = BitmapDescriptorFactory.HUE_YELLOW;
                 break;
        case "Red":  hue = BitmapDescriptorFactory.HUE_RED;
                 break;
        case "Blue":  hue = BitmapDescriptorFactory.HUE_BLUE;
                 break;
        case "Cyan":  hue = BitmapDescriptorFactory.HUE_CYAN;
                 break;
        case "Azure":  hue = BitmapDescriptorFactory.HUE_AZURE;
                 break;
        case "Green":  hue = BitmapDescriptorFactory.HUE_GREEN;
    	}
		
		return hue;
	}
	
	/**
	 * Maps the same color names to fixed hex strings; an unknown name returns an empty string, and
	 * a null name throws NullPointerException in the String switch.
	 */
	public static String getColorHex(String color) {
		String hex = "";
		
		switch (color) {
        case "Orange":  hex = "#ff7a1c";
                 break;
        case "Magenta":  hex = "#ff408c";
                 break;
        case "Violet":  hex = "#ad3cd6";
                 break;
        case "Yellow":  hex = "#ffd333";
                 break;
        case "Red":  hex = "#f73139";
                 break;
        case "Blue":  hex = "#325efc";
                 break;
        case "Cyan":  hex = "#00d6b2";
                 break;
        case "Azure":  hex = "#00bbff";
                 break;
        case "Green":  hex = "#4ee043";
    	}
		
		return hex;
	}
}

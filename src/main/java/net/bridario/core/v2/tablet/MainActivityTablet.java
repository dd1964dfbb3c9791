/*
 * Hosts the tablet screen: a menu of category rows built from the stored app configuration, a
 * content frame where each screen is shown as a tagged fragment, and the login, registration,
 * Facebook and language flows. Fragment tags take the form "name,id", and callers write the tag
 * into ItemCounter.currentFragmentTag before calling showFragment. The id after the comma is
 * matched against the id tag of each menu row, so the current row can be highlighted again after
 * back navigation or state restore. Login and registration state live in SharedPreferences and are
 * re-read on create and on resume. Static accessors that take the activity let listener and task
 * classes read or change its private fields.
 */
package net.bridario.core.v2.tablet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.bridario.core.v1.commons.components.AppGlobals;
import net.bridario.core.v1.commons.components.LocationService;
import net.bridario.core.v1.commons.model.NotificationBase;
import net.bridario.core.v2.tablet.chat.ChatMainTabletFragment;
import net.bridario.core.v2.tablet.chat.fragments.ChatRoomFragmentTablet;
import net.bridario.core.v2.tablet.fragments.AlertasTabletFragment;
import net.bridario.core.v2.tablet.fragments.DetailFidelizacionNotificationTabletFragment;
import net.bridario.core.v2.tablet.fragments.DetailNotificationActivityTabletFragment;
import net.bridario.core.v2.tablet.fragments.LoginTabletFragment;
import net.bridario.core.v2.tablet.fragments.MainTabletFragment;
import net.bridario.core.v2.tablet.fragments.NotificationsListTabletFragment;
import net.bridario.core.v2.tablet.fragments.PerfilTabletFragment;
import net.bridario.core.v2.tablet.fragments.PlayerTabletFragment;
import net.bridario.core.v2.tablet.fragments.RegisterNormalTabletFragment;
import net.bridario.core.v2.tablet.listeners.CommonListener;
import net.bridario.uctl8479id4300.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConfig;
import unnamed.CategoryInfo;
import unnamed.DataResource;
import unnamed.DeviceUtils;
import unnamed.DrawerArrowDrawable;
import unnamed.DrawerListener;
import unnamed.FacebookMeRequestCallback;
import unnamed.FacebookSessionCallback;
import unnamed.GeoUpdateTask;
import com.squareup.picasso.Picasso;
import unnamed.ItemCounter;
import unnamed.LandscapeLoginClickListener;
import unnamed.LandscapeMenu;
import unnamed.LandscapeMenuListener;
import unnamed.LandscapeRegisterClickListener;
import unnamed.LanguageClickListener;
import unnamed.LanguageItem;
import unnamed.LogoutCancelListener;
import unnamed.LogoutConfirmListener;
import unnamed.MenuEntry;
import unnamed.MenuItemClickListener;
import unnamed.MenuItemTouchListener;
import unnamed.NetworkUtils;
import unnamed.NotificationFilter;
import unnamed.NotificationReceiver;
import unnamed.PortraitLoginClickListener;
import unnamed.PortraitMenu;
import unnamed.PortraitMenuListener;
import unnamed.PortraitRegisterClickListener;
import unnamed.PreferencesUtils;
import unnamed.AudioMenuEntry;
import unnamed.DialogOkListener;
import unnamed.DrawerIndicatorClickListener;
import unnamed.ApiKeyTask;
import unnamed.SyncReceiver;

/**
 * Only the landscape branch is taken at run time, because onCreate fixes screenMode to landscape
 * before any layout lookup; the portrait branches stay alongside it and use the same menu-building
 * helpers.
 */
public class MainActivityTablet extends FragmentActivity {
	/**
     * Member variables
     */
    public static String screenTitle;
    /**
     * Menu row currently painted with the primary colour. It is static, so every instance shares
     * it, and highlightCategory repaints it with its resting colours before the next row is
     * selected.
     */
    public static View selectedView;
    /**
     * Tells highlightCategory which resting background to restore on the previous row: f2 when
     * that row was reached as a child of another row, white otherwise. Callers set it just after
     * highlighting, so it always describes the row that the next call will replace.
     */
    public static boolean isChildSelected = false;
    
    /**
     * userName, lastName, email and password are filled only through the static setters, and
     * deviceId is filled through setDeviceId. They reach preferences only in the request-code-2
     * branch of onActivityResult, so they must be set before that result arrives.
     */
    private String deviceId, userId, userName, lastName, email, password;
    private Locale locale;
    private DrawerLayout drawerLayout;
    /**
     * Kept only for the static drawer accessors; nothing in this class reads the offset or open
     * flag itself.
     */
    private float drawerOffset;
    private boolean isDrawerOpen;
    private SharedPreferences prefs;
    private TextView titleText;
    private RelativeLayout homeBar;
	private FragmentManager fragmentManager;
	private ImageView drawerIndicator;
	private Resources resources;
    private DrawerArrowDrawable drawerArrowDrawable;
    private UiLifecycleHelper fbLifecycleHelper;
    public GraphUser facebookUser;
    private boolean registrationFieldsMissing;
    /**
     * Always Configuration.ORIENTATION_LANDSCAPE after onCreate, so every branch that tests it
     * selects landscapeMenu and frame_container_landscape.
     */
    private int screenMode;
    
    // Service response codes
    private int apiOkCode = 200;
    private int apiUnauthorizedCode = 401;
    private int apiBadRequestCode = 400;
    /**
     * apiOkCode and apiSuccessCode both hold 200, and apiBadRequestCode and apiErrorCode both hold
     * 400, so a caller comparing a status against either name of a pair gets the same result.
     */
    private int apiSuccessCode = 200;
    private int apiServerErrorCode = 500;
    private int apiErrorCode = 400;
    private int apiForbiddenCode = 401;
    
    /**
     * Mirrors the "is_user_logged" preference; refreshLoginState rewrites it on every call, so
     * assigning it anywhere else lasts only until the next refresh.
     */
    private boolean isUserLogged = false;
    /**
     * Set just before the login chooser opens the Facebook session, and reset through
     * clearLoggingInWithFacebook, so helper classes can tell a Facebook login from a Facebook
     * registration.
     */
    private boolean loggingInWithFacebook;
    /**
     * Refers to the activity itself, set at construction, so listener and helper code can get a
     * Context from the field.
     */
    public Context context = this;
	private boolean isUserRegistered = false;
	/**
	 * Read once in onCreate; the value "0" suppresses the unread-notifications menu row, and any
	 * other value, including the empty default, shows it.
	 */
	private String notificationsCategory;
	/**
	 * Exposed only through getListeners, so other classes add and remove listeners on this same
	 * list object.
	 */
	private ArrayList<CommonListener> listeners = new ArrayList<CommonListener>();
	
	private PortraitMenu portraitMenu;
	AppGlobals appGlobals;
	private LandscapeMenu landscapeMenu;
    
    /**
     * apiKey is overwritten from preferences on every hasApiKey call. bgSplash is loaded near the
     * end of onCreate, so getBgSplash returns null before that point.
     */
    private String apiKey = "", jsonConfig = "", bgSplash;
	/**
	 * Both receivers are built with this activity at construction time. They are registered in
	 * onResume and unregistered in onPause, which keeps the two calls paired.
	 */
	private NotificationReceiver notificationReceiver = new NotificationReceiver(this);
    private SyncReceiver syncReceiver = new SyncReceiver(this);
    private String pendingValue, pendingLabel;
    
	/**
     * Facebook-SDK session status callback
     */
    private Session.StatusCallback facebookCallback = new FacebookSessionCallback(this);
    
    /**
     * Static accessors to the activity state
     */
    public static DrawerLayout getDrawerLayout(final MainActivityTablet main) {
    	// These static accessors take the activity as an argument instead of being instance
    	// methods, so the listener, task and callback classes holding a reference to it reach the
    	// private state through them.
    	return main.drawerLayout;
    }
    
    public static DrawerArrowDrawable getDrawerArrowDrawable(final MainActivityTablet main) {
    	return main.drawerArrowDrawable;
    }
    
    public static void setDrawerOffset(final MainActivityTablet main, float offset) {
    	main.drawerOffset = offset;
    }
    
    public static float getDrawerOffset(final MainActivityTablet main) {
    	return main.drawerOffset;
    }
    
    public static void setDrawerOpen(final MainActivityTablet main, boolean open) {
    	main.isDrawerOpen = open;
    }
    
    public static boolean isDrawerOpen(final MainActivityTablet main) {
    	return main.isDrawerOpen;
    }
    
    /**
     * Preferences are null until onCreate assigns them, so callers must run after creation.
     */
    public static SharedPreferences getPrefs(final MainActivityTablet main) {
    	return main.prefs;
    }
    
    public static int getApiOkCode(final MainActivityTablet main) {
    	return main.apiOkCode;
    }
    
    public static int getApiUnauthorizedCode(final MainActivityTablet main) {
    	return main.apiUnauthorizedCode;
    }
    
    public static int getApiBadRequestCode(final MainActivityTablet main) {
    	return main.apiBadRequestCode;
    }
    
    public static int getApiSuccessCode(final MainActivityTablet main) {
    	return main.apiSuccessCode;
    }
    
    public static int getApiServerErrorCode(final MainActivityTablet main) {
    	return main.apiServerErrorCode;
    }
    
    public static int getApiErrorCode(final MainActivityTablet main) {
    	return main.apiErrorCode;
    }
    
    public static int getApiForbiddenCode(final MainActivityTablet main) {
    	return main.apiForbiddenCode;
    }
    
    /**
     * The values stored here are persisted only when onActivityResult receives request code 2.
     */
    public static void setUserName(final MainActivityTablet main, String value) {
    	main.userName = value;
    }
    
    public static void setLastName(final MainActivityTablet main, String value) {
    	main.lastName = value;
    }
    
    public static void setEmail(final MainActivityTablet main, String value) {
    	main.email = value;
    }
    
    public static void setPassword(final MainActivityTablet main, String value) {
    	main.password = value;
    }
    
    public static ArrayList<CommonListener> getListeners(final MainActivityTablet main) {
    	return main.listeners;
    }
    
    /**
     * A key set here lasts only until hasApiKey runs again, because hasApiKey reloads the field
     * from the "X-API-KEY" preference.
     */
    public static void setApiKey(final MainActivityTablet main, String value) {
    	main.apiKey = value;
    }
    
    /**
     * Returns whatever hasApiKey or setApiKey stored last; it starts as the empty string.
     */
    public static String getApiKey(final MainActivityTablet main) {
    	return main.apiKey;
    }
    
    public static PortraitMenu getPortraitMenu(final MainActivityTablet main) {
    	return main.portraitMenu;
    }
    
    public static LandscapeMenu getLandscapeMenu(final MainActivityTablet main) {
    	return main.landscapeMenu;
    }
    
    public static int getScreenMode(final MainActivityTablet main) {
    	return main.screenMode;
    }
    
    public static void setDeviceId(final MainActivityTablet main, String value) {
    	main.deviceId = value;
    }
    
    public static String getUserId(final MainActivityTablet main) {
    	return main.userId;
    }
    
    public static String getDeviceId(final MainActivityTablet main) {
    	return main.deviceId;
    }
    
    public static boolean isLoggingInWithFacebook(final MainActivityTablet main) {
    	return main.loggingInWithFacebook;
    }
    
    /**
     * Only lowers the flag; it is raised in the login branch of onActivityResult when "facebook"
     * is chosen.
     */
    public static void clearLoggingInWithFacebook(final MainActivityTablet main) {
    	main.loggingInWithFacebook = false;
    }
    
    /**
     * Null until onCreate reads "bg_splash" from preferences; after that it is the stored string
     * or the empty default.
     */
    public static String getBgSplash(final MainActivityTablet main) {
    	return main.bgSplash;
    }
    
    public static void setPendingValue(final MainActivityTablet main, String value) {
    	main.pendingValue = value;
    }
    
    public static String getPendingValue(final MainActivityTablet main) {
    	return main.pendingValue;
    }
    
    public static void setPendingLabel(final MainActivityTablet main, String value) {
    	main.pendingLabel = value;
    }
    
    public static String getPendingLabel(final MainActivityTablet main) {
    	return main.pendingLabel;
    }
    
    public static String getNotificationsCategory(final MainActivityTablet main) {
    	return main.notificationsCategory;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated first, because every findViewById below looks up views from
        // it.
        setContentView(R.layout.main_activity_tablet_1);
        
        // On Lollipop and later the window draws its own status bar background, which lets the
        // tint below take effect.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	        // Darken the primary color for the status bar
	        float[] hsv = new float[3];
	        // Darkens the configured primary colour by scaling only its HSV value channel. A value
	        // of 1.0 becomes 0.8, and 0.5 becomes 0.4, while hue and saturation are unchanged.
	        Color.colorToHSV(Color.parseColor(AppConfig.getInstance(context).primaryColor), hsv);
	        hsv[2] *= 0.8f;
	        int statusBarColor = Color.HSVToColor(hsv);
	        getWindow().setStatusBarColor(statusBarColor);
        }
        
        // ItemCounter keeps a static Context that other classes use, so it is set here before any
        // menu row or fragment is built.
        ItemCounter.context = context;
        
        // The landscape layout is always used
        screenMode = Configuration.ORIENTATION_LANDSCAPE;
        
        // Fragment manager and preferences must exist before the menu and fragment steps below,
        // which use both.
        fragmentManager = this.getSupportFragmentManager();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        notificationsCategory = prefs.getString("show_notifications_category", "");
        homeBar = (RelativeLayout)findViewById(R.id.home_bar);
        titleText = (TextView)findViewById(R.id.titleScreen);
        titleText.setTextColor(Color.parseColor(AppConfig.getInstance(MainActivityTablet.this).textColor));
        
        // The stored user id, or the empty string when none has been saved; it is written back to
        // preferences as "idRegistro" after a Facebook registration.
        userId = prefs.getString("id", "");
        
    	/**
         * Initialize drawer layout and its indicator
         */
        if (screenMode == Configuration.ORIENTATION_PORTRAIT) {
	        // Portrait mode wires a drawer with a transparent scrim and an arrow indicator whose
	        // clicks and slides go to helper listeners, and it hides the home bar.
	        drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
	        drawerLayout.setScrimColor(getResources().getColor(android.R.color.transparent));
	        drawerIndicator = (ImageView)findViewById(R.id.drawer_indicator);
	        
	        resources = getResources();
	        drawerArrowDrawable = new DrawerArrowDrawable(resources);
	        
	        drawerArrowDrawable.setColor(Color.parseColor("#FFFFFF"));
	        drawerIndicator.setImageDrawable(drawerArrowDrawable);
	        
	        drawerLayout.setDrawerListener(new DrawerListener(this));
	        drawerIndicator.setOnClickListener(new DrawerIndicatorClickListener(this));

	        homeBar.setVisibility(View.GONE);
        }
        
        // Only menu type 1 builds a menu. With any other value both menu objects stay null, and
        // the later steps that reach into them depend on this branch having run.
        switch (ItemCounter.menuType) {
	        case 1:
	        	if (screenMode == Configuration.ORIENTATION_PORTRAIT) {
	        		portraitMenu = new PortraitMenu(this);
			        
	        		/**
			         * Create the categories of the menu
			         */
			        portraitMenu.categoriesLayout = (LinearLayout)findViewById(R.id.layoutCategorias);
		        
			        /**
			         * Registration and Login
			         */
			        portraitMenu.registerLoginLayout = (LinearLayout)findViewById(R.id.layoutRegistroLogin);
			        portraitMenu.registerText = (TextView)findViewById(R.id.textRegistro);
			        portraitMenu.registerText.setOnClickListener(new PortraitRegisterClickListener(this));
			        portraitMenu.loginText = (TextView)findViewById(R.id.textLogin);
			        portraitMenu.loginText.setOnClickListener(new PortraitLoginClickListener(this));
			        
			        portraitMenu.listener = new PortraitMenuListener(this);
			        
			        // Unread notifications
			        if (!notificationsCategory.equals("0")) {
			        	// Built-in rows use ids in the 9000x range so they can sit next to
			        	// configured categories. Each is wrapped in a DataResource so addMenuEntry
			        	// treats it like any configured category.
			        	DataResource<CategoryInfo> MENU_UNREAD_NOTIFICATIONS = new DataResource<CategoryInfo>(
			            		new CategoryInfo(90001, false, "",
			            						 getString(R.string.menu_unread_notifications), "", "V", true));
			        	
			        	// Built-in rows are added directly through addMenuEntry with the menu's
			        	// shared listener, not through addMenuItem, so they get no per-category
			        	// listener and no audio player.
			        	portraitMenu.unreadEntry = new MenuEntry(0, getLayoutInflater(), null);
			        	addMenuEntry(MENU_UNREAD_NOTIFICATIONS, portraitMenu.categoriesLayout,
		        				 	 portraitMenu.unreadEntry, portraitMenu.listener);
			        }
			        
			        // Configured categories come right after the optional unread row. Geopromos,
			        // shop, contact and info follow, so the menu order is fixed by the order of
			        // these calls.
			        addMenuEntries();
			        
			        // Geopromos
			        if (AppConfig.getInstance(MainActivityTablet.this).geopromosEnabled) {
			            DataResource<CategoryInfo> MENU_GEOPROMOS = new DataResource<CategoryInfo>(
			            		new CategoryInfo(90002, false, "",
			            						 getString(R.string.menu_geopromo), "", "]", true));
			        
			            portraitMenu.geopromoEntry = new MenuEntry(10001, getLayoutInflater(), null);
			        	addMenuEntry(MENU_GEOPROMOS, portraitMenu.categoriesLayout,
		        				 	 portraitMenu.geopromoEntry, portraitMenu.listener);
			        }
			        
			        // Shop
			        if (AppConfig.getInstance(MainActivityTablet.this).shopEnabled) {
			            DataResource<CategoryInfo> MENU_SHOP = new DataResource<CategoryInfo>(
			            		new CategoryInfo(90003, false, "", getString(R.string.shop), "", "\u2013", true));
			        
			            portraitMenu.shopEntry = new MenuEntry(0, getLayoutInflater(), null);
			        	addMenuEntry(MENU_SHOP, portraitMenu.categoriesLayout,
		        				 	 portraitMenu.shopEntry, portraitMenu.listener);
			        }
			        
			        // Contact
			        DataResource<CategoryInfo> MENU_CONTACT = new DataResource<CategoryInfo>(
		            		new CategoryInfo(90004, false, "", getString(R.string.menu_contact), "", "\u00b5", true));
			        portraitMenu.contactEntry = new MenuEntry(0, getLayoutInflater(), null);
		        	addMenuEntry(MENU_CONTACT, portraitMenu.categoriesLayout,
			        			 portraitMenu.contactEntry, portraitMenu.listener);
			        
			        // My info
			        DataResource<CategoryInfo> MENU_INFO = new DataResource<CategoryInfo>(
		            		new CategoryInfo(90005, false, "", getString(R.string.my_info), "", "R", true));
			        portraitMenu.infoEntry = new MenuEntry(0, getLayoutInflater(), null);
		        	addMenuEntry(MENU_INFO, portraitMenu.categoriesLayout,
			        			 portraitMenu.infoEntry, portraitMenu.listener);
			        
			        // The home bar takes the primary colour and a bold title font once the menu
			        // has been built.
			        styleHomeBar();
	        	} else {
	        		// The landscape menu mirrors the portrait one, adds the scroll view around the
	        		// category list, and routes row clicks to LandscapeMenuListener.
	        		landscapeMenu = new LandscapeMenu(this);
			        
	        		/**
			         * Create the categories of the menu
			         */
			        landscapeMenu.categoriesLayout = (LinearLayout)findViewById(R.id.layoutCategoriasLandscape);
		        
			        /**
			         * Registration and Login
			         */
			        landscapeMenu.registerLoginLayout = (LinearLayout)findViewById(R.id.layoutRegistroLogin);
			        // The scroll view is stored so other code can reach it through the landscape
			        // menu.
			        landscapeMenu.scrollView = (ScrollView)findViewById(R.id.scrollCategoriasLandscape);
			        landscapeMenu.registerText = (TextView)findViewById(R.id.textRegistro);
			        landscapeMenu.registerText.setOnClickListener(new LandscapeRegisterClickListener(this));
			        landscapeMenu.loginText = (TextView)findViewById(R.id.textLogin);
			        landscapeMenu.loginText.setOnClickListener(new LandscapeLoginClickListener(this));
			        
			        landscapeMenu.listener = new LandscapeMenuListener(this);
			        
			        // Unread notifications
			        if (!notificationsCategory.equals("0")) {
			        	DataResource<CategoryInfo> MENU_UNREAD_NOTIFICATIONS = new DataResource<CategoryInfo>(
			            		new CategoryInfo(90001, false, "",
			            						 getString(R.string.menu_unread_notifications), "", "V", true));
			        	
			            // The unread row is added first so it heads the landscape menu whenever
			            // the stored category is not "0".
			            landscapeMenu.unreadEntry = new MenuEntry(0, getLayoutInflater(), null);
			        	addMenuEntry(MENU_UNREAD_NOTIFICATIONS, landscapeMenu.categoriesLayout,
		        				 	 landscapeMenu.unreadEntry, landscapeMenu.listener);
			        }
			        
			        // Adds every top-level configured category and, through recursion in
			        // addMenuEntry, their children, into landscapeMenu.categoriesLayout.
			        addMenuEntries();
			        
			        // Geopromos
			        if (AppConfig.getInstance(MainActivityTablet.this).geopromosEnabled) {
			            DataResource<CategoryInfo> MENU_GEOPROMOS = new DataResource<CategoryInfo>(
			            		new CategoryInfo(90002, false, "",
			            						 getString(R.string.menu_geopromo), "", "]", true));
			        
			            // Added only when geopromos are enabled in the configuration;
			            // openGeopromos later uses tag id 90002, which matches this row's id tag.
			            landscapeMenu.geopromoEntry = new MenuEntry(0, getLayoutInflater(), null);
			        	addMenuEntry(MENU_GEOPROMOS, landscapeMenu.categoriesLayout,
		        				 	 landscapeMenu.geopromoEntry, landscapeMenu.listener);
			        }
			        
			        // Shop
			        if (AppConfig.getInstance(MainActivityTablet.this).shopEnabled) {
			            DataResource<CategoryInfo> MENU_SHOP = new DataResource<CategoryInfo>(
			            		new CategoryInfo(90003, false, "",
			            						 getString(R.string.shop), "", "\u2013", true));
			        
			            // Added only when the shop is enabled; the row carries id 90003 in its
			            // name tag like the other built-in rows.
			            landscapeMenu.shopEntry = new MenuEntry(0, getLayoutInflater(), null);
			        	addMenuEntry(MENU_SHOP, landscapeMenu.categoriesLayout,
		        				 	 landscapeMenu.shopEntry, landscapeMenu.listener);
			        }
			        
			        // Contact
			        DataResource<CategoryInfo> MENU_CONTACT = new DataResource<CategoryInfo>(
		            		new CategoryInfo(90004, false, "",
		            						 getString(R.string.menu_contact), "", "\u00b5", true));
			        // The contact row gets id 90004. That is the id selectContactCategory looks
			        // for and the id the welcome fragment tag ends with, so on a fresh start this
			        // row is highlighted next to the welcome screen.
			        landscapeMenu.contactEntry = new MenuEntry(0, getLayoutInflater(), null);
		        	addMenuEntry(MENU_CONTACT, landscapeMenu.categoriesLayout,
			        			 landscapeMenu.contactEntry, landscapeMenu.listener);
			        
			        // My info
			        DataResource<CategoryInfo> MENU_INFO = new DataResource<CategoryInfo>(
		            		new CategoryInfo(90005, false, "",
		            						 getString(R.string.my_info), "", "R", true));
			        // The info row's badge is the notification badge that
			        // setNotificationBadgeVisibility toggles, so this entry must exist before that
			        // method runs.
			        landscapeMenu.infoEntry = new MenuEntry(0, getLayoutInflater(), null);
		        	addMenuEntry(MENU_INFO, landscapeMenu.categoriesLayout,
		        				 landscapeMenu.infoEntry, landscapeMenu.listener);
			        
			        // Runs after the landscape menu is built so the home bar and title share the
			        // configured primary colour and bold font.
			        styleHomeBar();
	        	}
		        break;
	        default:
	            break;
	    }
        
        // The badge starts hidden; refreshLoginState shows it only for a logged-in user when
        // registration is enabled.
        setNotificationBadgeVisibility(View.GONE);
        
        // Must run before initAuthState, which reads registrationFieldsMissing to decide whether
        // the register and login links are shown.
        checkRegistrationFields();
        // May start an API key request and then applies the stored login state to the menu links.
        initAuthState();
        refreshLoginState();
        
        // Create Facebook-SDK lifecycle helper and attach the callback
        fbLifecycleHelper = new UiLifecycleHelper(this, facebookCallback);
        // The helper gets the saved state so the Facebook SDK can restore its session. The same
        // helper is later forwarded onResume, onPause, onSaveInstanceState, onActivityResult and
        // onDestroy.
        fbLifecycleHelper.onCreate(savedInstanceState);
        
        // Notify the user when there is no data connection
        if (!NetworkUtils.isConnected(this)) {
        	// Without a connection only a message is shown, and the location service is not
        	// started.
        	AppConfig.showMessage(this, R.string.error_network_not_available);
        } else {
        	// The location service starts only when an API key is already stored and geopromos are
        	// enabled; on a first run with no key yet it is skipped until a later launch.
        	if (hasApiKey() && AppConfig.getInstance(getApplicationContext()).geopromosEnabled) {
        		startService(new Intent(this, LocationService.class));
        	}
        }
        
        /**
         * Add default fragment
         */
        if (savedInstanceState == null) {
        	// On a fresh start the welcome fragment is placed and its tag is set to
        	// "main_fragment,90004", so the contact row with id 90004 is highlighted next.
        	showWelcomeFragment();
        	
        	if (screenMode == Configuration.ORIENTATION_LANDSCAPE) {
        		selectContactCategory(landscapeMenu.categoriesLayout);
        	} else {
        		selectContactCategory(portraitMenu.categoriesLayout);
        	}
        } else {
            // On recreation the fragment under the saved current tag is taken out of the back
            // stack and re-attached to the container, so it is shown again under the same tag.
            if (fragmentManager.findFragmentByTag(ItemCounter.currentFragmentTag) != null) {
            	final Fragment oldFragment = fragmentManager.findFragmentByTag(ItemCounter.currentFragmentTag);
                // Popping with a null name and POP_BACK_STACK_INCLUSIVE empties the whole back
                // stack before the old fragment is removed and added back.
                fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            	fragmentManager.beginTransaction().remove(oldFragment).commit();
            	
        		if (screenMode == Configuration.ORIENTATION_PORTRAIT) {
        			// The fragment's own "id_fragment" argument names the new back stack entry, so
        			// a later back press pops it by the same name it was first shown with.
        			fragmentManager.beginTransaction()
					    		   .replace(R.id.frame_container, oldFragment, ItemCounter.currentFragmentTag)
					    		   .addToBackStack(oldFragment.getArguments().getString("id_fragment"))
					    		   .commitAllowingStateLoss();
				} else {
					fragmentManager.beginTransaction()
					   		  	   .replace(R.id.frame_container_landscape, oldFragment, ItemCounter.currentFragmentTag)
					   		  	   .addToBackStack(oldFragment.getArguments().getString("id_fragment"))
					   		  	   .commitAllowingStateLoss();
				}
                
                // Runs the queued transactions at once, so the fragment is attached before the
                // title and the selected row are restored.
                fragmentManager.executePendingTransactions();
            }
        	
        	// The title saved by onSaveInstanceState is shown again; if the key is missing, the
        	// title text becomes null.
        	setScreenTitle(savedInstanceState.getString("titleScreen"));
        	
        	if (screenMode == Configuration.ORIENTATION_LANDSCAPE) {
        		// Re-highlights the menu row whose id was saved as "lastViewClickedID", descending
        		// into child rows when no top-level row matches.
        		restoreSelectedCategory(savedInstanceState, landscapeMenu.categoriesLayout);
        	} else {
        		restoreSelectedCategory(savedInstanceState, portraitMenu.categoriesLayout);
        	}
        }
        
		/**
		 * Show a fragment from a received push notification
		 */
		final Intent intent = getIntent();
		// A launch from a push notification opens its detail screen on top of the welcome fragment
		// that was placed above.
		if (intent != null && intent.getExtras() != null &&
				intent.getExtras().containsKey("com.bridario.puublix2.extra.notification")) {
			final NotificationBase notification =
					(NotificationBase) intent.getExtras().getParcelable("com.bridario.puublix2.extra.notification");
			
			// The "loyalty_notification" extra chooses the loyalty detail screen with tag id
			// 90009; without it the generic detail screen with tag id 90008 is used.
			if (intent.getExtras().getBoolean("loyalty_notification")) {
				DetailFidelizacionNotificationTabletFragment fragment = new DetailFidelizacionNotificationTabletFragment();
				Bundle args = new Bundle();
				args.putString("id_fragment", "push_notificaciones_fragment,90009");
				args.putParcelable("com.bridario.puublix2.extra.notification", notification);
				fragment.setArguments(args);
				
				// The current tag is set before showFragment, because showFragment decides whether
				// to add the fragment by looking up that tag.
				ItemCounter.currentFragmentTag = "push_notificaciones_fragment,90009";
				showFragment(fragment);
				setScreenTitle(notification.getTitle());
			} else {
				DetailNotificationActivityTabletFragment fragment = new DetailNotificationActivityTabletFragment();
				Bundle args = new Bundle();
				args.putString("id_fragment", "push_notificaciones_fragment,90008");
				args.putParcelable("com.bridario.puublix2.extra.notification", notification);
				fragment.setArguments(args);
				
				ItemCounter.currentFragmentTag = "push_notificaciones_fragment,90008";
				showFragment(fragment);
				
				// The generic detail screen clears the title; the loyalty screen above shows the
				// notification's own title.
				setScreenTitle("");
			}
		}
		
		final Intent chatIntent = getIntent();
		// A chat launch opens one room directly when "numRooms" is exactly 1. A missing count
		// defaults to 0, and 0 or several rooms open the contact list. Both are flagged "viaPush",
		// and any exception here is ignored.
		if (chatIntent != null && chatIntent.getExtras() != null && chatIntent.getExtras().containsKey("chatTablet")) {
			try {
				String id_user_device = getIntent().getStringExtra("id_user_device");
				String userName = getIntent().getStringExtra("userName");
				int numRooms = getIntent().getIntExtra("numRooms", 0);
						
				if (numRooms == 1) {
					Bundle args = new Bundle();
					args.putString("id_user_device", id_user_device);
					args.putString("userName", userName);
					args.putBoolean("viaPush", true);
					args.putString("id_fragment", "chat_main_fragment,roomFragment");
					ChatRoomFragmentTablet fragment = new ChatRoomFragmentTablet();
					fragment.setArguments(args);
					
					ItemCounter.currentFragmentTag = "chat_main_fragment,roomFragment";
					showFragment(fragment);
				} else {
					ChatMainTabletFragment fragment = new ChatMainTabletFragment();
					Bundle args = new Bundle();
					args.putString("id_fragment", "chat_main_fragment,contactListFragment");
					args.putString("id_user_device", id_user_device);
					args.putString("userName", userName);
					args.putInt("numRooms", numRooms);
					args.putBoolean("viaPush", true);
					fragment.setArguments(args);
					ItemCounter.currentFragmentTag = "chat_main_fragment,contactListFragment";
					showFragment(fragment);
				}
			} catch (Exception ex) {}
		}
		
		// The cast requires the application object to be an AppGlobals, otherwise a
		// ClassCastException is thrown here.
		appGlobals = (AppGlobals) context.getApplicationContext();
        // The geo update task gets this activity and runs asynchronously with no arguments.
        GeoUpdateTask geoTask = new GeoUpdateTask();
        geoTask.setActivity(this);
        geoTask.execute(new String[0]);
		
		bgSplash = prefs.getString("bg_splash", "");
		Boolean language_selected = prefs.getBoolean("language_selected", false);
		
		// For a multi-language app without a stored choice: more than one language opens the
		// picker, exactly one is applied at once, and an empty or unreadable list does nothing.
		if (AppConfig.isMultiLanguage(context) && ! language_selected) {
			if (getLanguageList().size() > 1) {
				showLanguageDialog();
			} else if (getLanguageList().size() == 1) {
				setAppLanguage(getLanguageList().get(0).lang);
				SharedPreferences.Editor editor = prefs.edit();
				// The flag image address is the backend base joined with the language's flag path,
				// saved so other code can show the chosen language's icon.
				editor.putString("url_icon_flag",
						 "http://www.app-backend.example/" + getLanguageList().get(0).flag);
				PreferencesUtils.apply(editor);
			}
		}
	}
    
    /**
     * Walks the top-level rows and highlights the one whose id tag equals the saved id. Child rows
     * are searched through expandSelectedCategory, which matches against the current fragment tag
     * instead of the saved id; the two are equal when the state was saved by onSaveInstanceState.
     */
    private void restoreSelectedCategory(Bundle savedInstanceState, LinearLayout menuLayout) {
    	ViewGroup nodoViewGroup, categoryLayout;
    	LinearLayout childrenList;
    	TextView categoryNameTextView;
    	
    	for (int i = 0; i < menuLayout.getChildCount(); i++) {
    		nodoViewGroup = (ViewGroup)menuLayout.getChildAt(i);
    		
    		// Each row is reached through the same chain of nested layouts: node, category data,
    		// info block, name block, and finally the name TextView that holds the id tag.
    		LinearLayout nodoViewGroupLay = (LinearLayout)nodoViewGroup.findViewById(R.id.nodoViewGroup);
		    categoryLayout = (LinearLayout)nodoViewGroupLay.findViewById(R.id.datosCategoria);
				    
			LinearLayout layInfoCategoryLay =
					   (LinearLayout)categoryLayout.findViewById(R.id.layInfoCategory);
			LinearLayout layNombreCategoriaLay =
					   (LinearLayout)layInfoCategoryLay.findViewById(R.id.layNombreCategoria);
			categoryNameTextView =
					   (TextView)layNombreCategoriaLay.findViewById(R.id.nombreCategoria);
				
			String menuEntryId = categoryNameTextView.getTag().toString();
		    // String.valueOf turns a missing key into the text "null" instead of null, so the
		    // equals call below cannot throw.
		    String lastViewClickedID = String.valueOf(savedInstanceState.getString("lastViewClickedID"));
				
			if (menuEntryId.equals(lastViewClickedID)) {
				highlightCategory(categoryLayout);
				// A top-level match leaves the child flag false, so the next highlight restores
				// this row to a white background.
				isChildSelected = false;
				break;
			} else {
				// When a row does not match, every child entry is searched; the loop goes on to
				// the next top-level row even after a child was highlighted.
				childrenList = (LinearLayout)nodoViewGroup.findViewById(R.id.childrenViewGroup);
				for (int j = 0; j < childrenList.getChildCount(); j++) {
					expandSelectedCategory((ViewGroup)childrenList.getChildAt(j), childrenList);
				}
			}
    	}
    }
    
    /**
     * Finds and highlights the row whose id tag equals the id part of
     * ItemCounter.currentFragmentTag. It checks top-level rows of the given layout and hands
     * children to expandSelectedCategory, and the two methods call each other to search nested
     * levels of any depth.
     */
    private void markSelectedCategory(ViewGroup menuEntry) {
    	ViewGroup nodoViewGroup;
    	ViewGroup categoryLayout;
    	LinearLayout childrenList;
    	TextView categoryNameTextView;
    	
    	for (int i = 0; i < menuEntry.getChildCount(); i++) {
    		nodoViewGroup = (ViewGroup)menuEntry.getChildAt(i);
    		
    		LinearLayout nodoViewGroupLay = (LinearLayout)nodoViewGroup.findViewById(R.id.nodoViewGroup);
		    categoryLayout = (LinearLayout)nodoViewGroupLay.findViewById(R.id.datosCategoria);
				    
			LinearLayout layInfoCategoryLay =
					   (LinearLayout)categoryLayout.findViewById(R.id.layInfoCategory);
			LinearLayout layNombreCategoriaLay =
					   (LinearLayout)layInfoCategoryLay.findViewById(R.id.layNombreCategoria);
			categoryNameTextView =
					   (TextView)layNombreCategoriaLay.findViewById(R.id.nombreCategoria);
				
			String categoryIdTag = categoryNameTextView.getTag().toString();
			// Takes the text after the first comma, for example "perfil_normal_fragment,90005"
			// gives "90005", which matches the info row's tag. A tag without a comma throws
			// ArrayIndexOutOfBoundsException.
			String categoryId = ItemCounter.currentFragmentTag.split(",")[1];

			if (categoryIdTag.equals(categoryId)) {
				highlightCategory(categoryLayout);
				isChildSelected = false;
				break;
			} else {
				childrenList = (LinearLayout)nodoViewGroup.findViewById(R.id.childrenViewGroup);
				for (int j = 0; j < childrenList.getChildCount(); j++) {
					expandSelectedCategory((ViewGroup)childrenList.getChildAt(j), childrenList);
				}
			}
    	}
    }
    
    /**
     * Searches one child entry. A match is highlighted and its parent's child list is made visible
     * if it was collapsed; a non-match hands that row's own children back to markSelectedCategory
     * to search one level deeper.
     */
    private void expandSelectedCategory(ViewGroup menuEntry, LinearLayout childrenList) {
    	ViewGroup nodoViewGroup;
    	ViewGroup categoryLayout;
    	TextView categoryNameTextView;
    	
    	for (int i = 0; i < menuEntry.getChildCount(); i++) {
    		nodoViewGroup = (ViewGroup)menuEntry.getChildAt(i);
    		
    		LinearLayout nodoViewGroupLay = (LinearLayout)nodoViewGroup.findViewById(R.id.nodoViewGroup);
		    categoryLayout = (LinearLayout)nodoViewGroupLay.findViewById(R.id.datosCategoria);
				    
			LinearLayout layInfoCategoryLay =
					   (LinearLayout)categoryLayout.findViewById(R.id.layInfoCategory);
			LinearLayout layNombreCategoriaLay =
					   (LinearLayout)layInfoCategoryLay.findViewById(R.id.layNombreCategoria);
			categoryNameTextView =
					   (TextView)layNombreCategoriaLay.findViewById(R.id.nombreCategoria);
				
			String categoryIdTag = categoryNameTextView.getTag().toString();
			String categoryId = ItemCounter.currentFragmentTag.split(",")[1];

			if (!(categoryIdTag.equals(categoryId))) {
				LinearLayout nestedChildren = (LinearLayout)nodoViewGroup.findViewById(R.id.childrenViewGroup);
				for (int j = 0; j < nestedChildren.getChildCount(); j++) {
					markSelectedCategory((ViewGroup)nestedChildren.getChildAt(j));
				}
			} else {
				// Opens a collapsed child list so the highlighted child row can be seen.
				if (childrenList.getVisibility() == View.GONE) {
					childrenList.setVisibility(View.VISIBLE);
				}
				
				highlightCategory(categoryLayout);
				// Marks the selection as a child, so the next highlight restores this row to the
				// f2 background.
				isChildSelected = true;
				break;
			}
    	}
    }
    
    /**
     * Highlights the top-level row with id 90004, the row that goes with the welcome fragment.
     * Child rows are not searched, and if no top-level row carries that id nothing is highlighted.
     */
    private void selectContactCategory(LinearLayout menuLayout) {
    	ViewGroup nodoViewGroup, categoryLayout;
    	TextView categoryNameTextView;
    	
    	for (int i = 0; i < menuLayout.getChildCount(); i++) {
    		nodoViewGroup = (ViewGroup)menuLayout.getChildAt(i);
    		
    		LinearLayout nodoViewGroupLay = (LinearLayout)nodoViewGroup.findViewById(R.id.nodoViewGroup);
		    categoryLayout = (LinearLayout)nodoViewGroupLay.findViewById(R.id.datosCategoria);
				    
			LinearLayout layInfoCategoryLay =
					   (LinearLayout)categoryLayout.findViewById(R.id.layInfoCategory);
			LinearLayout layNombreCategoriaLay =
					   (LinearLayout)layInfoCategoryLay.findViewById(R.id.layNombreCategoria);
			categoryNameTextView =
					   (TextView)layNombreCategoriaLay.findViewById(R.id.nombreCategoria);
				
			String categoryIdTag = categoryNameTextView.getTag().toString();
			String categoryId = String.valueOf(90004);

			if (categoryIdTag.equals(categoryId)) {
				highlightCategory(categoryLayout);
				break;
			}
    	}
    }
    
    /**
     * Stores the title in the static field, which onSaveInstanceState writes to the bundle, and
     * shows it in the home bar.
     */
    public final void setScreenTitle(final String title) {
    	screenTitle = title;
    	
    	titleText.setText(title);
    }

    @Override
    protected void onSaveInstanceState(final Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        
        // The title and selected id saved here are read back in onCreate, where the title is shown
        // again and the matching menu row is highlighted.
        savedInstanceState.putString("titleScreen", screenTitle);
        // Saves only the id part of the current tag; "main_fragment,90004" is stored as "90004",
        // which restoreSelectedCategory compares with each row's id tag.
        savedInstanceState.putString("lastViewClickedID", ItemCounter.currentFragmentTag.split(",")[1]);
        
        // Facebook
        fbLifecycleHelper.onSaveInstanceState(savedInstanceState);
    }
    
    /**
     * Check if the application has already obtained
     * an API key via the /getapikey web service
     * 
     * @return boolean
     */
    public final boolean hasApiKey() {
    	// Reloads the stored key into the apiKey field as a side effect, so getApiKey reflects
    	// preferences after each call. Any non-empty stored value counts as having a key.
    	apiKey = prefs.getString("X-API-KEY", "");
    	prefs.getString("id_device", "");
    	
    	return (!apiKey.equals(""));
    }
    
    /**
     * Callers must set ItemCounter.currentFragmentTag before calling, and the fragment must carry
     * an "id_fragment" argument, which becomes both its tag and its back stack name. When the
     * fragment under the current tag is already visible, the call does nothing, so tapping the
     * open screen again adds no duplicate. Exceptions are caught and dropped.
     */
    public final void showFragment(final Fragment fragment) {
		try {
			// No fragment has the current tag yet, so the new fragment replaces the container
			// content and gets a back stack entry.
			if (fragmentManager.findFragmentByTag(ItemCounter.currentFragmentTag) == null) {
				if (screenMode == Configuration.ORIENTATION_PORTRAIT) {
					fragmentManager.beginTransaction()
								   .replace(R.id.frame_container, fragment, fragment.getArguments().getString("id_fragment"))
								   .addToBackStack(fragment.getArguments().getString("id_fragment"))
								   .commitAllowingStateLoss();
				} else {
					fragmentManager.beginTransaction()
								   .replace(R.id.frame_container_landscape, fragment, fragment.getArguments().getString("id_fragment"))
								   .addToBackStack(fragment.getArguments().getString("id_fragment"))
								   .commitAllowingStateLoss();
				}
			} else {
				// A fragment with this tag exists but is hidden, for example further down the back
				// stack, so a fresh instance replaces the shown one.
				if (fragmentManager.findFragmentByTag(ItemCounter.currentFragmentTag) != null &&
					fragmentManager.findFragmentByTag(ItemCounter.currentFragmentTag).isVisible() == false) {
					if (screenMode == Configuration.ORIENTATION_PORTRAIT) {
						fragmentManager.beginTransaction()
									   .replace(R.id.frame_container, fragment, fragment.getArguments().getString("id_fragment"))
									   .addToBackStack(fragment.getArguments().getString("id_fragment"))
									   .commitAllowingStateLoss();
					} else {
						fragmentManager.beginTransaction()
									   .replace(R.id.frame_container_landscape, fragment, fragment.getArguments().getString("id_fragment"))
									   .addToBackStack(fragment.getArguments().getString("id_fragment"))
									   .commitAllowingStateLoss();
					}
				}
			}
		} catch (Exception ex) {
			ex.getMessage();
		}
	}
    
    /**
     * Shows the welcome screen under the fixed tag "main_fragment,90004" and sets the title. When
     * the welcome fragment already exists but is hidden, it is replaced without a new back stack
     * entry, so backing out of it does not return to an older welcome screen.
     */
    public final void showWelcomeFragment() {
        final Fragment welcomeFragment = new MainTabletFragment();
		Bundle args = new Bundle();
		args.putString("id_fragment", "main_fragment,90004");
		args.putString("category", context.getResources().getString(R.string.bienvenido));
		welcomeFragment.setArguments(args);
		
		// The tag is set before the lookup below, so the lookup checks for an existing welcome
		// fragment, not for the previous screen.
		ItemCounter.currentFragmentTag = "main_fragment,90004";
		
		try {
			if (fragmentManager.findFragmentByTag(ItemCounter.currentFragmentTag) == null) {
				if (screenMode == Configuration.ORIENTATION_PORTRAIT) {
					fragmentManager.beginTransaction()
										.replace(R.id.frame_container, welcomeFragment, welcomeFragment.getArguments().getString("id_fragment"))
										.addToBackStack(welcomeFragment.getArguments().getString("id_fragment"))
										.commitAllowingStateLoss();
				} else {
					fragmentManager.beginTransaction()
										.replace(R.id.frame_container_landscape, welcomeFragment, welcomeFragment.getArguments().getString("id_fragment"))
										.addToBackStack(welcomeFragment.getArguments().getString("id_fragment"))
										.commitAllowingStateLoss();
				}
			} else {
				if (fragmentManager.findFragmentByTag(ItemCounter.currentFragmentTag) != null &&
					! fragmentManager.findFragmentByTag(ItemCounter.currentFragmentTag).isVisible()) {
					if (screenMode == Configuration.ORIENTATION_PORTRAIT) {
						fragmentManager.beginTransaction()
											.replace(R.id.frame_container, welcomeFragment, welcomeFragment.getArguments().getString("id_fragment"))
											.commitAllowingStateLoss();
					} else {
						fragmentManager.beginTransaction()
											.replace(R.id.frame_container_landscape, welcomeFragment, welcomeFragment.getArguments().getString("id_fragment"))
											.commitAllowingStateLoss();
					}
				}
			}
		} catch (Exception ex) {
			ex.getMessage();
		}
			
		// The title text is updated only in landscape, while the static title is set in every mode
		// so onSaveInstanceState always saves the welcome title.
		if (screenMode == Configuration.ORIENTATION_LANDSCAPE) {
			setScreenTitle(context.getResources().getString(R.string.bienvenido));
		}
		
		MainActivityTablet.screenTitle = context.getResources().getString(R.string.bienvenido);
    }
    
    /**
     * Check if there is a user logged in
     */
    public final boolean isLoggedIn() {
        return isUserLogged;
    }
    
    /**
     * Reloads the login flag from preferences and updates the menu links. When registration is
     * configured and enabled, a logged-in user gets a logout link, a hidden register link and a
     * visible badge, and a logged-out user gets the opposite. When the registration fields are
     * missing, the whole register and login block is hidden.
     */
    public final void refreshLoginState() {
    	isUserLogged = prefs.getBoolean("is_user_logged", false);
    	
    	if (! registrationFieldsMissing) {
        	showRegistrationButtons();
        	
        	// When registration is disabled in the configuration, the block is made visible but
        	// its texts and the badge are left as they are.
        	if (AppConfig.getInstance(getApplicationContext()).registrationEnabled) {
        		if (isUserLogged) {
        			if (screenMode == Configuration.ORIENTATION_LANDSCAPE) {
        				landscapeMenu.loginText.setText(getResources().getString(R.string.MENU_LOGOUT));
        				landscapeMenu.registerText.setVisibility(View.GONE);
        			} else {
        				portraitMenu.loginText.setText(getResources().getString(R.string.MENU_LOGOUT));
        				portraitMenu.registerText.setVisibility(View.GONE);
        			}
        			
        			setNotificationBadgeVisibility(View.VISIBLE);
        		} else {
        			if (screenMode == Configuration.ORIENTATION_LANDSCAPE) {
        				landscapeMenu.loginText.setText(getResources().getString(R.string.info_inicio_sesion));
        				landscapeMenu.registerText.setVisibility(View.VISIBLE);
        			} else {
        				portraitMenu.loginText.setText(getResources().getString(R.string.info_inicio_sesion));
        				portraitMenu.registerText.setVisibility(View.VISIBLE);
        			}
        			
        			setNotificationBadgeVisibility(View.GONE);
        		}
        	}
        } else {
        	hideRegistrationButtons();
        }
    }
    
    /**
     * Re-parses the stored configuration on each call, so the answer follows the latest
     * "fullNewJsonConfig" preference and also updates the "registration_fields_set" preference.
     */
    public static boolean isRegistrationIncomplete(MainActivityTablet main) {
    	return main.checkRegistrationFields();
    }
    
    /**
     * Reports whether registration fields are missing, records the answer in the field and in the
     * "registration_fields_set" preference, and returns it. When the stored configuration has no
     * "categoriesNew" key, neither the field nor the preference changes, so the earlier value is
     * returned.
     */
    private boolean checkRegistrationFields() {
    	jsonConfig = prefs.getString("fullNewJsonConfig", "");
					
		try {
			JSONObject config = new JSONObject(jsonConfig);
			// The check needs "categoriesNew" to be present before it reads "registrationField"; a
			// missing "registrationField" then throws and is treated like an unreadable
			// configuration.
			if (config.has("categoriesNew")) {
				JSONArray registrationFields = config.getJSONArray("registrationField");
			    
			    // An empty field array counts as missing, so the register and login block is
			    // hidden; one or more fields make it visible.
			    if (registrationFields.length() == 0) {
				    registrationFieldsMissing = true;
				    SharedPreferences.Editor editor = prefs.edit();
				    editor.putBoolean("registration_fields_set", false);
				    PreferencesUtils.apply(editor);
			    } else {
			    	registrationFieldsMissing = false;
			    	SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("registration_fields_set", true);
					PreferencesUtils.apply(editor);
			    }
			}
		} catch (Exception ex) {
			// An unreadable configuration counts the fields as missing.
			registrationFieldsMissing = true;
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("registration_fields_set", false);
			PreferencesUtils.apply(editor);
		}
		
		return registrationFieldsMissing;
    }
    
    public final static void refreshSession(final MainActivityTablet main) {
    	// Lets helper classes, for example after a login or logout, run the same authentication
    	// refresh that onCreate and onResume run.
    	main.initAuthState();
    }
    
    /**
     * Initialize authentication state, requesting
     * an API key when none is stored yet
     */
    private void initAuthState() {
    	prefs.getString("emailRegistro", "");
		
		// Without a stored key, an asynchronous request for one is started; the stored key is
		// updated only when that task finishes, so calls made before then still see no key.
		if (! hasApiKey()) {
			ApiKeyTask apiTask = new ApiKeyTask(this);
			apiTask.execute(new String[] { "https://www.app-backend.example/api/login/getapikey" });
		}
		
		// Reads the registered flag from preferences, which the request-code-2 branch of
		// onActivityResult sets to true after a Facebook registration.
		isUserRegistered = prefs.getBoolean("is_user_registered", false);
		
		if (! registrationFieldsMissing) {
			showRegistrationButtons();
			if (AppConfig.getInstance(getApplicationContext()).registrationEnabled) {
			}
		} else {
			hideRegistrationButtons();
		}
		
		// Applies the login state last, after the visibility of the register and login block has
		// been decided.
		refreshLoginState();
    }
    
    private void hideRegistrationButtons() {
    	if (screenMode == Configuration.ORIENTATION_PORTRAIT) {
    		portraitMenu.registerLoginLayout.setVisibility(View.GONE);
		} else {
			landscapeMenu.registerLoginLayout.setVisibility(View.GONE);
		}
    }
    
    private void showRegistrationButtons() {
    	if (screenMode == Configuration.ORIENTATION_PORTRAIT) {
			portraitMenu.registerLoginLayout.setVisibility(View.VISIBLE);
		} else {
			landscapeMenu.registerLoginLayout.setVisibility(View.VISIBLE);
		}
    }
    
    /**
     * Closes only the start-side drawer and leaves an already closed drawer alone.
     */
    public final void closeDrawerIfOpen() {
    	if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
    		drawerLayout.closeDrawer(GravityCompat.START);
    	}
    }

    @Override
    protected void onStart() {
    	
    	super.onStart();
    }

    @Override
    protected void onPause() {
    	
    	super.onPause();
    	
    	// Pairs with the registrations in onResume; unregistering a receiver that was never
    	// registered throws IllegalArgumentException, so the two methods must stay in step.
    	unregisterReceiver(notificationReceiver);
    	unregisterReceiver(syncReceiver);
    	
    	// The Facebook helper has to see each lifecycle event of the activity, so pause is
    	// forwarded to it.
    	fbLifecycleHelper.onPause();
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    	// Facebook
    	fbLifecycleHelper.onDestroy();
    }

    /**
     * Lets menu listeners highlight the row that was clicked through the same repainting as the
     * internal selection.
     */
    public final static void selectCategoryView(final MainActivityTablet main, final View rowView) {
    	main.highlightCategory(rowView);
    }

	/**
	 * Repaints the previous selection with its resting colours and then paints the given row with
	 * the primary colour background and white name and icon. Both views must contain
	 * nombreCategoria and categoriaFontIcon TextViews.
	 */
	private void highlightCategory(View rowView) {
		if (selectedView != null) {
			// The resting background depends on the flag set by the previous caller: f2 for a
			// child row, white for a top-level row. The icon goes back to the primary colour
			// either way.
			if (isChildSelected) {
				View lastRowView = selectedView;
				int categoryColor = Color.parseColor(AppConfig.getInstance(this).primaryColor);
				lastRowView.setBackgroundColor(getResources().getColor(R.color.f2));
				TextView categoryTextView = (TextView)lastRowView.findViewById(R.id.nombreCategoria);
				categoryTextView.setTextColor(getResources().getColor(R.color.almost_black));
				TextView categoryIcon = (TextView)lastRowView.findViewById(R.id.categoriaFontIcon);
				categoryIcon.setTextColor(categoryColor);
			} else {
				View lastRowView = selectedView;
				int categoryColor = Color.parseColor(AppConfig.getInstance(this).primaryColor);
				lastRowView.setBackgroundColor(getResources().getColor(R.color.white));
				TextView categoryTextView = (TextView)lastRowView.findViewById(R.id.nombreCategoria);
				categoryTextView.setTextColor(getResources().getColor(R.color.almost_black));
				TextView categoryIcon = (TextView)lastRowView.findViewById(R.id.categoriaFontIcon);
				categoryIcon.setTextColor(categoryColor);
			}
		}
		
		// The new row is recorded before painting, so the next call knows which row to reset.
		selectedView = rowView;
		
		rowView.setBackgroundColor(Color.parseColor(AppConfig.getInstance(this).primaryColor));
		TextView categoryTextView = (TextView)rowView.findViewById(R.id.nombreCategoria);
		categoryTextView.setTextColor(getResources().getColor(R.color.white));
		TextView categoryIcon = (TextView)rowView.findViewById(R.id.categoriaFontIcon);
		categoryIcon.setTextColor(getResources().getColor(R.color.white));
	}
	
	/**
	 * Confirm and cancel are handled by dedicated listener objects that receive this activity.
	 */
	public final void showLogoutDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		 
		alert.setTitle(R.string.menu_logout);
		alert.setMessage(R.string.menu_logout_message);
		
		alert.setPositiveButton(R.string.accept, new LogoutConfirmListener(this));
		alert.setNegativeButton(R.string.cancel, new LogoutCancelListener(this));
		
		alert.show();
    }
	
	/**
	 * Goes back only while the profile fragment with tag "perfil_normal_fragment,90005" is
	 * visible; otherwise, or on any exception, nothing happens.
	 */
	public final void backFromProfile() {
		try {
	        if (fragmentManager.findFragmentByTag("perfil_normal_fragment,90005") != null &&
	        	fragmentManager.findFragmentByTag("perfil_normal_fragment,90005").isVisible()) {
	        	onBackPressed();
	        }
		} catch (Exception ex) {}
	}
	
	private void styleHomeBar() {
		homeBar.setBackgroundColor(Color.parseColor(AppConfig.getInstance(getApplicationContext()).primaryColor));
	    titleText.setTypeface(AppConfig.getBoldTypeface(this));
	}
	
	/**
	 * Adds each top-level configured category to the active menu's layout in configuration order;
	 * children are added through the recursion in addMenuEntry.
	 */
	private void addMenuEntries() {
    	List<DataResource<CategoryInfo>> categories = AppConfig.getInstance(this).categoryTree.root.children;
    	
    	if (screenMode == Configuration.ORIENTATION_PORTRAIT) {
	    	for (DataResource<CategoryInfo> entry : categories) {
				addMenuItem(entry, portraitMenu.categoriesLayout);
	    	}
    	} else {
    		for (DataResource<CategoryInfo> entry : categories) {
    			addMenuItem(entry, landscapeMenu.categoriesLayout);
    		}
    	}
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Register remote and sync receivers
        IntentFilter filter = new IntentFilter();
        // The three remote notification actions share one receiver, and sync results use a
        // separate one; both are released in onPause.
        filter.addAction("com.bridario.puublix2.action.remote_add_notification");
        filter.addAction("com.bridario.puublix2.action.remote_update_notification");
        filter.addAction("com.bridario.puublix2.action.remote_delete_notification");
        registerReceiver(notificationReceiver, filter);
        
        IntentFilter syncFilter = new IntentFilter("com.bridario.puublix2.action.ACTION_SYNC_RESULT");
        registerReceiver(syncReceiver, syncFilter);
        
		// Check Facebook session
        Session session = Session.getActiveSession();
		// An active Facebook session that is already open or closed has its state passed to
		// handleSessionState before the helper resumes.
		if (session != null && (session.isOpened() || session.isClosed())) {
			handleSessionState(session.getState());
		}
		
		// Facebook
		fbLifecycleHelper.onResume();
		
		if (screenMode == Configuration.ORIENTATION_LANDSCAPE) {
			System.out.println(landscapeMenu.categoriesLayout.getHeight());
			System.out.println(landscapeMenu.categoriesLayout.getMeasuredHeight());
			System.out.println(landscapeMenu.scrollView.getHeight());
			System.out.println(landscapeMenu.scrollView.getMeasuredHeight());
		}
		
		// Resume repeats the authentication setup, so a missing API key is requested again and
		// login changes made on other screens reach the menu links.
		initAuthState();
		refreshLoginState();
    }
    
    /**
     * Lets the session callback hand state changes to the shared static handler.
     */
    public static void onSessionStateChanged(final SessionState state) {
    	MainActivityTablet.handleSessionState(state);
    }
    
    private static void handleSessionState(SessionState state) {
    	if (state.isOpened()) {
    		
    	} else if (state.isClosed()) {
    		
    	}
    }
    
    /**
     * Fills a menu entry's views from a category and attaches it to the given layout. With menu
     * style 1 it sets the pressed and focused colours, stores the category id as a tag on the
     * title, and recursively adds the category's children into entry.children. The id tag is what
     * the selection walkers compare against fragment tags.
     */
    private void addMenuEntry(DataResource<CategoryInfo> category,
							  final ViewGroup categoriesLayout,
							  final MenuEntry entry, final View.OnClickListener listener) {
    	// The sub-item count only chooses the resting background: white for a leaf row, f2 for a
    	// row with sub-items.
    	final int subItemCount = AppConfig.countSubItems(category);
    	
    	final int white = getResources().getColor(R.color.white);
        final int categoryColor = Color.parseColor(AppConfig.getInstance(this).primaryColor);
    	Color.parseColor(AppConfig.getInstance(this).secondaryColor);
    	final int textColor = Color.parseColor(AppConfig.getInstance(this).textColor);
        
        entry.titleText.setText(category.info.name);
        
        if (AppConfig.getInstance(this).menuStyle == 1) {
        	final StateListDrawable categoryGradient = new StateListDrawable();
        	
        	// Focused and pressed states both take the primary colour. The stateless default is
        	// added last because a StateListDrawable uses the first state that matches, and the
        	// empty state set matches everything.
        	categoryGradient.addState(
        			new int[] { android.R.attr.state_focused },
        			new ColorDrawable(categoryColor));
        	
        	categoryGradient.addState(
        			new int[] { android.R.attr.state_pressed },
        			new ColorDrawable(categoryColor));
    	    
        	if (subItemCount <= 0) {
    	        categoryGradient.addState(new int[0], new ColorDrawable(white));
    	    } else {
    	    	categoryGradient.addState(new int[0],
    	    			new ColorDrawable(getResources().getColor(R.color.f2)));
    	    }
            
            // Apply the created gradient to the entry background
        	entry.clickView.setBackgroundDrawable(categoryGradient);
        	
        	entry.titleText.setTypeface(AppConfig.getCategoryTypeface(context));
        	entry.titleText.setTextColor(
        			getResources().getColor(R.color.almost_black));
        	entry.titleText.setTextSize(14);
        	// This tag is read back as a string by the selection walkers; for example, id 90005
        	// becomes "90005", which is the id part of the profile fragment tag.
        	entry.titleText.setTag(String.valueOf(category.info.id));
        	
        	// Separator
        	entry.separator.setBackgroundColor(textColor);
        	
        	// Category icon
        	entry.iconText.setText(category.info.icon);
	        entry.iconText.setTypeface(AppConfig.getIconTypeface(this));
	        
	        // Set text color states (focused, pressed and default)
			final ColorStateList titleTextState =
					new ColorStateList(
					    new int[][] {
						    new int[] { android.R.attr.state_focused },
						    new int[] { android.R.attr.state_pressed },
						    new int[] { } // Default
					    },
					    new int[] {
						    Color.WHITE,
						    Color.WHITE,
						    getResources().getColor(R.color.almost_black)
					    }
					);
			
			// The colour state list replaces the plain colour set just above, so pressed and
			// focused rows show white text over the primary background.
			entry.titleText.setTextColor(titleTextState);
			
			final ColorStateList iconTextState =
					new ColorStateList(
					    new int[][] {
						    new int[] { android.R.attr.state_focused },
						    new int[] { android.R.attr.state_pressed },
						    new int[] { } // Default
					    },
					    new int[] {
					    	Color.WHITE,
						    Color.WHITE,
						    categoryColor
					    }
					);
			
			entry.iconText.setTextColor(iconTextState);
			
			final int width  = (int)AppConfig.dpToPx(this, 20.0f) * 0;
	        final int height = (int)AppConfig.dpToPx(this, 40.0f);
	        
	        entry.contentLayout.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        	
        	// Process and show sub-items (on a new row)
			for (DataResource<CategoryInfo> item : category.children) {
	        	// Children go through addMenuItem, so each child gets its own per-category
	        	// listener and, for audio, its own player.
	        	addMenuItem(item, entry.children);
	    	}
        }
        
        // Set the item behavior when clicked
        entry.clickView.setOnClickListener(listener);
        
        // Add the entry to the proper parent layout
        if (category.info.module.equals("audio")) {
        	// A hidden audio entry is not attached to the layout but is marked GONE; a hidden
        	// entry of any other module is simply not attached.
        	if (category.info.visible) {
        		categoriesLayout.addView(entry.view);
        	} else {
        		entry.view.setVisibility(View.GONE);
        	}
        } else {
        	if (category.info.visible) {
        		categoriesLayout.addView(entry.view);
        	}
        }
        
        // Loyalty rows are hidden when loyalty is disabled; by then the row may already be
        // attached, so it keeps its place but takes no space.
        if (category.info.module.equals("loyalty")) {
        	if (! AppConfig.getInstance(this).loyaltyEnabled) {
        		entry.view.setVisibility(View.GONE);
        	}
        }
    }
    
    /**
     * Only menu style 1 has a badge on the info entry, and that entry must already have been
     * built.
     */
    private void setNotificationBadgeVisibility(int visibility) {
    	if (AppConfig.getInstance(this).menuStyle == 1) {
    		if (screenMode == Configuration.ORIENTATION_PORTRAIT) {
    			portraitMenu.infoEntry.badge.setVisibility(visibility);
    		} else {
    			landscapeMenu.infoEntry.badge.setVisibility(visibility);
    		}
        }
    }
    
    /**
     * Creates the entry for one configured category and passes it to addMenuEntry with a listener.
     * An audio category gets an audio entry with an embedded player fragment.
     */
    private void addMenuItem(final DataResource<CategoryInfo> category, ViewGroup subLayout) {
    	MenuEntry entry;
    	if ("audio".equals(category.info.module)) {
            entry = new AudioMenuEntry(category, getLayoutInflater(), null);
            
            LinearLayout nodoViewGroupLay = (LinearLayout)entry.view.findViewById(R.id.nodoViewGroup);
    	    LinearLayout categoryLayout = (LinearLayout)nodoViewGroupLay.findViewById(R.id.layInfoCategory);
	    	LinearLayout newPlayerContainer =
	    			(LinearLayout)categoryLayout.findViewById(R.id.fragment_player_container);
	    	
	    	// The player container's id is set to the category id so the transaction below can
	    	// target it by id; two audio categories with the same id would share one container id.
	    	newPlayerContainer.setId(category.info.id);
	    	
	    	// The player fragment is tagged with the category name and added only when no fragment
	    	// has that tag yet, so rebuilding the menu does not attach a second player for the
	    	// same category.
	    	if (fragmentManager.findFragmentByTag(category.info.name) == null) {
	    		Fragment playerFragment = new PlayerTabletFragment();
	    		Bundle args = new Bundle();
	    		args.putString("category", category.info.name);
	    		playerFragment.setArguments(args);
	    		
		    	fragmentManager.beginTransaction()
		    				   .add(newPlayerContainer.getId(), playerFragment, category.info.name)
		    				   .commitAllowingStateLoss();
    		}
        } else {
        	entry = new MenuEntry(0, getLayoutInflater(), null);
        }
        
        View.OnClickListener listener;
        // AppConfig decides whether rows react through a click listener or a touch listener; both
        // get the category and its entry.
        if (AppConfig.usesClickListener(context)) {
        	listener = new MenuItemClickListener(this, category, entry);
        } else {
        	listener = new MenuItemTouchListener(this, category, entry);
        }
        
    	addMenuEntry(category, subLayout, entry, listener);
    }
    
    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        
        // Every result is forwarded to the Facebook helper first, whatever the request code, so
        // the SDK sees its own login results.
        fbLifecycleHelper.onActivityResult(request, result, data);
        
        // Code 1 comes from a notification detail screen: the loyalty fragment gets the result,
        // and if its relay throws, the generic detail fragment gets it instead.
        if (request == 1) {
        	try {
	    		DetailFidelizacionNotificationTabletFragment.relayActivityResult(request, result, data);
        	} catch (Exception ex) {
        		DetailNotificationActivityTabletFragment.relayActivityResult(request, result, data);
        	}
        } else if (request == 100) {
			// Code 100 is the registration chooser, and its "result" extra picks normal
			// registration or Facebook login. A cancelled result is ignored.
			if (result == RESULT_OK) {
				String action = data.getStringExtra("result");
				
				if (action.equals("normal")) {
					RegisterNormalTabletFragment fragment = new RegisterNormalTabletFragment();
					Bundle args = new Bundle();
					args.putBoolean("com.bridario.puublix2.extra.force_sync", true);
					args.putString("id_fragment", "registro_normal_fragment,90007");
					fragment.setArguments(args);
					
					// The tag is set before showFragment so the registration screen is looked up
					// and added under "registro_normal_fragment,90007".
					ItemCounter.currentFragmentTag = "registro_normal_fragment,90007";
					showFragment(fragment);
					
					if (screenMode == Configuration.ORIENTATION_LANDSCAPE) {
						titleText.setText(getString(R.string.register_login_normal));
					}
					
					screenTitle = getString(R.string.register_login_normal);
				} else if (action.equals("facebook")) {
					openFacebookLogin();
				}
			}
		} else if (request == 200) {
			if (result == RESULT_OK) {
				String action = data.getStringExtra("result");
				
				// Code 200 is the login chooser: "normal" opens the login fragment, and "facebook"
				// raises the Facebook flag before opening the session, so the later profile
				// callback can tell login from registration.
				if (action.equals("normal")) {
					LoginTabletFragment fragment = new LoginTabletFragment();
					Bundle args = new Bundle();
					args.putString("id_fragment", "login_normal_fragment,90006");
					fragment.setArguments(args);
					
					ItemCounter.currentFragmentTag = "login_normal_fragment,90006";
					showFragment(fragment);
					if (screenMode == Configuration.ORIENTATION_LANDSCAPE) {
						titleText.setText(getString(R.string.REGISTER_LOGIN_NORMAL));
					}
					
					screenTitle = getString(R.string.REGISTER_LOGIN_NORMAL);
				} else if (action.equals("facebook")) {
					loggingInWithFacebook = true;
					openFacebookLogin();
				}
			}
			// The login state is refreshed after any result for code 200, even a cancelled one.
			refreshLoginState();
		} else if (request == 2) {
			// Code 2 saves the details collected through the static setters together with device
			// identifiers, marks the user as registered, logged in and logged in through Facebook,
			// and then shows the confirmation dialog.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("password", password);
			editor.putString("id_device", deviceId);
			editor.putBoolean("is_user_registered", true);
			editor.putBoolean("is_user_logged", true);
			editor.putBoolean("user_logged_fb", true);
			editor.putString("usuarioRegistro", userName);
			editor.putString("apellidoRegistro", lastName);
			editor.putString("emailRegistro", email);
			editor.putString("xid", DeviceUtils.getXid(context));
			editor.putString("idRegistro", userId);
			editor.putString("udid", NetworkUtils.getUdid(context));
			PreferencesUtils.apply(editor);
			showRegisteredDialog();
		} else if (request == Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE) {
			// After Facebook authorization, the profile of the now-active session is requested in
			// the background, and FacebookMeRequestCallback receives the user.
			Session session = Session.getActiveSession();
	        Request request_fb = Request.newMeRequest(session, new FacebookMeRequestCallback(this));
	        Request.executeBatchAsync(request_fb);
	        refreshLoginState();
		}
    }
    
    /**
     * Starts a fresh Facebook login that asks for the email permission. An open session is closed
     * and its token cleared first, so the user always authorizes again. The result comes back
     * through onActivityResult.
     */
    private void openFacebookLogin() {
		Session session = Session.getActiveSession();
		
		if (session.isOpened()) {
			session.closeAndClearTokenInformation();
		}
		
		// A new session is built and made active before opening, so Session.getActiveSession
		// returns it when the authorization result arrives.
		session = new Session.Builder(getApplicationContext()).build();
		Session.setActiveSession(session);
		session.openForRead(
				new Session.OpenRequest(this)
		          				  .setPermissions(Arrays.asList(new String[] { "email" }))
		          				  .setCallback(null));
	}
    
    /**
     * Opens the registration form filled from a Facebook profile: first and last name, gender and
     * email are passed as arguments, and the Facebook user id is used as the password.
     */
    public static void openFacebookRegistration(final MainActivityTablet main,
												final GraphUser user) {
    	RegisterNormalTabletFragment fragment = new RegisterNormalTabletFragment();
		Bundle args = new Bundle();
		args.putBoolean("com.bridario.puublix2.extra.force_sync", true);
		args.putString("id_fragment", "registro_normal_fragment_from_facebook,90007");
		args.putString("usuarioRegistro", user.getFirstName());
		args.putString("apellidoRegistro", user.getLastName());
	    args.putString("password", user.getId());
	    args.putBoolean("Facebook", true);
	    args.putString("Sexo", user.getProperty("gender").toString());
	    args.putString("emailRegistro", user.getProperty("email").toString());
	    fragment.setArguments(args);
	    
	    // The current tag is set before showFragment, so the lookup uses this Facebook-specific
	    // registration tag and not the normal registration tag.
	    ItemCounter.currentFragmentTag = "registro_normal_fragment_from_facebook,90007";
	    main.showFragment(fragment);
	    if (main.screenMode == Configuration.ORIENTATION_LANDSCAPE) {
	    	main.titleText.setText(main.getString(R.string.register_login_normal));
	    }
	    screenTitle = main.getString(R.string.register_login_normal);
    }
    
    /**
     * Opens the profile screen under tag id 90005, the id of the info menu row, so back navigation
     * can highlight that row again.
     */
    public static void openProfile(final MainActivityTablet main) {
    	PerfilTabletFragment fragment = new PerfilTabletFragment();
		Bundle args = new Bundle();
		args.putString("id_fragment", "perfil_normal_fragment,90005");
		fragment.setArguments(args);
		
		ItemCounter.currentFragmentTag = "perfil_normal_fragment,90005";
		main.showFragment(fragment);
		if (main.screenMode == Configuration.ORIENTATION_LANDSCAPE) {
			main.titleText.setText(main.getString(R.string.mi_perfil));
		}
		screenTitle = main.getString(R.string.mi_perfil);
    }
    
    public void puntuar(View v) {
    	
    }
    
    /**
     * Opens a notification list limited to the categories recorded as unread. Each id is bound as
     * one selection argument, so with three unread categories the array holds three values for the
     * placeholders that makePlaceholders(3) produces.
     */
    public static void openUnreadNotifications(final MainActivityTablet main) {
    	NotificationsListTabletFragment fragment = new NotificationsListTabletFragment();
		Set<String> unreadNotifications = AppConfig.getInstance(main).unreadCategories;
		NotificationFilter filter = new NotificationFilter();
		filter.setSelection("id_category IN " + AppConfig.makePlaceholders(unreadNotifications.size()));
		
		String[] selectionArgs = new String[unreadNotifications.size()];
		// toArray fills the pre-sized array, so the argument count always equals the placeholder
		// count passed to makePlaceholders.
		selectionArgs = unreadNotifications.toArray(selectionArgs);
		filter.setSelectionArgs(selectionArgs);
		
		Bundle args = new Bundle();
		args.putString("id_fragment", "push_notificaciones_fragmentlastNoti,90001");
		args.putSerializable("com.bridario.puublix2.extra.notification_filter", filter);
		args.putString("Categoria", main.getString(R.string.unread_notifications));
		
		fragment.setArguments(args);
		
		// Tag id 90001 matches the unread-notifications menu row.
		ItemCounter.currentFragmentTag = "push_notificaciones_fragmentlastNoti,90001";
		main.showFragment(fragment);
		if (main.screenMode == Configuration.ORIENTATION_LANDSCAPE) {
			main.titleText.setText(main.getString(R.string.unread_notifications));
		}
		screenTitle = main.getString(R.string.unread_notifications);
    }
    
    /**
     * Opens the geopromos alert screen under tag id 90002, the id of the geopromos menu row.
     */
    public static void openGeopromos(final MainActivityTablet main) {
    	AlertasTabletFragment fragment = new AlertasTabletFragment();
		Bundle args = new Bundle();
		args.putString("id_fragment", "geopromos_fragment,90002");
		args.putString("Categoria", main.getString(R.string.menu_geopromo));
		
		fragment.setArguments(args);
		
		ItemCounter.currentFragmentTag = "geopromos_fragment,90002";
		main.showFragment(fragment);
		if (main.screenMode == Configuration.ORIENTATION_LANDSCAPE) {
			// Here the title goes through setScreenTitle, which also updates the static title; the
			// line below sets the static title again in every mode.
			main.setScreenTitle(main.getString(R.string.menu_geopromo));
		}
		screenTitle = main.getString(R.string.menu_geopromo);
    }
    
    /**
     * Lets the framework pop the back stack first and then fixes the menu highlight. An emptied
     * back stack returns to the welcome screen, unless the welcome screen was the current one, in
     * which case the activity finishes. Exceptions are ignored.
     */
    @Override
    public void onBackPressed() {
		try {
			super.onBackPressed();
			
			// With an empty back stack the welcome screen is rebuilt and then the row matching its
			// tag is highlighted.
			if (fragmentManager.getBackStackEntryCount() == 0) {
				if (ItemCounter.currentFragmentTag != "main_fragment,90004") {
					showWelcomeFragment();
					
					if (screenMode == Configuration.ORIENTATION_LANDSCAPE) {
						markSelectedCategory(landscapeMenu.categoriesLayout);
					} else {
						markSelectedCategory(portraitMenu.categoriesLayout);
					}
				} else {
					finish();
				}
			} else {
				// Otherwise the row whose id matches the current tag is highlighted again. The tag
				// is not updated from the popped back stack here.
				if (screenMode == Configuration.ORIENTATION_LANDSCAPE) {
					markSelectedCategory(landscapeMenu.categoriesLayout);
				} else {
					markSelectedCategory(portraitMenu.categoriesLayout);
				}
			}
		} catch (Exception ex) {}
	}
    
    /**
     * Shows the non-cancelable confirmation dialog after registration; only its OK button, handled
     * by DialogOkListener, can close it.
     */
    public final void showRegisteredDialog() {
    	Dialog dialog = new Dialog(this);
    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    	dialog.setContentView(R.layout.registered_dialog);
    	dialog.setCancelable(false);
    	dialog.setOwnerActivity(this);
		dialog.show();
		
		// The window attributes are copied after show and the width is set to full screen width,
		// with height following the content.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    	Window window = dialog.getWindow();
    	params.copyFrom(window.getAttributes());
    	params.width = WindowManager.LayoutParams.MATCH_PARENT;
    	params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    	window.setAttributes(params);
    	
    	// The OK button's background is a state list built from two button drawables, one in the
    	// primary colour and one in the secondary colour, both using the configured text colour.
    	final StateListDrawable btnState = AppConfig.makeStateListDrawable(
    			AppConfig.makeButtonDrawable(getApplicationContext(), AppConfig.getInstance(getApplicationContext()).primaryColor, AppConfig.getInstance(getApplicationContext()).textColor),
				AppConfig.makeButtonDrawable(getApplicationContext(), AppConfig.getInstance(getApplicationContext()).secondaryColor, AppConfig.getInstance(getApplicationContext()).textColor));
    	
        final Button btnOK = (Button)dialog.findViewById(R.id.btnOK);
        btnOK.setBackgroundDrawable(btnState);
        btnOK.setTextColor(Color.parseColor(AppConfig.getInstance(context).textColor));
        btnOK.setOnClickListener(new DialogOkListener(this, dialog));
    }
    
    /**
     * Re-reads the stored configuration on each call; unlike checkRegistrationFields it changes no
     * field or preference.
     */
    public final static boolean hasMinimalRegistration(final MainActivityTablet main) {
        return main.checkMinimalRegistration();
    }
    
    /**
     * Registration counts as minimal unless the configuration has "categoriesNew" and more than
     * four registration fields. Five fields give false, four give true, and an unreadable
     * configuration gives true.
     */
    private boolean checkMinimalRegistration() {
    	boolean minimal = true;
    	String jsonConfig = prefs.getString("fullNewJsonConfig", "");
    	try {
	    	JSONObject config = new JSONObject(jsonConfig);
			if (config.has("categoriesNew") &&
					config.getJSONArray("registrationField").length() > 4) {
				minimal = false;
			}
    	} catch (Exception ex) {}
		
    	return minimal;
    }
    
    /**
     * Show a dialog with the available languages
     */
	private void showLanguageDialog() {
		// Builds a non-cancelable full-width picker with one row per language. Each row is tagged
		// with its language code and handled by LanguageClickListener, which receives the item and
		// the dialog.
		List<LanguageItem> languages = getLanguageList();
		
		Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.languages_dialog_tablet);
        dialog.setCancelable(false);
        dialog.setOwnerActivity(this);
		dialog.show();
		
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    	Window window = dialog.getWindow();
    	params.copyFrom(window.getAttributes());
    	params.width = WindowManager.LayoutParams.MATCH_PARENT;
    	params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    	window.setAttributes(params);
    	
        LinearLayout languagesLayout = (LinearLayout)dialog.findViewById(R.id.layoutLanguages);
        for (LanguageItem item : languages) {
			LinearLayout row = (LinearLayout)getLayoutInflater().inflate(R.layout.row_language, null);
			// Each row carries its language code as a tag, so click handling can identify the
			// language from the view alone.
			row.setTag(item.lang);
			row.setOnClickListener(new LanguageClickListener(this, item, dialog));
			
			ImageView img = (ImageView)row.findViewById(R.id.imageLanguage);
			TextView text = (TextView)row.findViewById(R.id.textLanguage);

			String imageUrl = "http://www.app-backend.example/" + item.flag;
			// Picasso loads the flag image asynchronously into the row's image view, so rows
			// appear before their flags do.
			Picasso.with(context).load(imageUrl).into(img);
			
			text.setText(item.name);
			
			languagesLayout.addView(row);
			
			// Separator
			View view = new View(getApplicationContext());
			// Each row is followed by a white separator 20 pixels high.
			ViewGroup.LayoutParams separatorParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					20);
			view.setLayoutParams(separatorParams);
			view.setBackgroundColor(Color.parseColor("#FFFFFF"));
			
			languagesLayout.addView(view);
		}
	}
	
	/**
	 * Parses the "language_list" preference as a JSON array of objects with id, lang, name and
	 * flag. An entry missing one of these keys ends parsing, and the entries read before it are
	 * still returned.
	 */
	private List<LanguageItem> getLanguageList() {
		List<LanguageItem> languages = new ArrayList<LanguageItem>();
		
		String languagesString = prefs.getString("language_list", "");
		
		if (languagesString != "") {
			try {
				JSONArray newLangsArray = new JSONArray(languagesString);
				for (int i = 0; i < newLangsArray.length(); i++) {
					// Each element is turned back into text and parsed as its own JSON object.
					JSONObject newLang = new JSONObject(newLangsArray.get(i).toString());
					String id = newLang.getString("id");
					String lang = newLang.getString("lang");
					String name = newLang.getString("name");
					String flag = newLang.getString("flag");
					
					languages.add(new LanguageItem(id, lang, name, flag));
				}
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		}
		
		return languages;
	}
	
	/**
	 * Public entry point for the private downloader.
	 */
	public static Bitmap fetchBitmap(final String imageUrl) {
        return downloadBitmap(imageUrl);
    }
	
	/**
	 * Downloads and decodes an image synchronously, so it must not run on the main thread. It
	 * returns null when an IOException occurs or when the stream cannot be decoded into a bitmap.
	 */
	private static Bitmap downloadBitmap(final String url) {
		Bitmap bitmap = null;
		
        try {
        	HttpURLConnection httpConnection = (HttpURLConnection)
        											(new URL(url)).openConnection();
            httpConnection.setDoInput(true);
            httpConnection.connect();
            InputStream inputStream = httpConnection.getInputStream();
            
            bitmap = BitmapFactory.decodeStream(inputStream);
            httpConnection.disconnect();
        } catch (IOException ex) {
        	ex.printStackTrace();
        	bitmap = null;
        }
        
        return bitmap;
    }
	
	/**
	 * Encodes a bitmap as PNG and then as Base64 text. Base64.DEFAULT inserts line breaks into
	 * long output, and a null bitmap throws.
	 */
	public final static String encodeBitmapToBase64(Bitmap bitmap) {
		ByteArrayOutputStream byteArrayStream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayStream);
		
		return Base64.encodeToString(byteArrayStream.toByteArray(), Base64.DEFAULT);
	}
	
	/**
	 * Each configuration change this callback receives rebuilds the activity, which runs
	 * onSaveInstanceState and then the restore path in onCreate.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// recreate exists from Honeycomb on; older systems get the same effect by finishing and
		// restarting with the original intent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			recreate();
		} else {
			finish();
			startActivity(getIntent());
		}
	}
	
	/**
	 * Stores the chosen language under "app_lang" and switches the resource locale. Only text
	 * loaded after this call uses the new locale; views that are already shown keep their current
	 * strings.
	 */
	public final void setAppLanguage(String language) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("app_lang", language);
		PreferencesUtils.apply(editor);
		locale = new Locale(language);
		Resources res = getResources();
		res.getDisplayMetrics();
		Configuration configuration = res.getConfiguration();
		configuration.locale = locale;
		// The resources are updated with their own display metrics, so only the locale in the
		// configuration changes.
		res.updateConfiguration(configuration, res.getDisplayMetrics());
	}
}

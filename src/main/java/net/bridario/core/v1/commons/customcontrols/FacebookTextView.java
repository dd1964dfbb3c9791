/*
 * Gives a TextView the same Facebook wall-posting behaviour. init ties it to an Activity, the
 * default shared preferences and a new Facebook client. isLoggedIn loads the stored token and
 * expiry into the client and asks whether the session is valid. shareWallPost shows the feed
 * dialog directly, while loginAndShareWallPost authorizes with publish_actions and leaves the rest
 * to its login listener. Static getters expose the client and preferences to those listeners, and
 * calling any method before init fails on null fields.
 */
package net.bridario.core.v1.commons.customcontrols;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.Facebook;

import net.bridario.uctl8479id4300.R;

import unnamed.AppLogger;
import unnamed.FacebookTextViewLoginListener;
import unnamed.FacebookTextViewShareListener;
import unnamed.FacebookWallPoster;
import unnamed.ShareContent;
import unnamed.FacebookWallPost;

public class FacebookTextView extends TextView implements FacebookWallPoster{
	
	private Facebook facebook;
	private SharedPreferences preferences;
	private Activity activity;
	private int requestCode;
	
	public static Facebook getFacebook(FacebookTextView tv){
		return tv.facebook;
	}
	
	public static SharedPreferences getPreferences(FacebookTextView tv){
		return tv.preferences;
	}
	
	public FacebookTextView(Context context) {
		super(context);
	}

	public FacebookTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    public FacebookTextView(Context context, AttributeSet attrs, int defStyle){
    	super(context, attrs, defStyle);
    }

	/**
	 * args[0] becomes the Activity used for dialogs, toasts and preferences, and args[1] must be
	 * an Integer, or the cast throws.
	 */
	public final void init(Object... args) {//Activity activity, int requestCode
		this.activity=(Activity)args[0];
		this.requestCode=(Integer)args[1];
		preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
	}
	
	@Override
	public final boolean isLoggedIn() {
		final String access_token = preferences.getString("access_token", null);
	    final long expires = preferences.getLong("access_expires", 0);
	    if(access_token != null) facebook.setAccessToken(access_token);
	    if(expires != 0) facebook.setAccessExpires(expires);
	    AppLogger.log("Facebook Session valid: "+facebook.isSessionValid());
	    return facebook.isSessionValid();
	}

	@Override
	public final void shareWallPost(ShareContent share, String message, String link, Context applicationContext) {
		FacebookWallPost wallPost=(FacebookWallPost)share;
    	Bundle params = new Bundle();
        params.putString("name", wallPost.title);
        // Only caption is optional; name, description, picture and link are put even when their
        // values are null.
        if(wallPost.subtitle != null) params.putString("caption", wallPost.subtitle);
        params.putString("description", wallPost.description);
        params.putString("picture", wallPost.imageUrl);
        params.putString("link", wallPost.link);
		// Exceptions raised while opening the dialog are logged and reported with a long toast on
		// the bound Activity instead of reaching the caller.
		try{
        	facebook.dialog(activity, "feed", params, new FacebookTextViewShareListener(this, applicationContext, link, message));
        }catch(Exception ex){
			AppLogger.log(ex);
			showToast(R.string.facebook_error);
        }
	}
	
	@Override
	public final void loginAndShareWallPost(ShareContent share, String message, String link, Context applicationContext) {
		// This method shares nothing itself; the listener is given the content, message, link and
		// context that sharing needs.
		facebook.authorize(activity, new String[] {"publish_actions"}, 1, new FacebookTextViewLoginListener(this, share, message, link, applicationContext));
	}

	public Facebook getFacebookInstance(){
		return facebook;
	}
	
	public final void showToast(int res){
    	Toast.makeText(activity, res, Toast.LENGTH_LONG).show();
    }
}

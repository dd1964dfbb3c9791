/*
 * Gives a Button Facebook wall-posting behaviour. After init binds a host Activity, the default
 * shared preferences and a new Facebook client, isLoggedIn loads any saved token into that client,
 * and shareWallPost opens the feed dialog with the post's fields. loginAndShareWallPost first runs
 * authorization and hands the content to a login listener. The static getters let those listeners
 * reach the client and preferences. init must run before any other method, because facebook,
 * preferences and activity stay null until then.
 */
package net.bridario.core.v1.commons.customcontrols;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.android.Facebook;

import net.bridario.uctl8479id4300.R;

import unnamed.AppLogger;
import unnamed.FacebookButtonLoginListener;
import unnamed.FacebookShareListener;
import unnamed.FacebookWallPoster;
import unnamed.ShareContent;
import unnamed.FacebookWallPost;

public class FacebookButton extends Button implements FacebookWallPoster {
	private Facebook facebook;
	private SharedPreferences preferences;
	private Activity activity;
	private int requestCode;
	
	public static Facebook getFacebook(FacebookButton btn){
		return btn.facebook;
	}
	
	public static SharedPreferences getPreferences(FacebookButton btn){
		return btn.preferences;
	}
	
	public FacebookButton(Context context) {
		super(context);
	}

	public FacebookButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    public FacebookButton(Context context, AttributeSet attrs, int defStyle){
    	super(context, attrs, defStyle);
    }

	/**
	 * args[0] must be an Activity and args[1] an Integer. Fewer arguments, or other types, throw
	 * at the failing index or cast.
	 */
	public final void init(Object... args) {//Activity activity, int requestCode
		this.activity=(Activity)args[0];
		this.requestCode=(Integer)args[1];
		preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
	}
	
	@Override
	public final boolean isLoggedIn() {
		// Missing keys give null and 0, and the two checks below treat those as nothing saved, so
		// the client keeps its current token and expiry. For example, a saved token with no saved
		// expiry sets only the token.
		final String access_token = preferences.getString("access_token", null);
	    final long expires = preferences.getLong("access_expires", 0);
	    if(access_token != null) facebook.setAccessToken(access_token);
	    if(expires != 0) facebook.setAccessExpires(expires);
	    AppLogger.log("Facebook Session valid: "+facebook.isSessionValid());
	    return facebook.isSessionValid();
	}

	@Override
	public final void shareWallPost(ShareContent share, String message, String link, Context applicationContext) {
		// The cast sits outside the try, so a ShareContent of another type throws to the caller
		// instead of showing the error toast.
		FacebookWallPost wallPost=(FacebookWallPost)share;
    	Bundle params = new Bundle();
        params.putString("name", wallPost.title);
        if(wallPost.subtitle != null) params.putString("caption", wallPost.subtitle);
        params.putString("description", wallPost.description);
        params.putString("picture", wallPost.imageUrl);
        params.putString("link", wallPost.link);
		try{
        	facebook.dialog(activity, "feed", params, new FacebookShareListener(this, message, applicationContext));
        }catch(Exception ex){
			AppLogger.log(ex);
			showToast(R.string.facebook_error);
        }
	}

	@Override
	public final void loginAndShareWallPost(ShareContent share, String message, String link, Context applicationContext) {
		facebook.authorize(activity, new String[] {"publish_actions"}, 1, new FacebookButtonLoginListener(this, share, message, link, applicationContext));
	}
	
	public Facebook getFacebookInstance(){
		return facebook;
	}
	
	public final void showToast(int res){
    	Toast.makeText(activity, res, Toast.LENGTH_LONG).show();
    }
}

/*
 * Contract for checking login and posting ShareContent to a Facebook wall, either directly or with
 * a login step first.
 */
package unnamed;

import android.content.Context;

public interface FacebookWallPoster {
    public boolean isLoggedIn();
    public void shareWallPost(ShareContent wallPost, String message, String link, Context context);
    public void loginAndShareWallPost(final ShareContent wallPost, final String message, final String link, final Context context);

}

/*
 * Posts one status to Twitter through twitter4j on a worker thread while a non-cancelable progress
 * dialog covers the fragment. doInBackground builds the client from the fragment's consumer key
 * and secret plus the access token pair saved in its preferences, and records the outcome in
 * resultCode. onPostExecute turns that code into a message. After a successful post it also starts
 * a FacebookShareTask with network "TW" and the shown notification's id.
 */
package unnamed;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import net.bridario.core.v2.tablet.fragments.DetailNotificationActivityTabletFragment;
import net.bridario.uctl8479id4300.R;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Publica el mensaje en Twitter con el token guardado del usuario
 */

public final class TwitterPostTask extends AsyncTask<String, String, Void> {

    final DetailNotificationActivityTabletFragment fragment;

    public TwitterPostTask(DetailNotificationActivityTabletFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * 0 means not posted, 1 posted, 2 the 187 error code; written on the worker thread and read in
     * onPostExecute.
     */
    int resultCode = 0;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        DetailNotificationActivityTabletFragment.setProgressDialog(fragment, new ProgressDialog(DetailNotificationActivityTabletFragment.getContextOf(fragment)));
        DetailNotificationActivityTabletFragment.getProgressDialog(fragment).setMessage("Loading...");
        DetailNotificationActivityTabletFragment.getProgressDialog(fragment).setCancelable(false);
        DetailNotificationActivityTabletFragment.getProgressDialog(fragment).show();
    }

    @Override
    protected Void doInBackground(String... args) {

        // Only the first argument is used, so execute must be given at least one string.
        String status = args[0];

        ConfigurationBuilder builder = new ConfigurationBuilder();
        builder.setOAuthConsumerKey(DetailNotificationActivityTabletFragment.getTwitterConsumerKey(fragment));
        builder.setOAuthConsumerSecret(DetailNotificationActivityTabletFragment.getTwitterConsumerSecret(fragment));

        // Access Token
        String access_token = DetailNotificationActivityTabletFragment.getPreferences(fragment).getString("oauth_token", "");
        // Access Token Secret
        String access_token_secret = DetailNotificationActivityTabletFragment.getPreferences(fragment).getString("oauth_token_secret", "");

        String consumerKey = "Consumer Key in Post Process : " + access_token;
        String consumerSecrectKey = "Consumer Secreat Key in post Process : " + access_token_secret;

        // Missing preference entries default to empty strings, which are passed to AccessToken as
        // they are.
        AccessToken accessToken = new AccessToken(access_token, access_token_secret);
        Twitter twitter = new TwitterFactory(builder.build()).getInstance(accessToken);

        try {
            // update status
            if (status.length() < 139) {
                // Only statuses shorter than 139 characters are sent; longer ones leave resultCode
                // 0, so the generic error message is shown.
                twitter.updateStatus(new StatusUpdate(status)).getText();
                resultCode = 1;
            }
        } catch (TwitterException te) {
            // Only error code 187 gets its own message; any other TwitterException leaves
            // resultCode 0.
            if (te.getErrorCode() == 187) {
                resultCode = 2;
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (resultCode == 1) {

            fragment.showMessage(R.string.facebook_confirm_publish);
            FacebookShareTask shareTask = new FacebookShareTask();
            shareTask.context = DetailNotificationActivityTabletFragment.getContextOf(fragment);
            shareTask.network = "TW";
            shareTask.notificationId = DetailNotificationActivityTabletFragment.getNotification(fragment).get_id();
            shareTask.execute(new String[0]);

        } else if (resultCode == 2) {
            fragment.showMessage(R.string.mensaje_duplicado_en_tu_timeline);
        } else {
            fragment.showMessage(R.string.error_interno);
        }

        // The dialog is dismissed after the message in every outcome.
        DetailNotificationActivityTabletFragment.dismissProgressDialog(fragment);
    }
}

/*
 * Turns each touch on a rating bar into whole stars, sets them on the bar and stores them in the
 * SurveyAnswer kept as the bar's tag; returning true consumes the event.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RatingBar;

import net.bridario.core.v2.tablet.fragments.EncuestasTabletFragment;

/**
 * Calculate the rating value when touching the rating bar
 */
public final class RatingTouchListener implements View.OnTouchListener {

    final EncuestasTabletFragment fragment;

    public RatingTouchListener(EncuestasTabletFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        SurveyAnswer answer = (SurveyAnswer) v.getTag();

        float touchPositionX = event.getX();
        float width = v.getWidth();
        // The touch's share of the width picks the star: at x 130 of 200 pixels starsf is 3.25 and
        // stars is 4.
        float starsf = (touchPositionX / width) * 5.0f;
        int stars = (int) starsf + 1;
        ((RatingBar) v).setRating(stars);

        if (((int) ((RatingBar) v).getRating()) == 0) {
            answer.value = "1";
        } else {
            answer.value = String.valueOf(((int) ((RatingBar) v).getRating()));
        }

        return true;
    }

}

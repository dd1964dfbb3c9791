package unnamed;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RatingBar;

/**
 * Listener para el NSNC de las respuestas de escala 1-5 estrellas.
 */

final class NsncRatingClickListener implements View.OnClickListener {

    /**
     * Toggles NSNC for a rating answer.
     */
    private final CheckBox nsnc;
    private final SurveyAnswer answer;
    private final RatingBar rb;
    final SurveyLoadTask owner;

    NsncRatingClickListener(SurveyLoadTask owner, CheckBox nsnc, SurveyAnswer answer,
                            RatingBar rb) {
        this.owner = owner;
        this.nsnc = nsnc;
        this.answer = answer;
        this.rb = rb;
    }

    @Override
    public void onClick(View v) {
        if (nsnc.isChecked()) {
            answer.value = "nsnc";
            rb.setVisibility(View.GONE);
        } else {
            rb.setVisibility(View.VISIBLE);
            // Whole stars such as "3", at least "1", as RatingTouchListener stores them.
            answer.value = String.valueOf(Math.max(1, (int) rb.getRating()));
        }
    }

}

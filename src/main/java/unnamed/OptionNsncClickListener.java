/*
 * Switches a multiple-choice question between the "nsnc" answer and its option boxes. Checking
 * hides the options, stores "nsnc" and marks the question answered. Unchecking first marks it
 * unanswered, then rebuilds answer.value from the boxes still checked, and shows the options
 * again.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import net.bridario.core.v2.tablet.fragments.EncuestasTabletFragment;

/**
 * Listener para el NSNC de las respuestas de opción múltiple
 */

final class OptionNsncClickListener implements View.OnClickListener {

    private final CheckBox nsnc;
    private final SurveyAnswer answer;
    private final LinearLayout options;
    private final SurveyQuestion sq;
    final SurveyLoadTask owner;

    OptionNsncClickListener(SurveyLoadTask owner, CheckBox nsnc, SurveyAnswer answer,
                            LinearLayout options, SurveyQuestion sq) {
        this.owner = owner;
        this.nsnc = nsnc;
        this.answer = answer;
        this.options = options;
        this.sq = sq;
    }

    @Override
    public void onClick(View v) {
        if (nsnc.isChecked()) {
            answer.value = "nsnc";
            options.setVisibility(View.GONE);
            EncuestasTabletFragment.getAnsweredQuestions(owner.fragment).put(this.sq.id, true);
        } else {
            String valoresPrincipales = "";

            EncuestasTabletFragment.getAnsweredQuestions(owner.fragment).put(this.sq.id, false);

            for (int x = 0; x < options.getChildCount(); x++) {

                CheckBox cb = null;
                View child = options.getChildAt(x);

                // The options layout alternates CheckBoxes with plain spacer Views; casting a
                // spacer throws ClassCastException, which the catch swallows.
                try {
                    cb = (CheckBox) child;

                    if (cb.isChecked()) {
                        valoresPrincipales += cb.getId() + ",";
                        EncuestasTabletFragment.getAnsweredQuestions(owner.fragment).put(this.sq.id, true);
                    }

                } catch (Exception e) {
                    // los separadores no son CheckBox
                }
            }
            // With boxes 1 and 3 checked the string is "1,3," and the trailing comma is cut to
            // "1,3"; with none checked answer.value keeps "nsnc".
            if (!valoresPrincipales.equals("")) {
                answer.value = valoresPrincipales.substring(0, (valoresPrincipales.length() - 1));
            }
            options.setVisibility(View.VISIBLE);
        }
    }

}

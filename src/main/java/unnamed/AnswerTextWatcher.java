/*
 * Keeps a text question's SurveyAnswer.value in step with its EditText: after each edit the
 * current text is stored, or "nsnc" once the field is empty.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

final class AnswerTextWatcher implements TextWatcher {

    private final SurveyAnswer answer;
    final SurveyLoadTask owner;

    AnswerTextWatcher(SurveyLoadTask owner, SurveyAnswer answer) {
        this.owner = owner;
        this.answer = answer;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > 0) {
            answer.value = s.toString();
        } else if (s.length() == 0) {
            // Clearing the field restores the "nsnc" value that SurveyLoadTask gives a new text
            // answer.
            answer.value = "nsnc";
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

}

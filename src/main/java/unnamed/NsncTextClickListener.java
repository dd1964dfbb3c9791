/*
 * Toggles a text question between the "nsnc" answer and its EditText. Checking the box hides the
 * field and stores "nsnc". Unchecking shows it again and copies its current text, which may be
 * empty, into the answer.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

final class NsncTextClickListener implements View.OnClickListener {

    private final CheckBox nsnc;
    private final SurveyAnswer answer;
    private final EditText resp;
    final SurveyLoadTask owner;

    NsncTextClickListener(SurveyLoadTask owner, CheckBox nsnc, SurveyAnswer answer,
                          EditText resp) {
        this.owner = owner;
        this.nsnc = nsnc;
        this.answer = answer;
        this.resp = resp;

    }

    @Override
    public void onClick(View v) {
        if (nsnc.isChecked()) {
            answer.value = "nsnc";
            resp.setVisibility(View.GONE);
        } else {
            resp.setVisibility(View.VISIBLE);
            answer.value = resp.getText().toString();
        }
    }

}

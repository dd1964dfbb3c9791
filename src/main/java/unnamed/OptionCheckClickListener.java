/*
 * Handles a click on one option CheckBox of a multiple-choice question. It keeps three things in
 * step: the boxes' checked states, the shared selected list, and values, which holds option ids as
 * strings. After each change answer.value is rewritten from values. Every click first marks the
 * question answered in the fragment's map. Android has already toggled the box when onClick runs,
 * so isChecked() gives the new state, and the branches below undo or confirm it.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;

import java.util.List;

import net.bridario.core.v2.tablet.fragments.EncuestasTabletFragment;

final class OptionCheckClickListener implements View.OnClickListener {

    private final SurveyQuestion sq;
    private final List<CheckBox> selected;
    private final CheckBox cb;
    private final List<String> values;
    private final SurveyAnswer answer;
    final SurveyLoadTask owner;

    OptionCheckClickListener(SurveyLoadTask owner, SurveyQuestion sq, List<CheckBox> selected, CheckBox cb, List<String> values, SurveyAnswer answer) {
        this.owner = owner;
        this.sq = sq;
        this.selected = selected;
        this.cb = cb;
        this.values = values;
        this.answer = answer;
    }

    @Override
    public void onClick(View v) {
        EncuestasTabletFragment.getAnsweredQuestions(owner.fragment).put(this.sq.id, true);

        // After the loop alreadySelected is the matching box when isAlready is true. Otherwise it
        // is the last box in selected, or null if the list is empty; with maxSelect 1 that last
        // box is the previous choice.
        CheckBox alreadySelected = null;
        boolean isAlready = false;

        for (int j = 0; j < selected.size(); j++) {
            alreadySelected = selected.get(j);
            if (alreadySelected.getId() == cb.getId()) {
                isAlready = true;
                break;
            }
        }

        // Integer.valueOf throws NumberFormatException when maxSelect is not a whole number.
        if (Integer.valueOf(this.sq.maxSelect).intValue() == 1) {

            // Solo se admite una opción

            if (!cb.isChecked()) {
                // A click on the chosen box re-checks it, so a single choice cannot be cleared
                // here.
                cb.setChecked(true);
            } else {
                if (alreadySelected != null) {
                    // Hay alguno ya seleccionado
                    alreadySelected.setChecked(false);
                    selected.remove(alreadySelected);
                    values.remove(String.valueOf(alreadySelected.getId()));
                    // values prints as "[2, 5]", so stripping the brackets stores "2, 5".
                    answer.value = values.toString().replace("[", "")
                            .replace("]", "");
                }
                cb.setChecked(true);
                selected.add(cb);
                values.add(String.valueOf(cb.getId()));
                answer.value = values.toString().replace("[", "").replace("]", "");
            }
        } else {
            // Se admiten varias opciones hasta el máximo indicado
            if (!cb.isChecked()) {
                if (isAlready) {
                    // The last remaining choice cannot be unchecked.
                    if (selected.size() == 1) {
                        cb.setChecked(true);
                    } else {
                        if (selected.size() == Integer.valueOf(this.sq.maxSelect).intValue()) {
                            selected.remove(cb);
                            cb.setChecked(false);
                            values.remove(String.valueOf(cb.getId()));
                            answer.value = values.toString().replace("[", "")
                                    .replace("]", "");
                        } else {
                            selected.remove(cb);
                            cb.setChecked(false);
                            values.remove(String.valueOf(cb.getId()));
                            answer.value = values.toString().replace("[", "")
                                    .replace("]", "");
                        }
                    }
                }
            } else {
                if (selected.size() < Integer.valueOf(this.sq.maxSelect).intValue()) {
                    selected.add(cb);
                    cb.setChecked(true);
                    values.add(String.valueOf(cb.getId()));
                    answer.value = values.toString().replace("[", "").replace("]", "");
                } else {
                    // At the limit the new tick is undone: with maxSelect "2" and two boxes
                    // chosen, a third click leaves the box unchecked.
                    cb.setChecked(false);
                }
            }
        }
    }
}

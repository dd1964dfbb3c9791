/*
 * Loads one survey over HTTP off the main thread and builds its questions inside an
 * EncuestasTabletFragment. doInBackground fetches the body and stores a response code in the
 * fragment. onPostExecute reads that code and either parses the JSON and inflates one block per
 * question, or shows the already-answered state. Each rendered question gets a SurveyAnswer,
 * appended to the fragment's answers list and handed to listeners that rewrite its value as the
 * user interacts. enableProgress has effect only if called before execute, because onPreExecute
 * reads the flag.
 */
package unnamed;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.bridario.core.v2.tablet.fragments.EncuestasTabletFragment;
import net.bridario.uctl8479id4300.R;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SurveyLoadTask extends AsyncTask<String, Void, String> {
    /**
     * Fragment whose views, lists and progressDialog this task fills; the option listeners reach
     * it through their owner field.
     */
    final EncuestasTabletFragment fragment;
    /**
     * False by default, so a task that never calls enableProgress runs with no dialog.
     */
    private boolean showProgress = false;

    public SurveyLoadTask(EncuestasTabletFragment fragment) {
        super();
        this.fragment = fragment;
    }

    /**
     * Habilita el mostrar la barra de progreso en forma de diálogo
     */
    public void enableProgress() {
        this.showProgress = true;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // A detached fragment gets no dialog, and progressDialog keeps whatever it held before.
        if (fragment.isAdded()) {
            if (showProgress) {
                fragment.progressDialog = new ProgressDialog(fragment.getActivity());
                fragment.progressDialog.setTitle(fragment.getActivity().getResources().getString(R.string.check_surveys));
                fragment.progressDialog.setMessage(fragment.getActivity().getResources().getString(R.string.procesando));
                fragment.progressDialog.show();
            }
        }
    }

    @Override
    protected String doInBackground(String... unused) {
        // Runs on a worker thread; fetchSurvey also stores the response code that onPostExecute
        // reads back on the main thread.
        return fetchSurvey();
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);

        if (fragment.progressDialog != null) {
            // Solo si existe el dialog, es decir, si se configuró enableProgress()
            if (fragment.isAdded()) {
                fragment.progressDialog.dismiss();
            }
        }

        // A null response means the request failed or the status was neither 200 nor 404. Nothing
        // on screen changes then.
        if (response != null) {
            // Code 1 comes from a 200 and code 2 from a 404; any other value matches no case, so
            // nothing is drawn.
            switch (EncuestasTabletFragment.getResponseCode(fragment)) {
                case 1:
                    if (fragment.isAdded()) {
                        // Filled only after the questions loop, so a failure before that leaves
                        // the title and every question view untouched.
                        Survey survey = new Survey();

                        try {
                            // A body that is not a JSON object throws here and reaches the outer
                            // catch.
                            JSONObject response_main = new JSONObject(response);

                            // These top-level fields are required. A missing one throws to the
                            // outer catch, which leaves case 1 without building any view.
                            String id = response_main.getString("id");
                            String title = response_main.getString("title");
                            String description = response_main.getString("description");
                            String start = response_main.getString("start");
                            String end = response_main.getString("end");

                            // A missing or non-array questions field aborts the whole case, while
                            // a bad single entry is only skipped by the inner catch.
                            JSONArray questions = response_main.getJSONArray("questions");
                            for (int i = 0; i < questions.length(); i++) {
                                try {
                                    JSONObject question = questions.getJSONObject(i);
                                    String questionID = question.getString("id");
                                    String questionName = question.getString("question");
                                    // Both are compared as text later: hasnsnc against "0" and
                                    // idPollType against "1", "2" and "3".
                                    String questionHasNSNC = question.getString("hasnsnc");
                                    String questionType = question.getString("idPollType");

                                    SurveyQuestion sq = new SurveyQuestion();
                                    // Only type "1" reads options and maxselect; a type "1" entry
                                    // lacking either is dropped before it reaches the list.
                                    switch (questionType) {
                                        case "1":
                                            JSONArray options = question.getJSONArray("options");
                                            ArrayList<String> optionTexts = new ArrayList<String>();
                                            // Options keep the JSON order, which decides the
                                            // CheckBox ids below: the first text gets id 1, the
                                            // second id 2.
                                            for (int x = 0; x < options.length(); x++) {
                                                String optionText = options.getString(x);
                                                optionTexts.add(optionText);
                                            }

                                            sq.options = optionTexts;
                                            // Kept as a string; OptionCheckClickListener parses it
                                            // with Integer.valueOf only when a box is clicked.
                                            sq.maxSelect = question.getString("maxselect");
                                            break;
                                    }

                                    sq.id = questionID;
                                    sq.type = questionType;
                                    sq.text = questionName;
                                    sq.hasNsnc = questionHasNSNC;

                                    // Questions are appended to the fragment's list, which later
                                    // also becomes survey.questions and drives the rendering loop.
                                    EncuestasTabletFragment.getQuestions(fragment).add(sq);
                                } catch (JSONException e) {
                                    // Se omite la pregunta mal formada
                                }
                            }

                            // El fragmento puede haberse desvinculado mientras se procesaba la respuesta
                            if (!fragment.isAdded()) {
                                // Leaving here skips rendering, but questions already appended
                                // stay in the fragment's list.
                                break;
                            }
                            survey.id = id;
                            survey.title = title;
                            survey.description = description;
                            survey.start = start;
                            survey.end = end;
                            survey.questions = EncuestasTabletFragment.getQuestions(fragment);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            break;
                        }
                        // The header views are filled only after parsing succeeded and the
                        // fragment is still attached.
                        EncuestasTabletFragment.getTitleView(fragment).setText(survey.title);
                        EncuestasTabletFragment.getTitleView(fragment).setTypeface(AppConfig
                                .getTitleTypeface(fragment.getActivity()));

                        EncuestasTabletFragment.getDescriptionView(fragment).setText(survey.description);
                        EncuestasTabletFragment.getDescriptionView(fragment).setTypeface(AppConfig
                                .getDescriptionTypeface(fragment.getActivity()));

                        // Four parts joined with no added spaces: the two resource strings around
                        // the start and end dates, each passed through NetworkUtils.formatDate.
                        EncuestasTabletFragment.getValidityView(fragment).setText(
                                fragment.getActivity().getResources().getString(R.string.valido)
                                        + NetworkUtils.formatDate(survey.start)
                                        + fragment.getActivity().getResources().getString(R.string.hasta)
                                        + NetworkUtils.formatDate(survey.end));

                        EncuestasTabletFragment.getValidityView(fragment).setTypeface(AppConfig
                                .getTitleTypeface(fragment.getActivity()));

                        // A type other than "1", "2" or "3" matches no case and gets no view, no
                        // answer and no divider.
                        for (int i = 0; i < EncuestasTabletFragment.getQuestions(fragment).size(); i++) {
                            SurveyQuestion sq =
                                    EncuestasTabletFragment.getQuestions(fragment).get(i);
                            switch (sq.type) {
                                // Every multiple-choice question starts unanswered in the map,
                                // which the option and "nsnc" listeners later set;
                                // countMultipleChoiceQuestion runs once per such question.
                                case "1":

                                    // pregunta "multiples"
                                    EncuestasTabletFragment.getAnsweredQuestions(fragment).put(sq.id, false);
                                    EncuestasTabletFragment.countMultipleChoiceQuestion(fragment);

                                    // Its value is not set here; only the option and "nsnc"
                                    // listeners give it one.
                                    SurveyAnswer answer = new SurveyAnswer();

                                    // Created per question and shared by every option listener of
                                    // it, so the maxSelect limit only counts this question's
                                    // boxes.
                                    final List<CheckBox> selected =
                                            new ArrayList<CheckBox>();
                                    final List<String> values =
                                            new ArrayList<String>();

                                    answer.questionId = sq.id;
                                    final List<String> optionTexts = sq.options;

                                    LayoutInflater inflater =
                                            fragment.getActivity().
                                                    getLayoutInflater();

                                    // Inflated without a parent; it is attached only later,
                                    // through addView on the questions container.
                                    View questionView = inflater.inflate
                                            (R.layout.list_item_survey_questions_tablet, null);
                                    final LinearLayout options = (LinearLayout)
                                            questionView.findViewById(R.id.layoutQuestions);

                                    TextView text =
                                            (TextView) questionView.findViewById(R.id.titleSurvey);
                                    text.setText(sq.text);
                                    text.setTypeface(AppConfig.getTitleTypeface(fragment.getActivity()));
                                    // Question titles use 15 sp and option texts 13 sp, since
                                    // setTextSize takes scaled pixels by default.
                                    text.setTextSize(15);

                                    TextView limit = (TextView) questionView
                                            .findViewById(R.id.maxAnswersSurvey);
                                    limit.setTextColor(Color.parseColor(
                                            AppConfig.getInstance(fragment.getActivity()).accentColor));
                                    // The limit label is the max resource string followed directly
                                    // by the raw maxselect text.
                                    limit.setText(fragment.getActivity().getResources().getString(R.string.max)
                                            + EncuestasTabletFragment.getQuestions(fragment).get(i).maxSelect);

                                    final CheckBox nsncChoice =
                                            (CheckBox) questionView.findViewById(R.id.checkNSNC);
                                    // Only the exact text "0" hides the "nsnc" box, and any other
                                    // hasnsnc value shows it; the text and rating blocks below
                                    // follow the same rule.
                                    if (sq.hasNsnc.equals("0")) {
                                        nsncChoice.setVisibility(View.GONE);
                                    } else {
                                        nsncChoice.setVisibility(View.VISIBLE);
                                    }
                                    // The "nsnc" listener gets the options layout so it can hide
                                    // it and rebuild the answer from its checked boxes.
                                    nsncChoice.setOnClickListener
                                            (new OptionNsncClickListener(this, nsncChoice, answer, options, sq));

                                    for (int j = 0; j < optionTexts.size(); j++) {
                                        // Ids 1 to n repeat in every multiple-choice question; the
                                        // listeners only compare them within one question's
                                        // selected list or options layout.
                                        final CheckBox cb = new CheckBox(fragment.getActivity());
                                        cb.setButtonDrawable(fragment.getActivity().getResources()
                                                .getDrawable(R.drawable.selector_option_tablet));
                                        // 2 dp in pixels, rounded: at density 1.5 this is (int)
                                        // (3.0 + 0.5) = 3 pixels added to the left padding.
                                        int px = (int) (2 * fragment.getActivity()
                                                .getResources().getDisplayMetrics().density + 0.5f);
                                        cb.setPadding(px + cb.getPaddingLeft(), cb.getPaddingTop(),
                                                cb.getPaddingRight(), cb.getPaddingBottom());
                                        cb.setText(optionTexts.get(j));
                                        cb.setTextSize(13);
                                        cb.setTextColor(Color.parseColor("#808080"));
                                        cb.setId(j + 1); // el id se envía como valor de la opción
                                        cb.setTypeface(AppConfig.getTextTypeface
                                                (fragment.getActivity()));
                                        // Each box gets its own listener, but all of them share
                                        // sq, selected, values and answer.
                                        cb.setOnClickListener
                                                (new OptionCheckClickListener(this, sq, selected, cb, values, answer));
                                        options.addView(cb);

                                        // A 30-pixel white spacer follows each option in the same
                                        // layout, which is why OptionNsncClickListener must skip
                                        // children that are not CheckBoxes.
                                        View divider = new View(fragment.getActivity());
                                        LayoutParams lp = new LayoutParams
                                                (LayoutParams.MATCH_PARENT, 30);
                                        divider.setLayoutParams(lp);
                                        divider.setBackgroundColor(Color.parseColor("#FFFFFF"));
                                        options.addView(divider);
                                    }

                                    // Added even if the question is never touched, so the answers
                                    // list holds one entry per rendered question, in rendering
                                    // order.
                                    EncuestasTabletFragment.getAnswers(fragment).add(answer);
                                    EncuestasTabletFragment.getQuestionsContainer(fragment).addView(questionView);
                                    // A 1-pixel grey divider closes every question block, whatever
                                    // its type.
                                    View divider = new View(fragment.getActivity());
                                    LayoutParams lp = new LayoutParams
                                            (LayoutParams.MATCH_PARENT, 1);
                                    divider.setLayoutParams(lp);
                                    divider.setBackgroundColor(Color.parseColor("#CCCCCC"));
                                    EncuestasTabletFragment.getQuestionsContainer
                                            (fragment).addView(divider);

                                    break;
                                case "2":

                                    // tipo respuesta de texto

                                    SurveyAnswer textAnswer = new SurveyAnswer();

                                    textAnswer.questionId = sq.id;
                                    // Text answers start as "nsnc", the value AnswerTextWatcher
                                    // also stores for an empty field, so an untouched field and a
                                    // cleared one read alike.
                                    textAnswer.value = "nsnc";

                                    LayoutInflater textInflater = fragment.getActivity().
                                            getLayoutInflater();
                                    View textQuestionView = textInflater.inflate
                                            (R.layout.list_item_survey_texfield_tablet, null);

                                    final EditText resp =
                                            (EditText) textQuestionView.findViewById(R.id.editTextRespuesta);
                                    resp.setTag(textAnswer);
                                    resp.setTypeface(AppConfig.getTextTypeface
                                            (fragment.getActivity()));
                                    resp.setTextSize(13);
                                    // The watcher rewrites the answer on every edit; while the
                                    // "nsnc" box is checked the field is hidden, so typing cannot
                                    // overwrite the stored "nsnc".
                                    resp.addTextChangedListener(new AnswerTextWatcher(this, textAnswer));

                                    TextView pregunta =
                                            (TextView) textQuestionView.findViewById(R.id.titleSurvey);
                                    pregunta.setText(sq.text);
                                    pregunta.setTypeface(AppConfig.getTitleTypeface(fragment.getActivity()));
                                    pregunta.setTextSize(15);

                                    CheckBox nsncText = (CheckBox) textQuestionView.findViewById(R.id.checkNSNC);
                                    if (sq.hasNsnc.equals("0")) {
                                        nsncText.setVisibility(View.GONE);
                                    } else {
                                        nsncText.setVisibility(View.VISIBLE);
                                    }
                                    // The "nsnc" listener gets the EditText so that unchecking can
                                    // copy its current text back into the answer.
                                    nsncText.setOnClickListener
                                            (new NsncTextClickListener(this, nsncText, textAnswer, resp));

                                    // The view is added before the answer here, unlike the
                                    // multiple-choice block; both the container and the answers
                                    // list still grow in question order.
                                    EncuestasTabletFragment.getQuestionsContainer(fragment).addView(textQuestionView);
                                    EncuestasTabletFragment.getAnswers(fragment).add(textAnswer);

                                    View textDivider = new View(fragment.getActivity());
                                    LayoutParams textDividerParams = new LayoutParams
                                            (LayoutParams.MATCH_PARENT, 1);
                                    textDivider.setLayoutParams(textDividerParams);
                                    textDivider.setBackgroundColor(Color.parseColor("#CCCCCC"));
                                    EncuestasTabletFragment.getQuestionsContainer
                                            (fragment).addView(textDivider);

                                    break;
                                case "3":

                                    // tipo puntuación
                                    LayoutInflater ratingInflater = fragment.
                                            getActivity().getLayoutInflater();
                                    View ratingQuestionView = ratingInflater.inflate
                                            (R.layout.list_item_survey_puntuation_tablet, null);

                                    SurveyAnswer ratingAnswer = new SurveyAnswer();

                                    ratingAnswer.questionId = sq.id;
                                    // Ratings start at "1", the same floor RatingTouchListener and
                                    // NsncRatingClickListener apply, so an untouched bar already
                                    // holds a whole-star answer.
                                    ratingAnswer.value = "1";

                                    TextView preguntaPuntuacion = (TextView) ratingQuestionView.findViewById(R.id.titleSurvey);
                                    preguntaPuntuacion.setText(sq.text);
                                    preguntaPuntuacion.setTypeface(AppConfig.getTitleTypeface(fragment.getActivity()));
                                    preguntaPuntuacion.setTextSize(15);

                                    RatingBar rb = (RatingBar) ratingQuestionView.findViewById(R.id.ratingBar);

                                    LinearLayout ratingLayout =
                                            new LinearLayout(fragment.getActivity());
                                    LayoutParams ratingLayoutParams = new LayoutParams
                                            (LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                                    ratingLayout.setLayoutParams(ratingLayoutParams);
                                    ratingLayout.setOrientation(LinearLayout.VERTICAL);
                                    ratingLayout.setGravity(Gravity.CENTER);

                                    // The bar is drawn at half a star while its answer says "1";
                                    // RatingTouchListener sets both together on the first touch.
                                    rb.setRating(0.5f);
                                    rb.setMax(5);
                                    // The tag is how the fragment's single shared
                                    // RatingTouchListener finds which answer a touched bar belongs
                                    // to.
                                    rb.setTag(ratingAnswer);
                                    rb.setOnTouchListener(fragment.ratingTouchListener);

                                    CheckBox nsncRating = (CheckBox) ratingQuestionView.findViewById(R.id.checkNSNC);
                                    if (sq.hasNsnc.equals("0")) {
                                        nsncRating.setVisibility(View.GONE);
                                    } else {
                                        nsncRating.setVisibility(View.VISIBLE);
                                    }
                                    // Unchecking "nsnc" stores the bar's whole-star rating, at
                                    // least "1".
                                    nsncRating.setOnClickListener
                                            (new NsncRatingClickListener(this, nsncRating, ratingAnswer, rb));

                                    EncuestasTabletFragment.getAnswers(fragment).add(ratingAnswer);
                                    EncuestasTabletFragment.getQuestionsContainer(fragment).addView(ratingQuestionView);

                                    View ratingDivider = new View(fragment.getActivity());
                                    LayoutParams ratingDividerParams = new LayoutParams
                                            (LayoutParams.MATCH_PARENT, 1);
                                    ratingDivider.setLayoutParams(ratingDividerParams);
                                    ratingDivider.setBackgroundColor(Color.parseColor("#CCCCCC"));
                                    EncuestasTabletFragment.getQuestionsContainer
                                            (fragment).addView(ratingDivider);

                                    break;
                            }
                        }
                    }
                    // Case 1 ends here even when the fragment was detached and nothing was built.
                    break;
                case 2:
                    // A 404 shows the already-answered text in the title view and hides the submit
                    // button and description; nothing is added to the questions or answers lists.
                    EncuestasTabletFragment.getSubmitButton(fragment).setVisibility(View.GONE);
                    EncuestasTabletFragment.getDescriptionView(fragment).setVisibility(View.GONE);
                    EncuestasTabletFragment.getTitleView(fragment).setText(fragment.getActivity()
                            .getResources().getString(R.string.already_answer));
                    break;
            }
        }
    }

    /**
     * Sends a GET to the survey URL with the X-API-KEY header. It returns the body on 200, "" on 404
     * and null otherwise. It sets the response code to 1 on 200 and 2 on 404; other statuses leave
     * it as it was, and network exceptions are caught and give null.
     */
    private String fetchSurvey() {

        // A new client is created on each call, so each run makes one independent request.
        HttpClient client = new DefaultHttpClient();
        HttpGet httpget = new HttpGet(EncuestasTabletFragment.getSurveyUrl(fragment));
        // The URL and the header value are both read from the fragment when the worker thread
        // runs, not when the task is built.
        httpget.setHeader("X-API-KEY", EncuestasTabletFragment.getApiKey(fragment));

        String resultado = null;

        try {
            HttpResponse response = client.execute(httpget);
            StatusLine status = response.getStatusLine();

            if (status.getStatusCode() == 200) {
                // The code is stored before the body is read; if reading then throws, code 1 stays
                // but null is returned, so onPostExecute draws nothing.
                EncuestasTabletFragment.setResponseCode(fragment, 1);

                // The body is copied whole into memory, and toString decodes it with the
                // platform's default charset.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                response.getEntity().writeTo(out);
                out.close();

                resultado = out.toString();

            } else if (status.getStatusCode() == 404) {
                // Encuesta ya respondida
                EncuestasTabletFragment.setResponseCode(fragment, 2);
                // The 404 body is closed and "" is returned, so onPostExecute reaches case 2.
                response.getEntity().getContent().close();
                resultado = "";
            }
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        }
        return resultado;
    }
}

/*
 * Shows one survey and posts this device's answers to it. onCreateView reads the API key and
 * device id from the default shared preferences and the survey id from the arguments, binds the
 * views and calls loadSurvey. loadSurvey resets the question and answer state and starts
 * SurveyLoadTask. onClick compares the answered entries with multipleChoiceQuestions, then
 * serialises answers with Gson for SurveySubmitTask, whose success path calls loadSurvey again.
 * The static accessors at the end expose the private fields and views to code outside the class,
 * so the lists, the counter and responseCode can change from there.
 */
package net.bridario.core.v2.tablet.fragments;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.bridario.uctl8479id4300.R;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import unnamed.NetworkUtils;
import unnamed.RatingTouchListener;
import unnamed.SurveyAnswer;
import unnamed.SurveyLoadTask;
import unnamed.SurveyQuestion;

/**
 * Tablet survey screen: SurveyLoadTask shows the survey of the category and its questions; the
 * submit button sends the answers once every multiple-choice question is answered. A survey this
 * device answered already comes back as 404 and shows already_answer. Arguments: "id_fragment" and
 * "com.bridario.puublix2.extra.survey_id".
 */
public class EncuestasTabletFragment extends Fragment implements View.OnClickListener {

    /**
     * getSurveyUrl appends the survey id and an idUser query parameter to this base.
     */
    static final String SURVEY_URL = "http://www.backend.example/api/survey/";
    /**
     * Passed to SurveySubmitTask.execute, which reads it back as params[0].
     */
    static final String ANSWER_URL = "http://www.backend.example/api/survey/answers";

    /**
     * Public and never created in this class, so it stays null unless code outside the class
     * assigns it.
     */
    public ProgressDialog progressDialog;
    /** Shared by every rating bar; each finds its answer in the bar's tag. */
    public View.OnTouchListener ratingTouchListener = new RatingTouchListener(this);

    /**
     * The "" defaults last only until onCreateView overwrites these fields. The two preference
     * reads fall back to "" when the key is missing.
     */
    private String surveyId = "";
    private String userId = "";
    private String apiKey = "";
    /**
     * Read and written only through getResponseCode and setResponseCode; 0 until something sets
     * it.
     */
    private int responseCode = 0;
    /**
     * Filled from outside through getQuestions and getAnswers, and cleared by loadSurvey before
     * each load.
     */
    private List<SurveyQuestion> questions = new ArrayList<>();
    private List<SurveyAnswer> answers = new ArrayList<>();
    /** Multiple-choice questions by id: true once answered. */
    private Map<String, Boolean> answeredQuestions = new LinkedHashMap<>();
    /**
     * Raised only by countMultipleChoiceQuestion and reset only by loadSurvey; onClick requires at
     * least this many true entries in answeredQuestions.
     */
    private int multipleChoiceQuestions = 0;

    private TextView titleView;
    private TextView descriptionView;
    private TextView validityView;
    private ViewGroup questionsContainer;
    private View submitButton;

    public EncuestasTabletFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.encuestas_tablet_fragment, container, false);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        apiKey = prefs.getString("X-API-KEY", "");
        userId = prefs.getString("id_device", "");
        // The fragment must be created with arguments, because getArguments() is dereferenced
        // directly.
        surveyId = getArguments().getString("com.bridario.puublix2.extra.survey_id");

        titleView = (TextView) rootView.findViewById(R.id.surveyTitle);
        descriptionView = (TextView) rootView.findViewById(R.id.surveyDescription);
        validityView = (TextView) rootView.findViewById(R.id.surveyValidity);
        questionsContainer = (ViewGroup) rootView.findViewById(R.id.surveyQuestions);
        submitButton = rootView.findViewById(R.id.surveySubmit);
        // The fragment itself is the listener, and onClick does not check which view fired, since
        // this button is the only view it is registered on.
        submitButton.setOnClickListener(this);

        // Every view creation, including recreation after the view is destroyed, fetches the
        // survey again.
        loadSurvey();
        return rootView;
    }

    /** Empties what SurveyLoadTask appends, then loads the survey again. */
    private void loadSurvey() {
        // The lists, the map and the counter are cleared before loading, so a reload does not add
        // to the old state. Without the reset, a survey with 3 multiple-choice questions would
        // leave multipleChoiceQuestions at 6 after one reload.
        questions.clear();
        answers.clear();
        answeredQuestions.clear();
        multipleChoiceQuestions = 0;
        // Old question views are removed for the same reason: the load adds new ones into this
        // container.
        questionsContainer.removeAllViews();
        validityView.setText("");
        // When offline, only a toast appears and the screen stays empty after the reset above.
        if (NetworkUtils.isConnected(getActivity())) {
            SurveyLoadTask task = new SurveyLoadTask(this);
            // The progress is enabled on the task before execute starts it.
            task.enableProgress();
            task.execute();
        } else {
            Toast.makeText(getActivity(), R.string.no_dispone_de_una_conexion_activa_de_internet, Toast.LENGTH_SHORT).show();
        }
    }

    /** The submit button: every multiple-choice question must be answered first. */
    @Override
    public void onClick(View v) {
        // Only entries whose value is true are counted, not the map's size, because a question can
        // be present with the value false.
        int answered = 0;
        for (Boolean done : answeredQuestions.values()) {
            if (done) {
                answered++;
            }
        }
        // For example, 4 multiple-choice questions with 3 true entries gives 3 < 4, so the toast
        // is shown and nothing is sent. A survey with no multiple-choice questions always passes
        // this check.
        if (answered < multipleChoiceQuestions) {
            Toast.makeText(getActivity(), R.string.survey_incomplete, Toast.LENGTH_SHORT).show();
        } else if (!NetworkUtils.isConnected(getActivity())) {
            Toast.makeText(getActivity(), R.string.no_dispone_de_una_conexion_activa_de_internet, Toast.LENGTH_SHORT).show();
        } else {
            // The answers are serialised at click time, so the task sends a fixed JSON snapshot
            // even if answers changes while it runs.
            new SurveySubmitTask(this, new GsonBuilder().create().toJson(answers)).execute(ANSWER_URL);
        }
    }

    /** Posts the answers; on success the survey is loaded again and shows it was answered. */
    static final class SurveySubmitTask extends AsyncTask<String, Void, Integer> {
        /**
         * The task holds the fragment itself and reads apiKey, surveyId and userId from it on the
         * background thread.
         */
        final EncuestasTabletFragment fragment;
        private final String answersJson;

        SurveySubmitTask(EncuestasTabletFragment fragment, String answersJson) {
            this.fragment = fragment;
            this.answersJson = answersJson;
        }

        @Override
        protected Integer doInBackground(String... params) {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(params[0]);
            // The API key travels as a header, while the ids and answers travel in the form body.
            httpPost.addHeader("X-API-KEY", fragment.apiKey);
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<>(3);
                nameValuePairs.add(new BasicNameValuePair("idSurvey", fragment.surveyId));
                nameValuePairs.add(new BasicNameValuePair("idUser", fragment.userId));
                nameValuePairs.add(new BasicNameValuePair("answers", answersJson));
                // The body is URL-encoded as UTF-8, and the whole answers JSON is the value of a
                // single "answers" field.
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                HttpResponse response = httpClient.execute(httpPost);
                // The body is never read, only closed, so the connection's stream is released
                // before the status code is returned.
                response.getEntity().getContent().close();
                // Any HTTP status, including errors, is returned as is for onPostExecute to judge.
                return response.getStatusLine().getStatusCode();
            } catch (IOException e) {
                // An IOException becomes 0, which onPostExecute handles like any other status that
                // is not 200.
                return 0;
            }
        }

        @Override
        protected void onPostExecute(Integer status) {
            // The task can finish after the fragment has left its activity, when getActivity()
            // would be null, so nothing is shown then.
            if (!fragment.isAdded()) {
                return;
            }
            // Only exactly 200 counts as success; a 201 or a 0 from a failed request shows the
            // error toast.
            if (status == 200) {
                Toast.makeText(fragment.getActivity(), R.string.survey_sent, Toast.LENGTH_SHORT).show();
                // loadSurvey clears the lists and counters before fetching the survey again.
                fragment.loadSurvey();
            } else {
                Toast.makeText(fragment.getActivity(), "Error!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static List<SurveyQuestion> getQuestions(EncuestasTabletFragment fragment) {
        return fragment.questions;
    }

    public static Map<String, Boolean> getAnsweredQuestions(EncuestasTabletFragment fragment) {
        return fragment.answeredQuestions;
    }

    public static void countMultipleChoiceQuestion(EncuestasTabletFragment fragment) {
        // Nothing decrements this counter; only loadSurvey sets it back to 0.
        fragment.multipleChoiceQuestions++;
    }

    public static List<SurveyAnswer> getAnswers(EncuestasTabletFragment fragment) {
        return fragment.answers;
    }

    public static ViewGroup getQuestionsContainer(EncuestasTabletFragment fragment) {
        return fragment.questionsContainer;
    }

    public static TextView getTitleView(EncuestasTabletFragment fragment) {
        return fragment.titleView;
    }

    public static TextView getDescriptionView(EncuestasTabletFragment fragment) {
        return fragment.descriptionView;
    }

    public static TextView getValidityView(EncuestasTabletFragment fragment) {
        return fragment.validityView;
    }

    public static View getSubmitButton(EncuestasTabletFragment fragment) {
        return fragment.submitButton;
    }

    public static int getResponseCode(EncuestasTabletFragment fragment) {
        return fragment.responseCode;
    }

    public static void setResponseCode(EncuestasTabletFragment fragment, int responseCode) {
        fragment.responseCode = responseCode;
    }

    /** The survey of this category, asked for this device (404 once it has answered). */
    public static String getSurveyUrl(EncuestasTabletFragment fragment) {
        // For surveyId "12" and userId "abc" the result is SURVEY_URL + "12?idUser=abc"; both
        // values are appended exactly as stored.
        return SURVEY_URL + fragment.surveyId + "?idUser=" + fragment.userId;
    }

    public static String getApiKey(EncuestasTabletFragment fragment) {
        return fragment.apiKey;
    }
}

/*
 * Hosts the survey fragment in a plain FragmentActivity after signing in through BookingTestKit.
 * The tests check how survey 1 is shown, how each kind of answer records its value, and that a
 * submitted survey is stored by the backend stub and then shows as already answered. open() builds
 * the fragment with a fragment id and a survey id in its arguments, commits it synchronously, and
 * polls until the title is filled, because the survey loads asynchronously. The helpers reach into
 * the fragment's question container and answer list through static accessors.
 */
package net.bridario.core.v2.tablet.fragments;

import static net.bridario.core.v2.booking.BookingTestKit.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import net.bridario.core.v2.booking.BookingTestKit;
import net.bridario.uctl8479id4300.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stub.Backend;
import stub.SurveyApi;

/** The survey of category "Encuesta" (survey 1: choice of at most 2, free text, rating), as device 42. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class SurveyTabletTest {
    private FragmentActivity host;
    private EncuestasTabletFragment survey;

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @Before
    public void setUp() {
        Backend.reset();
        BookingTestKit.signIn(RuntimeEnvironment.getApplication());
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        survey = open();
    }

    private EncuestasTabletFragment open() {
        EncuestasTabletFragment fragment = new EncuestasTabletFragment();
        Bundle args = new Bundle();
        args.putString("id_fragment", "encuestas_fragment,110");
        args.putString("com.bridario.puublix2.extra.survey_id", "1");
        fragment.setArguments(args);
        // commitNow attaches the fragment synchronously, so its view exists for the wait below;
        // android.R.id.content is the activity's root content container.
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        waitFor("the survey", () -> text(fragment, R.id.surveyTitle).length() > 0);
        return fragment;
    }

    private static String text(EncuestasTabletFragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    private View question(int i) {
        // Each question sits at an even index (questions 0, 1 and 2 at children 0, 2 and 4), which
        // is why the first test counts six children for three questions.
        return EncuestasTabletFragment.getQuestionsContainer(survey).getChildAt(2 * i);
    }

    private CheckBox option(int id) {
        // Options are found by view id inside the question's options layout; ids 1, 2 and 3 match
        // the option numbers that show up in the recorded answers.
        return (CheckBox) question(0).findViewById(R.id.layoutQuestions).findViewById(id);
    }

    private String answer(int i) {
        // Answers are indexed by question position, and each holds its value as a string.
        return EncuestasTabletFragment.getAnswers(survey).get(i).value;
    }

    private void rate(float fraction) {
        RatingBar bar = (RatingBar) question(2).findViewById(R.id.ratingBar);
        // The bar needs a laid-out width to map a touch to a rating; at 500 px wide, x is 500
        // times the fraction, so 0.7 touches at 350 and 0.9 at 450.
        bar.layout(0, 0, 500, 50);
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent; the tests expect it alone to set the rating, reading "4" for
        // 0.7 and 5 for 0.9.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 500 * fraction, 10, 0));
    }

    @Test
    public void loadShowsTheSurveyWithItsThreeKindsOfQuestion() {
        assertEquals("Encuesta de satisfacción", text(survey, R.id.surveyTitle));
        assertEquals("Ayúdenos a mejorar nuestro servicio.", text(survey, R.id.surveyDescription));
        assertEquals("Válida del 01/01/2026 hasta el 31/12/2026", text(survey, R.id.surveyValidity));
        assertEquals(6, EncuestasTabletFragment.getQuestionsContainer(survey).getChildCount());
        assertEquals("Tinte", option(2).getText().toString());
        assertEquals("Máximo de respuestas: 2", ((TextView) question(0).findViewById(R.id.maxAnswersSurvey)).getText().toString());
        assertEquals("¿Qué mejoraría?", ((TextView) question(1).findViewById(R.id.titleSurvey)).getText().toString());
        assertTrue(question(1).findViewById(R.id.editTextRespuesta) instanceof EditText);
        assertEquals(5, ((RatingBar) question(2).findViewById(R.id.ratingBar)).getMax());
        // The rating question hides its no-answer box, while question 0 shows one.
        assertEquals(View.GONE, question(2).findViewById(R.id.checkNSNC).getVisibility());
    }

    @Test
    public void answersKeepTheirRules() {
        survey.getView().findViewById(R.id.surveySubmit).performClick();
        // Submitting with nothing answered is refused with a toast about the multiple-choice
        // questions.
        assertEquals("Responda todas las preguntas de opción múltiple", ShadowToast.getTextOfLatestToast());

        option(1).performClick();
        option(2).performClick();
        option(3).performClick();
        // The third click would exceed the maximum of 2, so the box is unchecked again and the
        // answer stays "1, 2".
        assertFalse(option(3).isChecked());
        assertEquals("1, 2", answer(0));
        assertTrue(EncuestasTabletFragment.getAnsweredQuestions(survey).get("1"));

        question(0).findViewById(R.id.checkNSNC).performClick();
        // Checking the no-answer box replaces the answer with "nsnc" and hides the options.
        assertEquals("nsnc", answer(0));
        assertEquals(View.GONE, question(0).findViewById(R.id.layoutQuestions).getVisibility());
        question(0).findViewById(R.id.checkNSNC).performClick();
        // Unchecking it restores the two choices, now written "1,2" without the space.
        assertEquals("1,2", answer(0));

        EditText text = (EditText) question(1).findViewById(R.id.editTextRespuesta);
        text.setText("Más horarios");
        assertEquals("Más horarios", answer(1));
        text.setText("");
        // Empty text counts as no answer and records "nsnc".
        assertEquals("nsnc", answer(1));

        rate(0.7f);
        assertEquals("4", answer(2));
    }

    @Test
    public void submittedAnswersAreStoredAndTheSurveyThenShowsItWasAnswered() {
        option(1).performClick();
        option(3).performClick();
        ((EditText) question(1).findViewById(R.id.editTextRespuesta)).setText("Más horarios");
        rate(0.9f);
        survey.getView().findViewById(R.id.surveySubmit).performClick();

        waitFor("the answered survey", () -> text(survey, R.id.surveyTitle).startsWith("Ya ha respondido"));
        // The stub keeps answers by survey id and then by device 42: question 1 holds "1, 3",
        // question 2 the text, and question 3 the 5 from a 0.9 rating.
        assertEquals("{1=1, 3, 2=Más horarios, 3=5}", SurveyApi.answers.get("1").get("42").toString());
        assertEquals(View.GONE, survey.getView().findViewById(R.id.surveySubmit).getVisibility());
        // Once answered, the questions are cleared and the submit button hidden.
        assertEquals(0, EncuestasTabletFragment.getQuestionsContainer(survey).getChildCount());

        // Reopening loads the survey fresh; the backend now reports it answered, so the title
        // changes and the description is hidden.
        survey = open();
        assertEquals("Ya ha respondido a esta encuesta. ¡Gracias!", text(survey, R.id.surveyTitle));
        assertEquals(View.GONE, survey.getView().findViewById(R.id.surveyDescription).getVisibility());
    }
}

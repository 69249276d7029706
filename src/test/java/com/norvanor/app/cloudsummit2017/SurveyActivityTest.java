/*
 * Robolectric tests of the event survey screen: the list shows one row per question, a complete
 * form is saved and then restored, saved answers are dropped once the question ids change, and an
 * empty multiple-answer pick or an incomplete form is refused. Before each test an attendee is
 * signed in, and the test waits for SharedResources.eventSurveyList. The rows are then used by
 * index: 0 is the rating, 1 single choice, 2 multiple answer and 3 the comment. The saved form is
 * read back as JSON from the eventEvaluation preference.
 */
package com.norvanor.app.cloudsummit2017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.gson.Gson;

import datacontract.SurveyResultItem;

import helper.SharedResources;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SurveyActivityTest extends AppTestCase {

    @Before
    public void signInAndLoadEvent() throws Exception {
        // The tests compare rows with SharedResources.eventSurveyList entry by entry, so no test
        // may open SurveyActivity before that list has arrived.
        signIn("alex@attendee.example");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return SharedResources.eventSurveyList != null;
            }
        });
    }

    /** The view of this id in row i; every row holds all four sections, hidden but one. */
    private static View row(SurveyActivity survey, int i, int id) {
        // getChildAt counts only the rows the ListView has laid out, so i must be a row that is on
        // screen; the four rows here are 0 to 3.
        return ((ListView) survey.findViewById(R.id.lvSurvey)).getChildAt(i).findViewById(id);
    }

    /**
     * getLatestAlertDialog returns the newest dialog Robolectric recorded, so if the click opens
     * none, a dialog from an earlier step comes back.
     */
    private static AlertDialog dialogFrom(SurveyActivity survey, int i, int button) {
        row(survey, i, button).performClick();
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Rates the event, answers the single and multiple choice questions, and submits. */
    private static void completeAndSubmit(SurveyActivity survey) {
        // Excellent is expected to be saved as rating 5.
        row(survey, 0, R.id.rdExcellent).performClick();
        // Item index 1 of row 1's dialog is expected to be saved as answerId e2a2 and shown again
        // as A colleague.
        shadowOf(dialogFrom(survey, 1, R.id.btnAnswer)).clickOnItem(1);
        AlertDialog topics = dialogFrom(survey, 2, R.id.btnMultiAnswer);
        // Items 0 and 2 are expected to be saved as [e3a1, e3a3] in pick order.
        shadowOf(topics).clickOnItem(0);
        shadowOf(topics).clickOnItem(2);
        // The picks count only after the positive button, which refuses an empty pick.
        topics.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Row 3, the comment, is left blank, yet the submission is still expected to succeed.
        click(survey, "Submit");
    }

    @Test
    public void showsNameAndOneRowPerQuestionByType() {
        SurveyActivity survey = open(SurveyActivity.class);

        assertEquals("Alex Attendee", text(survey, R.id.tvName));
        ListView rows = (ListView) survey.findViewById(R.id.lvSurvey);
        int[] sections = {R.id.llRating, R.id.llMultiChoice, R.id.llMultiAnswer, R.id.llComment};
        // Exactly four rows are expected, and row i must show the section for its question type.
        assertEquals(sections.length, rows.getChildCount());
        for (int i = 0; i < sections.length; i++) {
            assertEquals(View.VISIBLE, rows.getChildAt(i).findViewById(sections[i]).getVisibility());
            assertTrue(find(rows.getChildAt(i), SharedResources.eventSurveyList.get(i).question) != null);
        }
    }

    @Test
    public void completeFormIsPostedThankedAndRestoredOnNextVisit() throws Exception {
        completeAndSubmit(open(SurveyActivity.class));
        assertEquals("Thank you for your feedback", waitForToast());

        // Each answered row is checked by list position: 0 rating, 1 answerId, 2 multiAnswerList.
        SurveyResultItem saved = new Gson().fromJson(prefs().getString("eventEvaluation", ""), SurveyResultItem.class);
        assertEquals(5, saved.evaluationList.get(0).rating);
        assertEquals("e2a2", saved.evaluationList.get(1).answerId);
        assertEquals(Arrays.asList("e3a1", "e3a3"), saved.evaluationList.get(2).multiAnswerList);

        SurveyActivity again = open(SurveyActivity.class);
        assertTrue(((RadioButton) again.findViewById(R.id.rdExcellent)).isChecked());
        assertTrue(find(again.getWindow().getDecorView(), "A colleague") != null);
        // The multiple answers come back as one text, with each pick on its own line after a
        // bullet.
        assertTrue(find(again.getWindow().getDecorView(), "\u2022 Containers\n\u2022 Security") != null);
    }

    @Test
    public void savedAnswersAreDroppedWhenTheQuestionsChange() throws Exception {
        completeAndSubmit(open(SurveyActivity.class));
        assertEquals("Thank you for your feedback", waitForToast());
        // The reopened form is expected to be blank for rows 0 and 1 once eventSurveyList is
        // served with other question ids and the agenda runs.
        serve(withNewQuestionIds("eventSurveyList"));
        MainActivityTest.agenda();

        SurveyActivity again = open(SurveyActivity.class);
        assertFalse(((RadioButton) again.findViewById(R.id.rdExcellent)).isChecked());
        assertTrue(find(again.getWindow().getDecorView(), "A colleague") == null);
    }

    @Test
    public void multiAnswerDialogRefusesAnEmptyPick() throws Exception {
        AlertDialog topics = dialogFrom(open(SurveyActivity.class), 2, R.id.btnMultiAnswer);
        topics.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertEquals("Please select at least one answer", waitForToast());
        // The dialog must stay open after the refused click, so the attendee can still pick.
        assertTrue(topics.isShowing());
    }

    @Test
    public void incompleteFormIsRefusedAndNotSaved() throws Exception {
        SurveyActivity survey = open(SurveyActivity.class);
        // Only the rating is given, so the eventEvaluation preference must stay at its default.
        row(survey, 0, R.id.rdExcellent).performClick();
        click(survey, "Submit");

        assertEquals("Please complete the evaluation before submit", waitForToast());
        assertEquals("", prefs().getString("eventEvaluation", ""));
    }
}

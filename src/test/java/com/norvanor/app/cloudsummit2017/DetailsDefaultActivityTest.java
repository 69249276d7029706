/*
 * Tests DetailsDefaultActivity, opened by tapping an agenda row. It covers the session fields, the
 * slide buttons, the speakers, and the evaluation survey in lvSurvey. The helpers answer the
 * rating question in row 0, the single choice in row 1 and the multiple answer in row 3, then
 * submit and return the toast. Row 2, the comment, is never filled in, yet a submit still succeeds
 * once the other three are answered.
 */
package com.norvanor.app.cloudsummit2017;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.google.gson.JsonObject;

import datacontract.StaffItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class DetailsDefaultActivityTest extends AppTestCase {

    /** Taps the agenda row with this title on the main screen, once the agenda shows it. */
    static DetailsDefaultActivity details(MainActivity main, String title) throws Exception {
        // The wait is needed because the agenda fills only after its download.
        waitForText(main, title);
        click(main, title);
        return (DetailsDefaultActivity) follow(main);
    }

    static View row(DetailsDefaultActivity details, int position) {
        // idle lets the list lay out its rows. getChildAt counts the rows that are laid out, so a
        // position matches the adapter row only while every row is laid out from the top.
        idle();
        return ((ListView) details.findViewById(R.id.lvSurvey)).getChildAt(position);
    }

    static void rate(DetailsDefaultActivity details) {
        row(details, 0).findViewById(R.id.rdGood).performClick();
    }

    static void choose(DetailsDefaultActivity details) {
        row(details, 1).findViewById(R.id.btnAnswer).performClick();
        // Picks the second option in the dialog. After a restore it shows as "Somewhat relevant".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
    }

    static void pickMany(DetailsDefaultActivity details) {
        row(details, 3).findViewById(R.id.btnMultiAnswer).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Checks the first and third options, then confirms with the positive button. After a
        // restore they show as "• Talks\n• Panels".
        shadowOf(dialog).clickOnItem(0);
        shadowOf(dialog).clickOnItem(2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static String submit(DetailsDefaultActivity details) throws Exception {
        // The toast is reset so that the wait returns this submit's toast rather than an earlier
        // one.
        ShadowToast.reset();
        click(details, "Submit");
        return waitForToast();
    }

    @Test
    public void agendaRowOpensItsDetails() throws Exception {
        DetailsDefaultActivity details = details(MainActivityTest.agenda(), "Opening Keynote");

        assertEquals("Day 1", text(details, R.id.tvDay));
        // The day's date is split into the day of the month and a "month, weekday" label.
        assertEquals("5", text(details, R.id.tvDayOfDate));
        assertEquals("Mar, Tue", text(details, R.id.tvDate));
        assertEquals("09:00 - 10:00", text(details, R.id.tvTime));
        assertEquals("Opening Keynote", text(details, R.id.tvTitle));
        assertEquals("Where cloud platforms are heading in the next five years.", text(details, R.id.tvDescription));
        assertEquals(View.VISIBLE, details.findViewById(R.id.frBanner).getVisibility());
        // Unlike after signIn in the evaluation tests, no survey shows here.
        assertEquals(View.GONE, details.findViewById(R.id.llSurvey).getVisibility());
    }

    @Test
    public void slideButtonsShowOnlyWithAttachmentAndAct() throws Exception {
        MainActivity main = MainActivityTest.agenda();
        DetailsDefaultActivity details = details(main, "Opening Keynote");
        installMailApp();

        // View slide starts an ACTION_VIEW intent for the attachment's URL.
        click(details, "View slide");
        Intent view = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://event-site.example/slides/opening-keynote.pdf", view.getDataString());

        click(details, "Share slide");
        Intent mail = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_HTML_TEXT).contains("opening-keynote.pdf"));

        // main is still open, so follow takes the intent from this second tap.
        details = details(main, "Registration and Breakfast");
        assertEquals(View.GONE, details.findViewById(R.id.llButtons).getVisibility());
        // A session with no attachment hides both the slide buttons and the banner.
        assertEquals(View.GONE, details.findViewById(R.id.frBanner).getVisibility());
    }

    @Test
    public void speakersOpenTheirBiographyAndContacts() throws Exception {
        DetailsDefaultActivity details = details(MainActivityTest.agenda(), "Opening Keynote");
        installMailApp();
        View speaker = ((RecyclerView) details.findViewById(R.id.rvSpeaker)).getChildAt(0);

        // Each speaker row shows only the contact buttons that speaker has. Facebook is hidden
        // here, while email and Twitter still work.
        assertEquals(View.GONE, speaker.findViewById(R.id.btnFacebook).getVisibility());
        speaker.findViewById(R.id.btnEmail).performClick();
        assertArrayEquals(new String[]{"avery@speaker.example"},
                shadowOf(details).getNextStartedActivity().getStringArrayExtra(Intent.EXTRA_EMAIL));
        speaker.findViewById(R.id.btnTwitter).performClick();
        assertEquals("http://twitter.example/avery", shadowOf(details).getNextStartedActivity().getDataString());

        click(details, "Avery Example");
        Intent biography = shadowOf(details).getNextStartedActivity();
        // Only the target class is compared, because the biography is not opened in this test.
        assertEquals(DetailsBiographyActivity.class.getName(), biography.getComponent().getClassName());
        assertEquals("Principal Engineer", ((StaffItem) biography.getParcelableExtra("detail")).position);
    }

    @Test
    public void evaluationFormShowsForSignedInUserWhenRequired() throws Exception {
        MainActivity main = (MainActivity) signIn("alex@attendee.example");
        DetailsDefaultActivity details = details(main, "Opening Keynote");

        assertEquals(View.VISIBLE, details.findViewById(R.id.llSurvey).getVisibility());
        // The rows come in this order: rating, single choice, comment, multiple answer. Each row
        // shows only the section for its own type.
        int[] sections = {R.id.llRating, R.id.llMultiChoice, R.id.llComment, R.id.llMultiAnswer};
        for (int i = 0; i < sections.length; i++) {
            assertEquals(View.VISIBLE, row(details, i).findViewById(sections[i]).getVisibility());
        }

        details = details(main, "Registration and Breakfast");
        // A session that does not require an evaluation hides the survey, even for a user who is
        // signed in.
        assertEquals(View.GONE, details.findViewById(R.id.llSurvey).getVisibility());
    }

    @Test
    public void completeEvaluationIsPostedAndRestored() throws Exception {
        MainActivity main = (MainActivity) signIn("alex@attendee.example");
        DetailsDefaultActivity details = details(main, "Opening Keynote");
        rate(details);
        choose(details);
        pickMany(details);

        assertEquals("Thank you for your feedback", submit(details));
        // The posted answers are also saved in preferences under "a2", including the chosen
        // option's id.
        assertTrue(prefs().getString("a2", "").contains("q2a2"));

        // Opening the same session again fills each row from the saved answers.
        details = details(main, "Opening Keynote");
        assertEquals(R.id.rdGood, ((RadioGroup) row(details, 0).findViewById(R.id.rgAnswer)).getCheckedRadioButtonId());
        assertEquals("Somewhat relevant", ((Button) row(details, 1).findViewById(R.id.btnAnswer)).getText().toString());
        assertEquals("\u2022 Talks\n\u2022 Panels", ((Button) row(details, 3).findViewById(R.id.btnMultiAnswer)).getText().toString());
    }

    @Test
    public void savedAnswersAreDroppedWhenTheQuestionsChange() throws Exception {
        DetailsDefaultActivity details = details((MainActivity) signIn("alex@attendee.example"), "Opening Keynote");
        rate(details);
        choose(details);
        pickMany(details);
        assertEquals("Thank you for your feedback", submit(details));
        // The server now serves version 2 with a new id for every activity question.
        serve(withNewQuestionIds("activitySurveyList"));

        details = details(MainActivityTest.agenda(), "Opening Keynote");
        // -1 means no rating is checked, so the saved answers are not applied to the renamed
        // questions.
        assertEquals(-1, ((RadioGroup) row(details, 0).findViewById(R.id.rgAnswer)).getCheckedRadioButtonId());
    }

    @Test
    public void activityWithoutEvaluationFlagOpensOnceItsIntentIsParcelled() throws Exception {
        JsonObject data = sampleData();
        // The first activity in the sample data loses its isEvaluationRequired flag entirely.
        MainActivityTest.firstActivity(data).remove("isEvaluationRequired");
        serve(data);
        MainActivity main = (MainActivity) signIn("alex@attendee.example");
        waitForText(main, "Registration and Breakfast");
        click(main, "Registration and Breakfast");

        // The started intent goes through a Parcel and back, so the details screen is opened from
        // extras that were really parcelled while the flag was missing.
        Parcel parcel = Parcel.obtain();
        shadowOf(main).getNextStartedActivity().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        DetailsDefaultActivity details = open(DetailsDefaultActivity.class, Intent.CREATOR.createFromParcel(parcel));
        parcel.recycle();
        assertEquals("Registration and Breakfast", text(details, R.id.tvTitle));
        // A missing flag behaves like a session that needs no evaluation.
        assertEquals(View.GONE, details.findViewById(R.id.llSurvey).getVisibility());
    }

    @Test
    public void everyRequiredQuestionTypeMustBeAnswered() throws Exception {
        DetailsDefaultActivity details = details((MainActivity) signIn("alex@attendee.example"), "Opening Keynote");
        String incomplete = "Please complete the evaluation before submit";

        // The submit is refused while any required question type is unanswered, checked after each
        // step.
        assertEquals(incomplete, submit(details));
        rate(details);
        assertEquals(incomplete, submit(details));
        choose(details);
        assertEquals(incomplete, submit(details));
        pickMany(details);
        // The comment in row 2 is still empty, and the submit is accepted anyway.
        assertEquals("Thank you for your feedback", submit(details));
    }
}

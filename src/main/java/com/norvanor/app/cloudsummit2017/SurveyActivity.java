/*
 * Shows the event evaluation form, records the user's answers in one SurveyResultItem, and posts
 * it to the server as JSON. The answer list is built with one AnswerItem per entry of
 * SharedResources.eventSurveyList, in the same order. Because of that, a list position from the
 * adapter indexes both the questions and the answers. The adapter reports ratings, typed text, and
 * taps on choice questions back through three listener interfaces. Single- and multi-answer taps
 * open dialogs that write answer ids into surveyResult. On submit the typed text is flushed, each
 * required answer type is checked, and the JSON is saved to preferences before posting. That saved
 * copy is restored on the next visit when it still matches the current questions.
 */
package com.norvanor.app.cloudsummit2017;

import adapter.SurveyListViewAdapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import custom_control.NonScrollListView;

import datacontract.AnswerItem;
import datacontract.SurveyAnswerItem;
import datacontract.SurveyItem;
import datacontract.SurveyResultItem;

import helper.ClientPostAsync;
import helper.ConnectionHelper;
import helper.SharedResources;
import helper.StringHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SurveyActivity extends AppCompatActivity implements SurveyListViewAdapter.OnRadioButtonSelectedListener,
        SurveyListViewAdapter.OnEditTextUnfocusedListener, SurveyListViewAdapter.OnMultiChoiceSelectedListener {

    /**
     * postEvaluation writes this key and createEvaluation reads it. Nothing in this class removes
     * it, so even a submitted result is restored on the next visit.
     */
    private static final String EVENT_EVALUATION_KEY = "eventEvaluation";  // Preference key of the survey saved before posting

    private TextView tvName;
    private NonScrollListView lvSurvey;
    private FrameLayout flLoading;
    private ScrollView svMain;
    private LinearLayout llMain;

    private SharedPreferences prefs;

    private SurveyResultItem surveyResult;    // To store the survey result user selected
    /**
     * The adapter shares surveyResult with this activity. The dialogs below update the answers and
     * then call setAnswerText or notifyDataSetChanged so the list shows the change.
     */
    private SurveyListViewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey);

        // Show the back navigation
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initialize();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;

        switch (item.getItemId())
        {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Initiate the view and required variables
     */
    private void initialize() {

        getReferences();

        // Create or Use Shared Preference File
        prefs = getSharedPreferences(SharedResources.APP_INFO, Context.MODE_PRIVATE);

        // View references must be fetched first because bindData writes to tvName.
        // createEvaluation must come after prefs is set because it reads the saved survey.
        bindData();

        createEvaluation();
    }

    /**
     * Get UI components references
     */
    private void getReferences() {

        tvName = (TextView)findViewById(R.id.tvName);
        lvSurvey = (NonScrollListView) findViewById(R.id.lvSurvey);
        flLoading = (FrameLayout)findViewById(R.id.frLoading);
        svMain = (ScrollView)findViewById(R.id.svMain);
        llMain = (LinearLayout)findViewById(R.id.llMain);
    }

    /**
     * Bind name to view
     */
    private void bindData() {

        // Requires SharedResources.user to be set before this activity starts.
        tvName.setText(SharedResources.user.name);
    }

    /**
     * Initialize the survey result item which use to post to server
     */
    private void createEvaluation() {

        String surveyInfo = prefs.getString(EVENT_EVALUATION_KEY, "");

        // With no saved result, a fresh one is built. Otherwise the saved JSON is parsed and
        // rebuilt only when it no longer matches the current question list.
        if (StringHelper.isNullOrEmpty(surveyInfo)) {

            surveyResult = new SurveyResultItem();
            surveyResult.activityId = null;
            surveyResult.evaluationList = new ArrayList<>();

            for (SurveyItem item : SharedResources.eventSurveyList) {
                // One answer per question, in list order, so index i matches question i. The
                // rating of -1 marks the answer as unrated, which isEvaluationValidated rejects
                // for rating questions.
                surveyResult.evaluationList.add(new AnswerItem(item.id, item.type, null, null, -1));
            }

        } else {
            // Read from the saved local survey result
            Type surveyType = new TypeToken<SurveyResultItem>(){}.getType();
            surveyResult = new Gson().fromJson(surveyInfo, surveyType);

            // A saved result is reused only while its answers stand for the current questions.
            if (surveyResult != null && surveyResult.evaluationList != null && !surveyResult.isFor(SharedResources.eventSurveyList)) {
                // Reset the survey as it is back dated
                surveyResult = new SurveyResultItem();
                surveyResult.activityId = null;
                surveyResult.evaluationList = new ArrayList<>();

                for (SurveyItem item : SharedResources.eventSurveyList) {
                    surveyResult.evaluationList.add(new AnswerItem(item.id, item.type, null, null, -1));
                }
            }
        }

        // The adapter is created only after surveyResult exists, since it is handed the same
        // object.
        bindSurveyData();
    }

    /**
     * Bind the survey list to list view
     */
    private void bindSurveyData() {

        // This activity is passed three times, once for each listener role the adapter calls back
        // on.
        adapter = new SurveyListViewAdapter(getApplicationContext(), surveyResult, SharedResources.eventSurveyList,
                SurveyActivity.this, SurveyActivity.this, SurveyActivity.this);

        lvSurvey.setAdapter(adapter);
        lvSurvey.invalidate();
        lvSurvey.setFocusable(false);
    }

    /**
     * Post the completed survey to the server
     */
    private void postEvaluation() {
        // A null return from createJsonBody skips the whole post, including the loading overlay.
        String jsonString = createJsonBody();

        if (!StringHelper.isNullOrEmpty(jsonString)) {
            showLoading(true);

            // Save to local in case the post failed
            prefs.edit().putString(EVENT_EVALUATION_KEY, jsonString).apply();

            // The JSON is already saved at this point, so an offline or failed post still leaves
            // the answers to be restored by createEvaluation.
            if (ConnectionHelper.isConnected(getApplicationContext())) {

                // The session token travels as a query parameter. The request body is the JSON
                // string passed to executeOnExecutor below.
                ClientPostAsync postAsync = new ClientPostAsync(SharedResources.serverUrl + "evaluations.svc/eventEvaluation/?session=" + SharedResources.user.session,
                        new ClientPostAsync.OnPostCompleteListener() {
                            @Override
                            public void onPostCompleted(String result) {
                                // Proceed to deserialize the result
                                if (!StringHelper.isNullOrEmpty(result)) {
                                    deserializeEvaluation(result);

                                } else {
                                    showToast("Unable connect to server");
                                    showLoading(false);
                                }
                            }
                        });

                // Uses the thread pool executor so the post is not serialized behind other
                // AsyncTasks.
                postAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonString);

            } else {
                showToast(getResources().getString(R.string.offline));
                showLoading(false);
            }
        }
    }

    /**
     * Deserialize evaluation list to check the status
     * @param result
     */
    private void deserializeEvaluation(String result) {

        JSONObject tempJson = null;

        try {
            tempJson = new JSONObject(result);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (tempJson != null) {

            boolean isSuccess = false;

            try {
                // A missing "success" field leaves the flag false, so the response is reported
                // through showAPIError.
                isSuccess = tempJson.getBoolean("success");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (isSuccess) {

                showToast("Thank you for your feedback");

            } else {
                showAPIError(tempJson);
            }

            // Loading is hidden after either the thank-you toast or the error toast.
            showLoading(false);

        } else {
            showToast("Unable connect to server");
            showLoading(false);
        }

    }

    /**
     * Create evaluation json body
     * @return
     */
    private String createJsonBody() {
        String result;

        Type surveyType = new TypeToken<SurveyResultItem>(){}.getType();
        // Serialized with the same TypeToken used by createEvaluation to read it back, so the
        // saved and posted JSON round-trip.
        result = new Gson().toJson(surveyResult, surveyType);

        if (StringHelper.isNullOrEmpty(result)) {
            result = null;
        }

        return result;
    }

    /**
     * Check the evaluation form is completed or not
     * @return
     */
    private boolean isEvaluationValidated() {
        boolean result = true;

        // Stops at the first incomplete answer. Example: rating 4, then a multiple-choice answer
        // with no answerId, gives false on the second item. Type values other than 0, 1 and 3 are
        // not checked and never fail here.
        for (AnswerItem item : surveyResult.evaluationList) {

            switch (item.type) {
                // A rating below 0, including the initial -1, means the question was not rated.
                case 0: // Rating Bar
                    if (item.rating < 0)
                        result = false;
                    break;

                case 1: // Multiple Choice
                    // answerId is filled only by the single-choice dialog in
                    // showMultipleChoiceSelection.
                    if (StringHelper.isNullOrEmpty(item.answerId))
                        result = false;
                    break;

                case 3: // Multiple answer list
                    // Needs at least one id, which the multi-answer dialog guarantees whenever it
                    // saves.
                    if (item.multiAnswerList == null || item.multiAnswerList.size() < 1)
                        result = false;
                    break;
            }

            if (!result)
                break;
        }

        return result;
    }

    /**
     * Display toast notification in UI thread
     * @param message
     */
    private void showToast(final String message) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses the application context, so the toast does not depend on this activity.
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Display API error message
     * @param rootObject
     */
    private void showAPIError(final JSONObject rootObject) {

        String errorMsg = "";

        try {
            errorMsg = rootObject.getString("error");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!StringHelper.isNullOrEmpty(errorMsg)) {
            showToast(errorMsg);

        } else {
            showToast("Unable connect to server.");
        }

    }

    /**
     * Toggle loading view
     * @param isShow show or hide
     */
    private void showLoading(final boolean isShow) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                flLoading.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
        });

    }

    /**
     * Display multi choice answer dialog
     * @param position
     */
    private void showMultipleChoiceSelection(final int position) {

        // Questions without an answer list open no dialog.
        if (SharedResources.eventSurveyList.get(position).answerList != null) {
            CharSequence[] array;
            ArrayList<String> itemList = new ArrayList<>();

            for (SurveyAnswerItem item  : SharedResources.eventSurveyList.get(position).answerList) {
                itemList.add(item.answer);
            }

            // The array keeps answerList order, so the dialog's which index also indexes
            // answerList.
            array = itemList.toArray(new CharSequence[itemList.size()]);

            AlertDialog.Builder aBuilder = new AlertDialog.Builder(this);

            aBuilder.setItems(array, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Stores the chosen answer's id, while the adapter is given its display text.
                    surveyResult.evaluationList.get(position).answerId =
                            SharedResources.eventSurveyList.get(position).answerList.get(which).id;

                    adapter.setAnswerText(SharedResources.eventSurveyList.get(position).answerList.get(which).answer);
                }
            });

            aBuilder.show();
        }
    }


    /**
     * Opens a checkbox dialog for a multi-answer question, pre-checks earlier picks, and saves the
     * checked ids only when at least one is chosen.
     */
    private void showMultipleAnswerSelection(final int position) {

        if (SharedResources.eventSurveyList.get(position).answerList != null) {
            CharSequence[] array;
            ArrayList<String> itemList = new ArrayList<>();

            for (SurveyAnswerItem item  : SharedResources.eventSurveyList.get(position).answerList) {
                itemList.add(item.answer);
            }

            array = itemList.toArray(new CharSequence[itemList.size()]);
            // The checked state is kept in this array, which is shared by the item listener and
            // the OK handler.
            final boolean[] checkItems = new boolean[array.length];

            // Check the previous selected item
            if (surveyResult.evaluationList.get(position).multiAnswerList != null && surveyResult.evaluationList.get(position).multiAnswerList.size() > 0) {
                // Each saved id checks the first answer with an equal id. Ids that match no answer
                // are ignored.
                for (String answerId : surveyResult.evaluationList.get(position).multiAnswerList) {
                    for (int i=0 ; i<SharedResources.eventSurveyList.get(position).answerList.size() ; i++) {
                        if (SharedResources.eventSurveyList.get(position).answerList.get(i).id.equals(answerId)) {
                            checkItems[i] = true;
                            break;
                        }
                    }
                }
            }

            AlertDialog.Builder aBuilder = new AlertDialog.Builder(this);

            aBuilder.setMultiChoiceItems(array, checkItems, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    // Update the checked items array
                    checkItems[which] = isChecked;
                }
            });

            // An empty listener is set so the dialog creates an OK button. Its real handler is
            // attached after show().
            aBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            aBuilder.setNegativeButton("Cancel", null);

            final AlertDialog dialog = aBuilder.create();
            dialog.show();

            // getButton returns the button only after show(). Replacing its click listener keeps
            // the dialog open when nothing is checked, since only this handler calls dismiss.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The saved list is replaced only when the first checked item is found. With
                    // nothing checked, the earlier answers stay as they were and a toast asks for
                    // a choice.
                    boolean isInitialized = false;

                    for (int i=0 ; i<checkItems.length ; i++) {
                        if (checkItems[i]) {
                            if (!isInitialized) {
                                isInitialized = true;  // set the flag to avoid clearing the array every time
                                surveyResult.evaluationList.get(position).multiAnswerList = new ArrayList<>();
                            }
                            // Example: checkItems {true, false, true} stores the ids of answers 0
                            // and 2, in that order.
                            surveyResult.evaluationList.get(position).multiAnswerList.add(SharedResources.eventSurveyList.get(position).answerList.get(i).id);
                        }
                    }

                    // At least 1 item is selected
                    if (isInitialized) {
                        adapter.notifyDataSetChanged();
                        dialog.dismiss();
                    } else {
                        showToast("Please select at least one answer");
                    }
                }
            });
        }
    }

    /**
     * When user give rating upon a evaluation
     * @param position
     */
    @Override
    public void onRadioButtonSelected(final int position, final int rating) {

        // Position indexes evaluationList, which is aligned with the question order.
        surveyResult.evaluationList.get(position).rating = rating;
    }

    /**
     * When user finish giving comment
     * @param position
     * @param answerText
     */
    @Override
    public void onEditTextUnfocused(final int position, final String answerText) {

        // Called when the text field loses focus, so text typed without leaving the field is only
        // stored once unfocusView runs.
        surveyResult.evaluationList.get(position).answerText = answerText;
    }

    /**
     * When user click on multi choice item
     * @param position
     */
    @Override
    public void onMultiChoiceSelected(final int position) {

        showMultipleChoiceSelection(position);
    }

    @Override
    public void onMultiAnswerSelected(final int position) {

        showMultipleAnswerSelection(position);
    }

    // Event Handler


    /**
     * When user click on the submit button
     * @param view
     */
    public void onBtnSubmitClicked(View view) {

        // Nothing happens if the survey result was not created.
        if (surveyResult != null) {

            // Clear focus to trigger the text listener, so it will retrieve the latest typed message
            adapter.unfocusView();

            // Validation runs after adapter.unfocusView has pushed the latest typed text through
            // onEditTextUnfocused, so the saved and posted JSON include it.
            boolean isValid = isEvaluationValidated();

            if (isValid) {
                postEvaluation();

            } else {
                showToast("Please complete the evaluation before submit");
            }
        }

    }

}

/*
 * Shows one agenda activity passed in the launching intent: banner, date, time, title,
 * description, slide buttons, speaker list and, for a logged-in user when the activity asks for
 * it, an evaluation survey. onCreate calls initialize, which opens prefs, finds views, reads the
 * intent extras and then binds them, in that order because binding needs both the views and the
 * data. Survey answers live in surveyResult, one AnswerItem per entry of
 * SharedResources.activitySurveyList at the same index, and adapter callbacks and selection
 * dialogs write into it by that position. Submitting checks the answers, saves them as JSON in
 * prefs under the activity id, then posts them to the server and reports the reply in a toast.
 */
package com.norvanor.app.cloudsummit2017;

import adapter.ActivitySpeakerRecyclerAdapter;
import adapter.SurveyListViewAdapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import custom_class.FullHeightLinearLayoutManager;

import custom_control.NonScrollListView;

import datacontract.ActivityItem;
import datacontract.AnswerItem;
import datacontract.StaffItem;
import datacontract.SurveyAnswerItem;
import datacontract.SurveyItem;
import datacontract.SurveyResultItem;

import helper.ClientPostAsync;
import helper.ConnectionHelper;
import helper.DateFormat;
import helper.SharedResources;
import helper.StringHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailsDefaultActivity extends AppCompatActivity implements
        ActivitySpeakerRecyclerAdapter.OnStaffSelectedListener, ActivitySpeakerRecyclerAdapter.OnEmailClickedListener,
        SurveyListViewAdapter.OnRadioButtonSelectedListener, ActivitySpeakerRecyclerAdapter.OnSocialNetworkClickedListener,
        SurveyListViewAdapter.OnEditTextUnfocusedListener, SurveyListViewAdapter.OnMultiChoiceSelectedListener{

    /**
     * Extras key under which the launcher puts the parcelable ActivityItem.
     */
    private static final String ACTIVITY_DETAIL = "activityDetail";

    /**
     * Stays null when the intent has no extras, in which case bindData leaves every view as laid
     * out.
     */
    private ActivityItem activityDetail;
    private SharedPreferences prefs;
    private ImageView imgBanner;
    private FrameLayout flBanner;
    private TextView tvTitle, tvDescription;
    private TextView tvDay, tvDayOfDate, tvDate, tvTime;
    private LinearLayout llButtons, llSurvey;
    private RecyclerView rvSpeaker;
    /**
     * Answers in survey question order; built by createEvaluations, edited by the listeners below,
     * then serialized by createJsonBody.
     */
    private SurveyResultItem surveyResult;
    private NonScrollListView lvSurvey;
    private FrameLayout flLoading;

    /**
     * Date text in dd/MM/yyyy form from the intent; empty when absent.
     */
    private String date;
    private String dayName;

    /**
     * Kept as a field so the selection dialogs and submit handler can push changes back into the
     * survey list.
     */
    SurveyListViewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_default);

        // set back button visible
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // initialize view frame
        initialize();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isSuccess = true;
        // The action bar back arrow simply closes this screen rather than navigating to a parent.
        if (item.getItemId() == android.R.id.home){
            finish();
        }
        else {
            isSuccess = super.onOptionsItemSelected(item);
        }

        return isSuccess;
    }

    private void initialize(){
        prefs = getSharedPreferences(SharedResources.APP_INFO, MODE_PRIVATE);
        getReferences();
        getActivityDetail();
        bindData();
    }

    private void getReferences(){
        imgBanner = (ImageView)findViewById(R.id.imgBanner);
        tvDay = (TextView)findViewById(R.id.tvDay);
        tvDayOfDate = (TextView)findViewById(R.id.tvDayOfDate);
        tvDate = (TextView)findViewById(R.id.tvDate);
        tvTime = (TextView)findViewById(R.id.tvTime);
        llButtons = (LinearLayout)findViewById(R.id.llButtons);
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvDescription = (TextView)findViewById(R.id.tvDescription);

        rvSpeaker = (RecyclerView)findViewById(R.id.rvSpeaker);

        llSurvey = (LinearLayout)findViewById(R.id.llSurvey);
        lvSurvey = (NonScrollListView)findViewById(R.id.lvSurvey);

        flBanner = (FrameLayout)findViewById(R.id.frBanner);
        flLoading = (FrameLayout)findViewById(R.id.frLoading);
    }

    // get activity info from bundle
    private void getActivityDetail(){
        Bundle b = getIntent().getExtras();
        if (b != null){

            activityDetail = b.getParcelable(ACTIVITY_DETAIL);

            // Both default to empty, so a missing extra yields an unparsed date and a blank day
            // label instead of null.
            date = b.getString("date", "");
            dayName = b.getString("dayName", "");
        }
    }

    // bind data to view component
    private void bindData(){
        if (activityDetail != null){

            // If parsing fails the result is null and the day-number and month fields keep their
            // layout text.
            Date activityDate = DateFormat.stringToDate(date, "dd/MM/yyyy");
            tvDay.setText(dayName);
            if (activityDate != null) {
                // Pattern "d" gives the day number without a leading zero, and "MMM, EEE" the
                // short month and weekday names.
                tvDayOfDate.setText(DateFormat.dateToString(activityDate, "d"));
                tvDate.setText(DateFormat.dateToString(activityDate, "MMM, EEE"));
            }

            // set activity banner
            if (!StringHelper.isNullOrEmpty(activityDetail.photo)) {

                flBanner.setVisibility(View.VISIBLE);

                // Picasso loads the photo in the background, showing the sample banner until it
                // arrives.
                Picasso.with(getApplicationContext())
                        .load(activityDetail.photo)
                        .placeholder(R.drawable.img_samplebanner)
                        .into(imgBanner);
            } else{
                flBanner.setVisibility(View.GONE);
            }

            // set activity time
            tvTime.setText(activityDetail.startTime + " - " +activityDetail.endTime);

            // set activity title
            tvTitle.setText(activityDetail.title);

            // set activity description
            tvDescription.setText(activityDetail.description);

            // show/hide slide button
            if (!StringHelper.isNullOrEmpty(activityDetail.attachment)) {
                llButtons.setVisibility(View.VISIBLE);
            } else{
                llButtons.setVisibility(View.GONE);
            }

            // set staff list
            if (activityDetail.staffList != null && activityDetail.staffList.size() > 0){
                rvSpeaker.setVisibility(View.VISIBLE);
                // A full-height manager with nested scrolling off lets the speaker list lay out
                // all rows and scroll with the page instead of inside itself.
                rvSpeaker.setLayoutManager(new FullHeightLinearLayoutManager(rvSpeaker.getContext(),
                        LinearLayoutManager.VERTICAL, false));
                // This activity serves as the adapter's staff, email and social network listeners.
                rvSpeaker.setAdapter(new ActivitySpeakerRecyclerAdapter(getApplicationContext(), activityDetail.staffList,
                        this, this, this));
                rvSpeaker.invalidate();
                rvSpeaker.setNestedScrollingEnabled(false);
                // Not focusable, so the list does not take focus on its own.
                rvSpeaker.setFocusable(false);
            }
            else{
                rvSpeaker.setVisibility(View.GONE);
            }

            // set evaluation for activity
            if (SharedResources.user != null){
                if (activityDetail.isEvaluationRequired){
                    llSurvey.setVisibility(View.VISIBLE);
                    // Answers must exist before bindSurveyData hands surveyResult to the adapter.
                    createEvaluations();
                    bindSurveyData();
                    lvSurvey.setFocusable(false);
                }
                else{
                    llSurvey.setVisibility(View.GONE);
                }
            }
            else{
                llSurvey.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads the saved answers for this activity from prefs, keyed by activity id. If none are
     * saved, it builds an empty answer for each survey question. A saved result whose answers do
     * not stand for the current questions is thrown away, so positions still line up.
     */
    private void createEvaluations(){
        // Same key that postEvaluation writes, so answers saved earlier are reloaded when the
        // screen reopens.
        String evaluationString = prefs.getString(activityDetail.id, "");
        if (StringHelper.isNullOrEmpty(evaluationString)){
            surveyResult = new SurveyResultItem();
            surveyResult.activityId = activityDetail.id;
            surveyResult.evaluationList = new ArrayList<>();
            for (SurveyItem item: SharedResources.activitySurveyList){
                // Rating -1 and null answers mark the question unanswered, which
                // isEvaluationValidated rejects for rated, single and multi-answer questions.
                surveyResult.evaluationList.add(new AnswerItem(item.id, item.type, null, null, -1));
            }
        }
        else{
            Type surveyType = new TypeToken<SurveyResultItem>() {}.getType();
            surveyResult = new Gson().fromJson(evaluationString, surveyType);

            if (surveyResult != null && surveyResult.evaluationList != null) {
                if (!surveyResult.isFor(SharedResources.activitySurveyList)) {
                    surveyResult = new SurveyResultItem();
                    surveyResult.activityId = activityDetail.id;
                    surveyResult.evaluationList = new ArrayList<>();
                    for (SurveyItem item : SharedResources.activitySurveyList) {
                        surveyResult.evaluationList.add(new AnswerItem(item.id, item.type, null, null, -1));
                    }
                }
            }
        }
    }

    private void bindSurveyData(){
        // The adapter gets both the answers and the questions, relying on their lists matching
        // index by index.
        adapter = new SurveyListViewAdapter(getApplicationContext(), surveyResult,
                SharedResources.activitySurveyList, this, this, this);
        lvSurvey.setAdapter(adapter);
        lvSurvey.invalidate();
    }

    private void postEvaluation(){
        // Null when serialization yields nothing, in which case nothing is saved or sent and the
        // loading overlay never shows.
        String jsonBody = createJsonBody();
        if (!StringHelper.isNullOrEmpty(jsonBody)){
            showLoading(true);
            // save value to sharedPreference
            prefs.edit().putString(activityDetail.id, jsonBody).apply();

            if (ConnectionHelper.isConnected(getApplicationContext())) {
                // The session token travels as a query parameter and the answers JSON is the POST
                // body passed to executeOnExecutor.
                ClientPostAsync post = new ClientPostAsync(SharedResources.serverUrl +
                        "evaluations.svc/activityEvaluation/?session=" + SharedResources.user.session,
                        new ClientPostAsync.OnPostCompleteListener() {
                            @Override
                            public void onPostCompleted(String jsonResult) {
                                // An empty reply is treated as a connection failure; otherwise the
                                // reply is parsed for the outcome.
                                if (!StringHelper.isNullOrEmpty(jsonResult)) {
                                    deserializeEvaluation(jsonResult);
                                } else {
                                    showToast("Unable connect to server");
                                    showLoading(false);
                                }
                            }
                        });
                // The thread pool executor lets this post run in parallel with other AsyncTasks
                // instead of queuing behind them.
                post.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonBody);
            }
            else {
                showToast(getResources().getString(R.string.offline));
                showLoading(false);
            }
        }
    }

    private void deserializeEvaluation(String jsonString){
        // Stays null when the reply is not valid JSON, which falls through to the connection
        // failure toast.
        JSONObject jo = null;
        try {
            jo = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jo != null){
            boolean isSuccess = false;
            try {
                // A missing or non-boolean "success" leaves isSuccess false, so the reply is shown
                // as an API error.
                isSuccess = jo.getBoolean("success");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (isSuccess){
                showToast("Thank you for your feedback");
            }
            else{
                showAPIError(jo);
            }
            // Every path through this method hides the loading overlay that postEvaluation showed.
            showLoading(false);

        }else{
            showToast("Unable connect to server");
            showLoading(false);
        }
    }

    private String createJsonBody(){
        // The TypeToken gives Gson the exact type so the same shape is written here and read back
        // in createEvaluations.
        Type surveyType = new TypeToken<SurveyResultItem>() {}.getType();
        String result = new Gson().toJson(surveyResult, surveyType);
        if (StringHelper.isNullOrEmpty(result)){
            result = null;
        }
        return result;
    }

    private void composeEmail(String email){
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:")); // only email apps should handle this

        // show compose pre-filled with slide detail
        if (StringHelper.isNullOrEmpty(email)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, activityDetail.title + "slide share");
            intent.putExtra(Intent.EXTRA_HTML_TEXT,  "Check out the following slide from " + activityDetail.title +
                    ":- <br/> <a href='" + activityDetail.attachment + "'>" + activityDetail.attachment + "</a>");
        }

        // show compose pre-filled with staff email
        else{
            String[] emails = {email};
            intent.putExtra(Intent.EXTRA_EMAIL, emails);
        }

        // Only starts the intent when some app can handle it, avoiding an
        // ActivityNotFoundException when no email app is installed.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * Returns false at the first unanswered required question, true otherwise; type 2 questions
     * are optional and unknown types pass.
     */
    private boolean isEvaluationValidated(){
        boolean isValidated = false;

        for (AnswerItem item: surveyResult.evaluationList){
            switch (item.type){
                case 0:

                    // Type 0 needs a rating of 0 or more; a fresh answer holds -1 until
                    // onRadioButtonSelected sets it.
                    if (item.rating < 0){
                        return isValidated;
                    }
                    break;

                case 1:

                    // Type 1 needs a chosen answer id, set by the single-choice dialog.
                    if (StringHelper.isNullOrEmpty(item.answerId)){
                        return isValidated;
                    }
                    break;

                case 3:

                    // Type 3 needs at least one selected answer id, set by the multi-answer
                    // dialog.
                    if (item.multiAnswerList == null || item.multiAnswerList.size() < 1){
                        return isValidated;
                    }
                    break;

                case 2:
                    // not required
                    break;

                default:
                    break;
            }
        }

        // Also reached for an empty answer list, so a survey with no questions always passes.
        return true;
    }

    /**
     * Lists the question's answers in their stored order, so the tapped row index i picks the
     * matching SurveyAnswerItem; nothing opens when the question has no answer list.
     */
    private void showMultipleChoiceSelection(final int index){

        if (SharedResources.activitySurveyList.get(index).answerList != null){
            List<String> answerList = new ArrayList<String>();
            for (SurveyAnswerItem item: SharedResources.activitySurveyList.get(index).answerList){
                answerList.add(item.answer);
            }

            CharSequence [] items = answerList.toArray(new CharSequence[answerList.size()]);

            AlertDialog.Builder alert = new AlertDialog.Builder(this);

            alert.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Stores the answer's id in the result at the same position, while the adapter
                    // only receives the visible text.
                    surveyResult.evaluationList.get(index).answerId = SharedResources.activitySurveyList.get(index).answerList.get(i).id;
                    adapter.setAnswerText(SharedResources.activitySurveyList.get(index).answerList.get(i).answer);
                }
            });

            alert.show();
        }
    }

    private void showMultipleAnswerSelection(final int index){

        if (SharedResources.activitySurveyList.get(index).answerList != null){
            List<String> answerList = new ArrayList<String>();
            for (SurveyAnswerItem item: SharedResources.activitySurveyList.get(index).answerList){
                answerList.add(item.answer);
            }

            final CharSequence [] items = answerList.toArray(new CharSequence[answerList.size()]);

            // One flag per answer, pre-set from earlier choices and kept in step with the dialog's
            // checkboxes.
            final boolean[] checkItems = new boolean[items.length];

            if (surveyResult.evaluationList.get(index).multiAnswerList != null &&
                    surveyResult.evaluationList.get(index).multiAnswerList.size() > 0){

                // set selected answer as true
                for (String str: surveyResult.evaluationList.get(index).multiAnswerList){
                    for (int i = 0; i< SharedResources.activitySurveyList.get(index).answerList.size(); i++){
                        if (SharedResources.activitySurveyList.get(index).answerList.get(i).id.equals(str)){
                            checkItems[i] = true;
                            break;
                        }
                    }
                }
            }

            AlertDialog.Builder alert = new AlertDialog.Builder(this);

            alert.setMultiChoiceItems(items, checkItems, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i, boolean b) {
                    checkItems[i] = b;
                }
            });

            // A button is declared here only so the dialog creates it; its real handler is
            // attached after show.
            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // do nothing.. override only
                }
            });

            alert.setNegativeButton("Cancel", null);

            final AlertDialog dialog = alert.create();
            // getButton only returns the button once the dialog is shown, so the override must
            // come after show.
            dialog.show();

            // override positive button
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The list is rebuilt from scratch only when some box is checked; with none
                    // checked the previous selection is left as it was.
                    boolean isInitialized = false;
                    // get selected value.
                    for (int i = 0; i< checkItems.length; i++){
                        if (checkItems[i]){
                            if (!isInitialized) {
                                isInitialized = true;
                                surveyResult.evaluationList.get(index).multiAnswerList = new ArrayList<String>();
                            }
                            // Ids are added in answer order, e.g. checking the first and third of
                            // four answers stores those two ids in that order.
                            surveyResult.evaluationList.get(index).multiAnswerList.
                                    add(SharedResources.activitySurveyList.get(index).answerList.get(i).id);
                        }
                    }

                    if (isInitialized){
                        adapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                    else {
                        showToast("Please select at least one answer");
                    }
                }
            });
        }
    }

    private void showToast(final String message) {
        // Runs on the UI thread so it can be called from the post callback as well as from click
        // handlers.
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showAPIError(JSONObject jo){
        String error = "";
        try {
            // A reply with no "error" string keeps the empty default and falls back to the generic
            // message.
            error = jo.getString("error");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!StringHelper.isNullOrEmpty(error)) {
            showToast(error);
        }
        else{
            showToast("Unable connect to server.");
        }
    }

    private void showLoading(final boolean isShow){
        // Posted to the UI thread for the same reason as showToast.
        runOnUiThread(new Runnable() {
            public void run() {
                flLoading.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
        });
    }

    //region ============ Control Click Events
    public void onBtnViewSlideClicked(View view){
        // The slide buttons only show when the attachment is non-empty, so this normally gets a
        // link to open.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activityDetail.attachment));
        startActivity(intent);
    }

    public void onBtnShareSlideClicked(View view){
        composeEmail(null);
    }

    public void onBtnSubmitClicked(View view){
        // surveyResult is only built when the survey is shown, so submit does nothing otherwise.
        if (surveyResult != null){
            // Called before validation and serialization so text typed in a field that still has
            // focus can reach answerText via onEditTextUnfocused.
            adapter.unfocusView();
            if (isEvaluationValidated()){
                postEvaluation();
            }
            else{
                showToast("Please complete the evaluation before submit");
            }
        }
    }
    //endregion

    //region ============ Implement Event Interface
    @Override
    public void onEmailClicked(String email) {
        if (!StringHelper.isNullOrEmpty(email)) {
            composeEmail(email);
        }
    }

    @Override
    public void onStaffSelected(StaffItem item) {
        // The biography screen receives the tapped staff item under the "detail" key.
        Intent intent = new Intent(getApplicationContext(), DetailsBiographyActivity.class);
        intent.putExtra("detail", item);
        startActivity(intent);
    }

    @Override
    public void onRadioButtonSelected(int position, int rating) {
        // The position indexes evaluationList, which shares order with the survey question list.
        surveyResult.evaluationList.get(position).rating = rating;
    }

    @Override
    public void onSocialNetworkClicked(String url){
        if (!StringHelper.isNullOrEmpty(url)){
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }
    }

    @Override
    public void onEditTextUnfocused(int position, String text) {
        // Saves the typed text for that question and refreshes the list to show it.
        surveyResult.evaluationList.get(position).answerText = text;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onMultiChoiceSelected(int position) {
        showMultipleChoiceSelection(position);
    }

    @Override
    public void onMultiAnswerSelected(int position){
        showMultipleAnswerSelection(position);
    }
    //endregion

}

/*
 * Builds one ListView row per survey question from the template_evaluation layout and shows one of
 * four panels chosen by item.type: a five-step rating, a single-choice button, a free-text comment
 * or a multi-answer button. Each row reads its stored answer from resultItem.evaluationList at the
 * same index as surveyList, and some stored values are cleared while the row is built. User
 * actions reach the host through three listener interfaces, always with the 0-based row position.
 * Two fields are shared across all rows: txt, the comment field that last gained focus, and
 * selectedButton, the choice button clicked last. Other row actions clear txt's focus first so an
 * open comment gets saved, and the host writes a picked answer back through setAnswerText.
 */
package adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norvanor.app.cloudsummit2017.R;

import datacontract.AnswerItem;
import datacontract.SurveyAnswerItem;
import datacontract.SurveyItem;
import datacontract.SurveyResultItem;

import helper.StringHelper;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Only one comment field and one choice button are tracked at a time, so a later focus or click
 * replaces the earlier one.
 */
public class SurveyListViewAdapter extends BaseAdapter {
    private Context           context;
    private LayoutInflater    inflater;
    private ArrayList<SurveyItem> surveyList;
    private OnRadioButtonSelectedListener listener;
    private OnEditTextUnfocusedListener txtListener;
    private OnMultiChoiceSelectedListener choiceListener;
    /**
     * Null until a comment field has gained focus; after that it keeps pointing at the last
     * focused field even once that field has lost focus.
     */
    private EditText          txt;
    /**
     * Stamped when a comment field gains focus and compared on focus loss to skip very short focus
     * spells.
     */
    private Calendar          currentTime;
    /**
     * Its evaluationList is read by the same position as surveyList, and getView writes saved
     * comments and cleared stale ids back into its items.
     */
    private SurveyResultItem  resultItem;
    /**
     * The button whose text setAnswerText replaces; it is set only by a click on a single-choice
     * or multi-answer button.
     */
    private Button            selectedButton;

    public SurveyListViewAdapter(Context mContext, SurveyResultItem mResultItem, ArrayList<SurveyItem> mSurveyList, OnRadioButtonSelectedListener mListener, OnEditTextUnfocusedListener mTxtListener, OnMultiChoiceSelectedListener mChoiceListener) {
        context    = mContext;
        resultItem = mResultItem;
        surveyList = mSurveyList;
        listener   = mListener;
        txtListener = mTxtListener;
        choiceListener = mChoiceListener;
        inflater   = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return surveyList.size();
    }

    @Override
    public Object getItem(int i) {
        return surveyList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the item id.
        return i;
    }

    /**
     * Maps the five rating radio ids to ratings 1 to 5, in both directions: restoring a stored
     * rating and decoding a checked id.
     */
    private static final int POOR_ID = R.id.rdPoor;
    private static final int BAD_ID = R.id.rdBad;
    private static final int AVERAGE_ID = R.id.rdAverage;
    private static final int GOOD_ID = R.id.rdGood;
    private static final int EXCELLENT_ID = R.id.rdExcellent;
    
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // The view argument is not reused, so every call inflates a fresh row and attaches new
        // listeners to it.
        View rowView = inflater.inflate(R.layout.template_evaluation, viewGroup, false);
        
        LinearLayout llRating = (LinearLayout) rowView.findViewById(R.id.llRating);
        TextView tvNumber = (TextView) rowView.findViewById(R.id.tvNumber);
        TextView tvQuestion = (TextView) rowView.findViewById(R.id.tvQuestion);
        RadioGroup rgAnswer = (RadioGroup) rowView.findViewById(R.id.rgAnswer);
        
        LinearLayout llComment = (LinearLayout) rowView.findViewById(R.id.llComment);
        TextView tvNumberComment = (TextView) rowView.findViewById(R.id.tvNumberComment);
        TextView tvQuestionComment = (TextView) rowView.findViewById(R.id.tvQuestionComment);
        final EditText txtComment = (EditText) rowView.findViewById(R.id.txtComment);
        
        LinearLayout llMultiChoice = (LinearLayout) rowView.findViewById(R.id.llMultiChoice);
        TextView tvNumberMultiChoice = (TextView) rowView.findViewById(R.id.tvNumberMultiChoice);
        TextView tvQuestionMultiChoice = (TextView) rowView.findViewById(R.id.tvQuestionMultiChoice);
        final Button btnAnswer = (Button) rowView.findViewById(R.id.btnAnswer);

        LinearLayout llMultiAnswer = (LinearLayout) rowView.findViewById(R.id.llMultiAnswer);
        TextView tvNumberMultiAnswer = (TextView) rowView.findViewById(R.id.tvNumberMultiAnswer);
        TextView tvQuestionMultiAnswer = (TextView) rowView.findViewById(R.id.tvQuestionMultiAnswer);
        final Button btnMultiAnswer = (Button) rowView.findViewById(R.id.btnMultiAnswer);
        
        SurveyItem item     = surveyList.get(position);
        // evaluationList needs an entry for every position of surveyList, or this get throws.
        final AnswerItem answerItem = resultItem.evaluationList.get(position);
        
        // Any type other than 0 to 3 leaves the row as inflated, with no question text set.
        switch (item.type) {
            case 0:
                llRating.setVisibility(View.VISIBLE);
                llComment.setVisibility(View.GONE);
                llMultiChoice.setVisibility(View.GONE);
                llMultiAnswer.setVisibility(View.GONE);

                tvQuestion.setText(item.question);
                tvNumber.setText(String.valueOf(position + 1));

                // Only ratings 1 to 5 restore a checked button (for example 3 checks rdAverage); 0
                // or any other value leaves the group unchecked.
                if (answerItem.rating > 0) {
                    switch (answerItem.rating) {
                        case 1:
                            rgAnswer.check(POOR_ID);
                            break;
                        case 2:
                            rgAnswer.check(BAD_ID);
                            break;
                        case 3:
                            rgAnswer.check(AVERAGE_ID);
                            break;
                        case 4:
                            rgAnswer.check(GOOD_ID);
                            break;
                        case 5:
                            rgAnswer.check(EXCELLENT_ID);
                            break;
                    }
                }

                // The listener is attached after the restore, so checking the stored rating does
                // not report it again.
                rgAnswer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int id) {
                        // An id outside the five keeps -1 and is still reported, as with the -1 a
                        // RadioGroup passes when it is cleared.
                        int rating = -1;

                        switch (id) {
                            case POOR_ID:
                                rating = 1;
                                break;
                            case BAD_ID:
                                rating = 2;
                                break;
                            case AVERAGE_ID:
                                rating = 3;
                                break;
                            case GOOD_ID:
                                rating = 4;
                                break;
                            case EXCELLENT_ID:
                                rating = 5;
                                break;
                        }

                        // Clearing an open comment's focus runs its focus-loss handler, which can
                        // save that text before the rating is reported.
                        if (txt != null) {
                            txt.clearFocus();
                        }
                        btnAnswer.requestFocus();

                        if (listener != null) {
                            listener.onRadioButtonSelected(position, rating);
                        }
                    }
                });

                break;
            case 1:
                llRating.setVisibility(View.GONE);
                llComment.setVisibility(View.GONE);
                llMultiChoice.setVisibility(View.VISIBLE);
                llMultiAnswer.setVisibility(View.GONE);

                tvNumberMultiChoice.setText(String.valueOf(position + 1));
                tvQuestionMultiChoice.setText(item.question);

                // The stored answerId is looked up in the question's answers; a match shows its
                // text in dark gray, and no match sets answerId to null so the stale choice is
                // dropped.
                if (!StringHelper.isNullOrEmpty(answerItem.answerId)) {
                    boolean isExisted = false;

                    for (int i = 0; i < item.answerList.size(); i++) {
                        if (item.answerList.get(i).id.equals(answerItem.answerId)) {
                            btnAnswer.setText(item.answerList.get(i).answer);
                            btnAnswer.setTextColor(ContextCompat.getColor(context, R.color.darkfontgray));

                            isExisted = true;
                            break;
                        }
                    }

                    if (!isExisted) {
                        answerItem.answerId = null;
                    }
                }

                btnAnswer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (txt != null) {
                            txt.clearFocus();
                        }

                        // Remembered so the host can show the picked answer on this button through
                        // setAnswerText.
                        selectedButton = (Button)view;

                        if (choiceListener != null) {
                            choiceListener.onMultiChoiceSelected(position);
                        }
                    }
                });

                break;
            case 2:
                llRating.setVisibility(View.GONE);
                llComment.setVisibility(View.VISIBLE);
                llMultiChoice.setVisibility(View.GONE);
                llMultiAnswer.setVisibility(View.GONE);


                tvQuestionComment.setText(item.question);
                tvNumberComment.setText(String.valueOf(position + 1));

                // The field is tagged with the question's id.
                txtComment.setTag(item.id);

                // Saved text is restored only when it is non-empty; otherwise the layout's own
                // content stays.
                if (!StringHelper.isNullOrEmpty(answerItem.answerText)) {
                    txtComment.setText(answerItem.answerText);
                }

                txtComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Done clears the tracked field's focus so its save runs; returning false
                        // keeps the editor's default Done handling.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            if (txt != null) {
                                txt.clearFocus();
                            }
                        }
                        return false;
                    }
                });

                txtComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        if (b) {
                            // Gaining focus makes this field the shared txt and stamps the time.
                            txt = (EditText) view;

                            currentTime = Calendar.getInstance();
                        } else {
                            Calendar newTime = Calendar.getInstance();
                            // The text is saved only when focus lasted over 1500 ms: focus gained
                            // at 10.0 s and lost at 10.8 s gives 800, so nothing is saved; lost at
                            // 12.0 s gives 2000, so the keyboard is hidden and the text saved.
                            // Text and window token come from txt, the last focused field.
                            long diff = newTime.getTimeInMillis() - currentTime.getTimeInMillis();

                            if (diff > 1500) {
                                InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(txt.getWindowToken(), 0);

                                // The trimmed text is kept in answerItem so a rebuilt row restores
                                // it, and the same trimmed text goes to the listener.
                                answerItem.answerText = txt.getText().toString().trim();
                                
                                if (txtListener != null) {
                                    txtListener.onEditTextUnfocused(position, txt.getText().toString().trim());
                                }
                            }
                        }
                    }
                });

                break;
            case 3:
                llRating.setVisibility(View.GONE);
                llComment.setVisibility(View.GONE);
                llMultiChoice.setVisibility(View.GONE);
                llMultiAnswer.setVisibility(View.VISIBLE);

                tvNumberMultiAnswer.setText(String.valueOf(position + 1));
                tvQuestionMultiAnswer.setText(item.question);

                // Each stored id is matched against the question's answers and joined as bullet
                // lines; ids "a" and "b" answering "Yes" and "No" give "• Yes" and "• No" on two
                // lines.
                if (answerItem.multiAnswerList != null && answerItem.multiAnswerList.size() > 0) {
                    String result = "";
                    boolean isExisted;
                    
                    for (String id : answerItem.multiAnswerList) {
                        isExisted = false;
                        
                        for (SurveyAnswerItem temp : item.answerList) {
                            if (temp.id.equals(id)) {
                                if (StringHelper.isNullOrEmpty(result)) {
                                    result = "\u2022 " + temp.answer;
                                } else {
                                    result += "\n\u2022 " + temp.answer;
                                }

                                isExisted = true;
                                break;
                            }
                        }

                        // A single id that is not in the answer list drops the whole stored
                        // selection, and the button shows none of it.
                        if (!isExisted) {
                            answerItem.multiAnswerList = null;
                            result = "";
                            break;
                        }
                    }
                    
                    // The button text changes only when at least one id matched; otherwise it
                    // keeps the layout's default.
                    if (!StringHelper.isNullOrEmpty(result)) {
                        btnMultiAnswer.setText(result);
                        btnMultiAnswer.setTextColor(ContextCompat.getColor(context, R.color.darkfontgray));
                    }
                }
                
                // Works like the single-choice button but reports through onMultiAnswerSelected.
                btnMultiAnswer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (txt != null) {
                            txt.clearFocus();
                        }

                        selectedButton = (Button)view;

                        if (choiceListener != null) {
                            choiceListener.onMultiAnswerSelected(position);
                        }
                    }
                });

                break;
        }
        
        return rowView;
    }

    /**
     * Lets the host run the focused comment's save handler on demand; it does nothing if no
     * comment field has gained focus yet.
     */
    public void unfocusView() {
        if (txt != null) {
            txt.clearFocus();
        }
    }

    /**
     * Only the button changes; nothing in resultItem is updated here, and nothing happens if no
     * choice button was clicked.
     */
    public void setAnswerText(String answer) {
        if (selectedButton != null) {
            selectedButton.setText(answer);
            selectedButton.setTextColor(ContextCompat.getColor(context, R.color.darkfontgray));
        }
    }
    
    /**
     * The rating is 1 to 5, or -1 for an unrecognised or cleared selection.
     */
    public interface OnRadioButtonSelectedListener {
        void onRadioButtonSelected(int position, int rating);
    }

    /**
     * The comment arrives already trimmed.
     */
    public interface OnEditTextUnfocusedListener {
        void onEditTextUnfocused(int position, String comment);
    }

    /**
     * The first method serves type 1 single-choice rows, the second type 3 multi-answer rows.
     */
    public interface OnMultiChoiceSelectedListener {
        void onMultiChoiceSelected(int position);
        void onMultiAnswerSelected(int position);
    }
}

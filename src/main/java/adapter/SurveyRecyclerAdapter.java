/*
 * Adapts survey questions to a RecyclerView using the same template_evaluation row layout as the
 * list adapter. Each created ViewHolder caches the rating and comment widgets and is also kept in
 * the public viewList. setupRadioButton wires a holder's five rating buttons so that checking one
 * unchecks the other four and reports a rating from 1 to 5 with the bound position through
 * OnRadioButtonSelectedListener.
 */
package adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norvanor.app.cloudsummit2017.R;

import datacontract.SurveyItem;
import datacontract.SurveyResultItem;

import java.util.ArrayList;

/**
 * Item count follows surveyList, and resultItem is stored alongside it.
 */
public class SurveyRecyclerAdapter extends RecyclerView.Adapter<SurveyRecyclerAdapter.ViewHolder> {
    private Context           context;
    private ArrayList<SurveyItem> surveyList;
    private OnRadioButtonSelectedListener listener;
    /**
     * Public so callers can reach created rows directly; the adapter itself only appends to it,
     * one entry per created holder.
     */
    public ArrayList<ViewHolder> viewList = new ArrayList<>();
    private String            commentString;
    private SurveyResultItem  resultItem;

    public SurveyRecyclerAdapter(Context mContext, SurveyResultItem mResultItem, ArrayList<SurveyItem> mSurveyList, OnRadioButtonSelectedListener mListener) {
        context    = mContext;
        resultItem = mResultItem;
        surveyList = mSurveyList;
        listener   = mListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false leaves attaching the row to the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_evaluation, parent, false);
        ViewHolder holder = new ViewHolder(view);

        viewList.add(holder);

        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        SurveyItem item     = surveyList.get(position);
    }

    /**
     * Each button's old listener is removed before a new one captures this holder and position, so
     * a rebound holder reports its current position. Mutual exclusion among the five buttons is
     * handled here by hand.
     */
    private void setupRadioButton(final ViewHolder holder, final int position) {
        holder.rdPoor.setOnCheckedChangeListener(null);
        holder.rdPoor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Unchecking the others fires their listeners with checked false, which they
                // ignore, so each selection reports exactly one rating; for example checking
                // rdGood clears the rest and reports 4.
                if (checked) {
                    holder.rdExcellent.setChecked(false);
                    holder.rdGood.setChecked(false);
                    holder.rdAverage.setChecked(false);
                    holder.rdBad.setChecked(false);
                    
                    if (listener != null) {
                        listener.onRadioButtonSelected(position, 1);
                    }
                }
            }
        });
        holder.rdBad.setOnCheckedChangeListener(null);
        holder.rdBad.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    holder.rdExcellent.setChecked(false);
                    holder.rdGood.setChecked(false);
                    holder.rdAverage.setChecked(false);
                    holder.rdPoor.setChecked(false);

                    if (listener != null) {
                        listener.onRadioButtonSelected(position, 2);
                    }
                }
            }
        });
        holder.rdAverage.setOnCheckedChangeListener(null);
        holder.rdAverage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    holder.rdExcellent.setChecked(false);
                    holder.rdGood.setChecked(false);
                    holder.rdPoor.setChecked(false);
                    holder.rdBad.setChecked(false);

                    if (listener != null) {
                        listener.onRadioButtonSelected(position, 3);
                    }
                }
            }
        });
        holder.rdGood.setOnCheckedChangeListener(null);
        holder.rdGood.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    holder.rdExcellent.setChecked(false);
                    holder.rdPoor.setChecked(false);
                    holder.rdAverage.setChecked(false);
                    holder.rdBad.setChecked(false);

                    if (listener != null) {
                        listener.onRadioButtonSelected(position, 4);
                    }
                }
            }
        });
        holder.rdExcellent.setOnCheckedChangeListener(null);
        holder.rdExcellent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    holder.rdPoor.setChecked(false);
                    holder.rdGood.setChecked(false);
                    holder.rdAverage.setChecked(false);
                    holder.rdBad.setChecked(false);

                    if (listener != null) {
                        listener.onRadioButtonSelected(position, 5);
                    }
                }
            }
        });
    }
    
    @Override
    public int getItemCount() {
        // One row per survey question.
        return surveyList.size();
    }

    public String getCommentText() {
        return commentString;
    }

    /**
     * The rating runs from 1 for rdPoor to 5 for rdExcellent, and the position is the bound row
     * index.
     */
    public interface OnRadioButtonSelectedListener {
        void onRadioButtonSelected(int position, int rating);
    }

    /**
     * Looks up the rating and comment widgets once when the holder is created, so binding code can
     * use the fields without searching the view tree.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View                             view;
        public final LinearLayout                     llRating;
        public final LinearLayout                     llComment;
        public final TextView                         tvNumber;
        public final TextView                         tvQuestion;
        public final RadioGroup rgAnswer;
        public final TextView                         tvNumberComment;
        public final TextView                         tvQuestionComment;
        public final EditText txtComment;
        public final RadioButton rdPoor;
        public final RadioButton rdBad;
        public final RadioButton rdAverage;
        public final RadioButton rdGood;
        public final RadioButton rdExcellent;

        /**
         * The lookups assume viewParam was inflated from template_evaluation; a layout without
         * these ids leaves the fields null.
         */
        public ViewHolder(View viewParam) {
            super(viewParam);
            view              = viewParam;
            llRating          = (LinearLayout) view.findViewById(R.id.llRating);
            tvNumber          = (TextView) view.findViewById(R.id.tvNumber);
            tvQuestion        = (TextView) view.findViewById(R.id.tvQuestion);
            rgAnswer = (RadioGroup) view.findViewById(R.id.rgAnswer);
            llComment         = (LinearLayout) view.findViewById(R.id.llComment);
            tvNumberComment   = (TextView) view.findViewById(R.id.tvNumberComment);
            tvQuestionComment = (TextView) view.findViewById(R.id.tvQuestionComment);
            txtComment        = (EditText) view.findViewById(R.id.txtComment);
            rdPoor = (RadioButton) view.findViewById(R.id.rdPoor);
            rdBad= (RadioButton) view.findViewById(R.id.rdBad);
            rdAverage= (RadioButton) view.findViewById(R.id.rdAverage);
            rdGood= (RadioButton) view.findViewById(R.id.rdGood);
            rdExcellent= (RadioButton) view.findViewById(R.id.rdExcellent);
        }
    }
}

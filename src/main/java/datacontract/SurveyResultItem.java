package datacontract;

import android.text.TextUtils;

import java.util.ArrayList;

public class SurveyResultItem {
    public String activityId;
    public ArrayList<AnswerItem> evaluationList;

    /**
     * Whether the answers stand for these questions, one for one, in order, with the same ids and
     * types.
     */
    public boolean isFor(ArrayList<SurveyItem> surveyList) {
        if (evaluationList.size() != surveyList.size()) {
            return false;
        }
        for (int i = 0; i < surveyList.size(); i++) {
            if (!TextUtils.equals(evaluationList.get(i).id, surveyList.get(i).id)
                    || evaluationList.get(i).type != surveyList.get(i).type) {
                return false;
            }
        }
        return true;
    }
}

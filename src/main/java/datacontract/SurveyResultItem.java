package datacontract;

import java.util.ArrayList;

public class SurveyResultItem {
    public String activityId;
    public ArrayList<AnswerItem> evaluationList;
}

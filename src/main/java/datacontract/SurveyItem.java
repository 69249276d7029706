/*
 * Plain holder for one survey question, its type and its answer options.
 */
package datacontract;

import java.util.ArrayList;

public class SurveyItem {
    public String id;
    public String question;
    public int type;
    public ArrayList<SurveyAnswerItem>answerList;
}

/*
 * Plain holder for one selectable answer: an id and its text.
 */
package datacontract;

public class SurveyAnswerItem {
    public String id;
    public String answer;
}

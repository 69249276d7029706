/*
 * Plain holder for one answer. SurveyResultItem.isFor matches it against a SurveyItem by id and
 * type, in list order.
 */
package datacontract;

import java.util.ArrayList;

public class AnswerItem {
    public String id;
    public int type;
    public String answerId;
    public String answerText;
    public int rating;
    public ArrayList<String> multiAnswerList;

    public AnswerItem() {

    }

    /**
     * Leaves multiAnswerList null.
     */
    public AnswerItem(String id, int type, String answerId, String answerText, int rating) {
        this.id = id;
        this.type = type;
        this.answerId = answerId;
        this.answerText = answerText;
        this.rating = rating;
    }
}

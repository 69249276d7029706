/*
 * Static state shared across the process. Every field except APP_INFO is public, non-final and
 * unsynchronized, so any code can replace the user, the lists or serverUrl.
 */
package helper;

import datacontract.DayItem;
import datacontract.SurveyItem;
import datacontract.userItem;

import java.util.ArrayList;

public class SharedResources {
    public static int eventType;
    public static userItem user;
    public static String currentVersion;
    public static final String APP_INFO = "app_info";

    public static String serverUrl = "http://event-api.example/";
    public static ArrayList<SurveyItem> activitySurveyList, eventSurveyList;

    public static ArrayList<DayItem> dayList;
}

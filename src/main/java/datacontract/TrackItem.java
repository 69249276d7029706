/*
 * Plain holder for one track and the activities it contains.
 */
package datacontract;

import java.util.ArrayList;

public class TrackItem {
    public String id;
    public String name;
    public ArrayList<ActivityItem> activityList;
}

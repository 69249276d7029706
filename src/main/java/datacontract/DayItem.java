/*
 * Plain holder for one day, grouping its tracks in trackList.
 */
package datacontract;

import java.util.ArrayList;

public class DayItem {
    public String id;
    public String date;
    public String name;
    public ArrayList<TrackItem> trackList;
}

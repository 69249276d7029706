/*
 * Carries one activity with its staff list and moves it between Android components through Parcel.
 * writeToParcel and the Parcel constructor must keep the same field order, because values are
 * written by position and carry no names.
 */
package datacontract;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ActivityItem implements Parcelable {
    public String attachment;
    public String id;
    public Boolean isEvaluationRequired;
    public ArrayList<StaffItem> staffList;
    public String startTime;
    public String endTime;
    public String title;
    public String description;
    public String photo;

    public ActivityItem() {

    }

    public ActivityItem(Parcel in) {
        attachment = in.readString();
        endTime = in.readString();
        id = in.readString();
        // Any nonzero int reads as true. Together with the write below, a null flag comes back as
        // false, never as null.
        isEvaluationRequired = in.readInt() != 0;
        // The list is allocated here before readTypedList fills it, so a rebuilt item always has a
        // non-null staff list.
        staffList = new ArrayList<>();
        in.readTypedList(staffList, StaffItem.CREATOR);
        startTime = in.readString();
        title = in.readString();
        description = in.readString();
        photo = in.readString();
    }

    public static Creator<ActivityItem> CREATOR = new Creator<ActivityItem>() {
        @Override
        public ActivityItem createFromParcel(Parcel in) {
            return new ActivityItem(in);
        }

        @Override
        public ActivityItem[] newArray(int size) {
            return new ActivityItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(attachment);
        dest.writeString(endTime);
        dest.writeString(id);
        // Boolean.TRUE.equals avoids unboxing a null: both null and false write 0, and true writes
        // 1.
        dest.writeInt(Boolean.TRUE.equals(isEvaluationRequired) ? 1 : 0);
        dest.writeTypedList(staffList);
        dest.writeString(startTime);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(photo);
    }
}

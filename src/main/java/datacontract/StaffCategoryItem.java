/*
 * Groups staff members under a role name and passes the group through Parcel. It writes id,
 * roleName and the staff list in the order the constructor reads them.
 */
package datacontract;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class StaffCategoryItem implements Parcelable {

    public String id;
    public String roleName;
    public ArrayList<StaffItem> staffList;

    public StaffCategoryItem() {

    }

    public StaffCategoryItem(Parcel in) {
        id = in.readString();
        roleName = in.readString();
        // Always a fresh non-null list. StaffItem.CREATOR rebuilds each entry, so StaffItem's own
        // field order governs the nested data.
        staffList = new ArrayList<>();
        in.readTypedList(staffList, StaffItem.CREATOR);
    }

    public static Creator<StaffCategoryItem> CREATOR = new Creator<StaffCategoryItem>() {
        @Override
        public StaffCategoryItem createFromParcel(Parcel in) {
            return new StaffCategoryItem(in);
        }

        @Override
        public StaffCategoryItem[] newArray(int size) {
            return new StaffCategoryItem[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(roleName);
        dest.writeTypedList(staffList);
    }
}

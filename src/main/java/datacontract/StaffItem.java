/*
 * Holds one staff member's twelve string fields and moves them through Parcel. It travels on its
 * own and also as entries nested in the lists of ActivityItem and StaffCategoryItem.
 */
package datacontract;

import android.os.Parcel;
import android.os.Parcelable;

public class StaffItem implements Parcelable {
    public String biography;
    public String email;
    public String facebook;
    public String firstAlphabet;
    public String id;
    public String linkedIn;
    public String name;
    public String photo;
    public String position;
    public String roles;
    public String subTitle;
    public String twitter;

    public StaffItem() {

    }

    /**
     * Reads the twelve strings in the exact order writeToParcel writes them. A field added or
     * moved on one side only would shift every later value into the wrong field.
     */
    public StaffItem(Parcel in) {
        biography = in.readString();
        email = in.readString();
        facebook = in.readString();
        firstAlphabet = in.readString();
        id = in.readString();
        linkedIn = in.readString();
        name = in.readString();
        photo = in.readString();
        position = in.readString();
        roles = in.readString();
        subTitle = in.readString();
        twitter = in.readString();
    }

    /**
     * readTypedList in ActivityItem and StaffCategoryItem uses this to rebuild each list entry.
     * newArray only allocates the array.
     */
    public static Creator<StaffItem> CREATOR = new Creator<StaffItem>() {
        @Override
        public StaffItem createFromParcel(Parcel in) {
            return new StaffItem(in);
        }

        @Override
        public StaffItem[] newArray(int size) {
            return new StaffItem[size];
        }
    };

    /**
     * Zero means the written data holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(biography);
        dest.writeString(email);
        dest.writeString(facebook);
        dest.writeString(firstAlphabet);
        dest.writeString(id);
        dest.writeString(linkedIn);
        dest.writeString(name);
        dest.writeString(photo);
        dest.writeString(position);
        dest.writeString(roles);
        dest.writeString(subTitle);
        dest.writeString(twitter);
    }
}

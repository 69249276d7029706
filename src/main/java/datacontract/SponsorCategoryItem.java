/*
 * Groups sponsors under a named category and passes the group through Parcel. The id, the name and
 * the sponsor list are written and read back in that same order.
 */
package datacontract;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SponsorCategoryItem implements Parcelable {
    public String id;
    public String name;
    public ArrayList<SponsorItem> sponsorList;

    public SponsorCategoryItem() {

    }

    public SponsorCategoryItem(Parcel in) {
        id = in.readString();
        name = in.readString();
        // Allocated before readTypedList fills it, so a rebuilt category always has a non-null
        // list. SponsorItem.CREATOR rebuilds each entry.
        sponsorList = new ArrayList<>();
        in.readTypedList(sponsorList, SponsorItem.CREATOR);
    }

    public static Creator<SponsorCategoryItem> CREATOR = new Creator<SponsorCategoryItem>() {
        @Override
        public SponsorCategoryItem createFromParcel(Parcel in) {
            return new SponsorCategoryItem(in);
        }

        @Override
        public SponsorCategoryItem[] newArray(int size) {
            return new SponsorCategoryItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeTypedList(sponsorList);
    }
}

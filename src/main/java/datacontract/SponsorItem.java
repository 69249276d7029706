/*
 * Holds one sponsor's id, name, photo and website as strings and moves them through Parcel.
 * SponsorCategoryItem uses it for the entries of its list.
 */
package datacontract;

import android.os.Parcel;
import android.os.Parcelable;

public class SponsorItem implements Parcelable {

    public String id;
    public String name;
    public String photo;
    public String website;

    public SponsorItem() {

    }

    public SponsorItem(Parcel in) {
        id = in.readString();
        name = in.readString();
        photo = in.readString();
        website = in.readString();
    }

    public static Creator<SponsorItem> CREATOR = new Creator<SponsorItem>() {
        @Override
        public SponsorItem createFromParcel(Parcel in) {
            return new SponsorItem(in);
        }

        @Override
        public SponsorItem[] newArray(int size) {
            return new SponsorItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match the Parcel constructor exactly, because the strings are read back
     * by position. Changing one side alone shifts every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(photo);
        dest.writeString(website);
    }
}

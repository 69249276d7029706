/*
 * Creates one pager page per staff category, titled with the category's roleName and showing a
 * ContactsFragment for that category. Page count and titles follow the list given to the
 * constructor.
 */
package adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.norvanor.app.cloudsummit2017.fragments.ContactsFragment;

import datacontract.StaffCategoryItem;

import java.util.ArrayList;

public class StaffPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<StaffCategoryItem> staffList;

    public StaffPagerAdapter(FragmentManager fm, ArrayList<StaffCategoryItem> staffList) {
        super(fm);
        this.staffList = staffList;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return staffList.get(position).roleName;
    }

    @Override
    public Fragment getItem(int position) {
        // Hands the whole StaffCategoryItem to the fragment rather than an index into the list.
        return ContactsFragment.newInstance(staffList.get(position));
    }

    @Override
    public int getCount() {
        return staffList.size();
    }
}

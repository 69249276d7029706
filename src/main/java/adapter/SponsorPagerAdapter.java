/*
 * Creates one pager page per sponsor category, titled with the category's name and showing a
 * SponsorFragment built from that category. Page count and titles come directly from the list
 * passed in, which is held by reference.
 */
package adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.norvanor.app.cloudsummit2017.fragments.SponsorFragment;

import datacontract.SponsorCategoryItem;

import java.util.ArrayList;

public class SponsorPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<SponsorCategoryItem> sponsorList;

    public SponsorPagerAdapter(FragmentManager fm, ArrayList<SponsorCategoryItem> sponsorList) {
        super(fm);
        this.sponsorList = sponsorList;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return sponsorList.get(position).name;
    }

    @Override
    public Fragment getItem(int position) {
        // The pager calls this only when a page must be created or recreated, so every call builds
        // a new fragment.
        return SponsorFragment.newInstance(sponsorList.get(position));
    }

    @Override
    public int getCount() {
        return sponsorList.size();
    }
}

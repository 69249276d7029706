/*
 * Supplies the pages of a FragmentStatePagerAdapter, each a DayFragment given its position and the
 * current day index. When SharedResources.eventType is 3 there is one page per day; otherwise
 * there is one page per track of the day at currentIndex. updateContent switches that day and
 * forces every page to be rebuilt.
 */
package adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.norvanor.app.cloudsummit2017.fragments.DayFragment;

import datacontract.DayItem;

import helper.SharedResources;

import java.util.ArrayList;

public class MainPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<DayItem> dayList;
    /**
     * Index into dayList whose tracks are paged when eventType is not 3. It must be valid whenever
     * getCount or getPageTitle runs in that mode.
     */
    private int currentIndex;

    public MainPagerAdapter(FragmentManager fm, ArrayList<DayItem> dayList, int currentIndex) {
        super(fm);
        this.dayList = dayList;
        this.currentIndex = currentIndex;
    }

    //Event type 3 pages through days, other types through the tracks of the current day
    @Override
    public CharSequence getPageTitle(int position) {
        return SharedResources.eventType == 3 ?
                dayList.get(position).name :
                dayList.get(currentIndex).trackList.get(position).name;
    }

    @Override
    public Fragment getItem(int position) {
        return DayFragment.newInstance(position, currentIndex);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return SharedResources.eventType == 3 ?
                dayList.size() :
                dayList.get(currentIndex).trackList.size();
    }

    public void updateContent(int index) {
        currentIndex = index;
        this.notifyDataSetChanged();
    }
}

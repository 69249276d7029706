/*
 * Shows one page of schedule activities in a RecyclerView. newInstance stores a page position and
 * a date index in the arguments, and onCreate reads them back. onCreateView uses
 * SharedResources.eventType to decide how those numbers select a day and a track from
 * SharedResources.dayList. The track's activity list is handed to ActivityRecyclerAdapter along
 * with the day's name and date and the host's selection listener. That listener comes from
 * onAttach, which runs before onCreateView.
 */
package com.norvanor.app.cloudsummit2017.fragments;

import adapter.ActivityRecyclerAdapter;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvanor.app.cloudsummit2017.R;

import datacontract.ActivityItem;
import datacontract.DayItem;

import helper.SharedResources;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment may implement the
 * {@link DayFragment.OnActivitySelectedListener} interface
 * to handle interaction events.
 * Use the {@link DayFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DayFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Holds the date index; only event type 4 reads it.
     */
    private static final String ARG_PARAM2 = "param2";

    private OnFragmentInteractionListener mListener;
    /**
     * Non-null only when the host activity implements the interface; otherwise the adapter
     * receives null.
     */
    private OnActivitySelectedListener listener;

    /**
     * Page index; depending on eventType it selects either a day or a track.
     */
    private int position;
    private int currentDateIndex;

    public DayFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param position Page position.
     * @param dateIndex Index of the current date.
     * @return A new instance of fragment DayFragment.
     */
    public static DayFragment newInstance(int position, int dateIndex) {
        DayFragment fragment = new DayFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, position);
        args.putInt(ARG_PARAM2, dateIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Both values stay 0 when no arguments were set, which selects the first day or track.
            position = getArguments().getInt(ARG_PARAM1);
            currentDateIndex = getArguments().getInt(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_day, container, false);

        DayItem day = null;
        ArrayList<ActivityItem> activityList = null;

        // The event type decides whether the position selects a day or a track
        switch (SharedResources.eventType) {
            // Type 1: position picks the day, and only that day's first track is shown.
            case 1:
                day = SharedResources.dayList.get(position);

                if (day != null) {
                    // The emptiness check guards get(0) against an empty track list.
                    if (day.trackList != null && day.trackList.size() > 0) {
                        activityList = day.trackList.get(0).activityList;
                    }
                }

                break;
            // Type 2: there is a single day (index 0) and position picks its track; position 2
            // shows the third track.
            case 2:
                day = SharedResources.dayList.get(0);

                if (day != null) {
                    if (day.trackList != null && day.trackList.size() > 0) {
                        activityList = day.trackList.get(position).activityList;
                    }
                }

                break;
            // Type 3 selects exactly as type 1 does.
            case 3:
                day = SharedResources.dayList.get(position);

                if (day != null) {
                    if (day.trackList != null && day.trackList.size() > 0) {
                        activityList = day.trackList.get(0).activityList;
                    }
                }

                break;
            // Type 4: the day is fixed by currentDateIndex and position picks its track;
            // currentDateIndex 1 with position 0 shows the second day's first track.
            case 4:
                day = SharedResources.dayList.get(currentDateIndex);

                if (day != null) {
                    if (day.trackList != null && day.trackList.size() > 0) {
                        activityList = day.trackList.get(position).activityList;
                    }
                }

                break;
            // Any other event type leaves activityList null, so the page stays empty.
            default:
                break;
        }

        // The list is filled only when activities exist; whenever activityList is set, day is
        // non-null, so day.name and day.date can be read.
        if (activityList != null && activityList.size() > 0) {
            RecyclerView rvDay = (RecyclerView) view.findViewById(R.id.rvDay);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(rvDay.getContext());

            rvDay.setLayoutManager(layoutManager);

            // The adapter receives the listener as it stands when the view is created, together
            // with the day's name and date for each selection callback.
            ActivityRecyclerAdapter adapter = new ActivityRecyclerAdapter(getContext(), activityList,
                    day.name, day.date, listener);

            rvDay.setAdapter(adapter);
            rvDay.invalidate();
        }

        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof OnActivitySelectedListener) {
            listener = (OnActivitySelectedListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference keeps the fragment from holding the detached activity.
        listener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    public interface OnActivitySelectedListener {
        void onActivitySelected(ActivityItem item, String date, String dayName);
    }
}

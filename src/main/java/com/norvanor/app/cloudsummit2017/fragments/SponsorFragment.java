package com.norvanor.app.cloudsummit2017.fragments;

import adapter.SponsorRecyclerAdapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvanor.app.cloudsummit2017.R;

import datacontract.SponsorCategoryItem;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment may implement the
 * {@link SponsorFragment.OnWebsiteClickedListener} interface
 * to handle interaction events.
 * Use the {@link SponsorFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SponsorFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private OnWebsiteClickedListener listener;

    private SponsorCategoryItem sponsorCategory;

    public SponsorFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @return A new instance of fragment SponsorFragment.
     */
    public static SponsorFragment newInstance(SponsorCategoryItem param1) {
        SponsorFragment fragment = new SponsorFragment();
        Bundle args = new Bundle();
        // Storing the category in the arguments lets it be restored when the system recreates the
        // fragment.
        args.putParcelable(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Stays null when no arguments were set. onCreateView checks for that case.
            sponsorCategory = getArguments().getParcelable(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sponsor, container, false);

        // A null category, a null list or an empty list all leave the RecyclerView without an
        // adapter, and the view is still returned.
        if (sponsorCategory != null && sponsorCategory.sponsorList != null && sponsorCategory.sponsorList.size() > 0) {
            RecyclerView rvSponsor = (RecyclerView) view.findViewById(R.id.rvSponsor);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(rvSponsor.getContext());

            rvSponsor.setLayoutManager(layoutManager);

            // listener is null when the host does not implement OnWebsiteClickedListener.
            SponsorRecyclerAdapter adapter = new SponsorRecyclerAdapter(getContext(), sponsorCategory.sponsorList, listener);

            rvSponsor.setAdapter(adapter);

            // Tells the RecyclerView that changes to the adapter's contents do not change its own
            // size, so it can skip resizing itself on updates.
            rvSponsor.setHasFixedSize(true);
            rvSponsor.invalidate();
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts that do not implement the interface are ignored rather than cast.
        if (context instanceof OnWebsiteClickedListener) {
            listener = (OnWebsiteClickedListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to the detached activity.
        listener = null;
    }

    public interface OnWebsiteClickedListener {
        void onWebsiteClicked(String url);
    }
}

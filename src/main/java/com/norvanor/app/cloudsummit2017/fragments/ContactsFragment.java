package com.norvanor.app.cloudsummit2017.fragments;

import adapter.StaffRecyclerAdapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvanor.app.cloudsummit2017.R;

import datacontract.StaffCategoryItem;
import datacontract.StaffItem;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment may implement the
 * {@link ContactsFragment.OnDelegateSelectedListener} interface
 * to handle interaction events.
 * Use the {@link ContactsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ContactsFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private OnDelegateSelectedListener listener;

    /**
     * Set only from the fragment arguments, so it stays null if the fragment was not built with
     * newInstance.
     */
    private StaffCategoryItem staffCategory;

    public ContactsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @return A new instance of fragment ContactsFragment.
     */
    public static ContactsFragment newInstance(StaffCategoryItem param1) {
        ContactsFragment fragment = new ContactsFragment();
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
            staffCategory = getArguments().getParcelable(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacts, container, false);

        // staffCategory must be non-null here. A null or empty staff list leaves the RecyclerView
        // without an adapter.
        if (staffCategory.staffList != null && staffCategory.staffList.size() > 0) {
            RecyclerView rvStaff = (RecyclerView) view.findViewById(R.id.rvStaff);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(rvStaff.getContext());

            rvStaff.setLayoutManager(layoutManager);

            // listener is null when the host does not implement OnDelegateSelectedListener. The
            // adapter keeps whatever value it has at view creation.
            StaffRecyclerAdapter adapter = new StaffRecyclerAdapter(getContext(), staffCategory, listener);

            rvStaff.setAdapter(adapter);
            rvStaff.invalidate();
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts that do not implement the interface are ignored rather than cast.
        if (context instanceof OnDelegateSelectedListener) {
            listener = (OnDelegateSelectedListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to the detached activity.
        listener = null;
    }

    public interface OnDelegateSelectedListener {
        void onDelegateSelected(StaffItem staff);
    }
}

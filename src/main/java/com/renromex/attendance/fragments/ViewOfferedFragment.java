/*
 * Shows the offers made for one member, loading page 1 when the view is created and whenever the
 * tab becomes visible, and the next page when scrolling nears the end. getOfferedList picks the
 * page from isLoading, places a later page after the rows in mShown, and pushes the result into
 * the adapter through setData. pgno records the last page shown and Total_Count the server's
 * total, which the scroll listener compares with the rows held.
 */
package com.renromex.attendance.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renromex.attendance.MyApp;
import com.renromex.attendance.R;
import com.renromex.attendance.Utils.PrefUtils;
import com.renromex.attendance.Utils.Utils;
import com.renromex.attendance.YoConstants;
import com.renromex.attendance.api.response.MerchandiseOfferedListResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ViewOfferedFragment extends Fragment {

    /**
     * Key under which newInstance stores the member id and onCreate reads it.
     */
    private static final String MEM_ID = "mem-id";
    public OfferedRecyclerViewAdapter mOfferedRecyclerViewAdapter;
    private RecyclerView mRecyclerView;
    private String memId;
    private boolean isLoading = false;
    private boolean isOver = false;
    private Context mContext;
    /**
     * The last page shown, unlike ViewMerchandiseFragment, where pgno is the next page to ask for.
     */
    private int pgno = 1;
    /**
     * Server-reported total; scroll loading goes on while the adapter holds fewer rows than this.
     */
    private int Total_Count = 0;
    // The rows shown: page 1, then each later page added under it.
    private List<MerchandiseOfferedListResponse.Results> mShown;


    public static ViewOfferedFragment newInstance(String memberId) {
        ViewOfferedFragment fragment = new ViewOfferedFragment();
        Bundle args = new Bundle();
        args.putString(MEM_ID, memberId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            memId = getArguments().getString(MEM_ID);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.i("OkHttp", "setUserVisibleHint: " + isVisibleToUser);
        // Each time the tab becomes visible the list is requested again, from page 1 unless a
        // scroll load is in flight.
        if (isVisibleToUser) getOfferedList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_merchandise_list, container, false);
        // Set the adapter
        mContext = view.getContext();
        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(layoutManager);
        // The adapter starts with an empty list so it exists before the first response; setData
        // later replaces that list.
        ArrayList<MerchandiseOfferedListResponse.Results> list = new ArrayList<>();
        mOfferedRecyclerViewAdapter = new OfferedRecyclerViewAdapter(getActivity(), list);
        mRecyclerView.setAdapter(mOfferedRecyclerViewAdapter);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // getItemCount is every row in the adapter, not only the rows on screen.
                int visibleItemCount = layoutManager.getItemCount();
                int lastInScreen =
                        layoutManager.findLastVisibleItemPosition();
                if ((!isLoading) && (Total_Count > visibleItemCount)) {

                    // Example: with 20 rows held and last visible position 16, a load starts once
                    // the threshold is 4 or more, since 20 <= 16 + 4.
                    if (visibleItemCount <= (lastInScreen + YoConstants.SCROLL_VISIBLE_ITEMS_THRESHOLD)) {
                        // The flag is set before the request because the request reads it to ask
                        // for the next page.
                        isLoading = true;
                        getOfferedList();
                    }

                } else if (!isOver && (Total_Count <= visibleItemCount)) {
                    // Reached when no load is running and every row the server reported is already
                    // held.
                    isOver = true;

                }
            }
        });

        // isLoading is false here, so this first load asks for page 1.
        getOfferedList();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Replaced by the view's context once onCreateView runs.
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void getOfferedList() {
        final ProgressDialog progress = Utils.getProgress(getActivity());
        // A scroll load asks for the page after the last one shown; any other load starts again at
        // page 1. memId and the page number are both sent as strings.
        final int page = isLoading ? pgno + 1 : 1;
        // Example: after pages 1 and 2 are shown, pgno is 2, so a scroll load sends "3".
        Call<MerchandiseOfferedListResponse> mOfferedListResponseCall = Utils.apisWithConverter().viewMerchandiseOffer(PrefUtils.getPreference(getActivity(), "access_key"), memId, String.valueOf(page));

        mOfferedListResponseCall.enqueue(new Callback<MerchandiseOfferedListResponse>() {
            @Override
            public void onResponse(Call<MerchandiseOfferedListResponse> call, Response<MerchandiseOfferedListResponse> response) {
                progress.dismiss();
                // Cleared before the result is checked, so a failed page can be requested again.
                isLoading = false;
                if (response.isSuccessful()) {

                    MerchandiseOfferedListResponse merchandiseList = response.body();
                    if (merchandiseList.isStatus()) {
                        List<MerchandiseOfferedListResponse.Results> productList = merchandiseList.getResults();
                        Total_Count = merchandiseList.getTotalCount();

                        // Page 1 replaces the whole list; a later page is added under the rows shown.
                        if (page > 1)
                            productList.addAll(0, mShown);
                        // The earlier rows must be copied in before setData, which clears the
                        // adapter's old list, the same object as the old mShown.
                        mShown = productList;
                        mOfferedRecyclerViewAdapter.setData(productList);
                        // pgno changes only here, so a failed or false-status page leaves it at
                        // the last page shown.
                        pgno = page;

                    } else
                        MyApp.showToast(getActivity(), merchandiseList.getMessage());
                } else
                    Utils.sendErrMail(getActivity(), response);
            }

            @Override
            public void onFailure(Call<MerchandiseOfferedListResponse> call, Throwable t) {
                // On a network failure the shown rows and pgno stay as they were.
                progress.dismiss();
                isLoading = false;
                MyApp.showToast(getActivity(), t.getMessage());
            }
        });

    }
}

/*
 * Lists merchandise page by page, lets the user pick items, collects a signature and uploads it
 * with the picked items as an offer for one member. The list loads when the view is created, again
 * from page 1 whenever the tab becomes visible, and a further page when scrolling nears the end,
 * with pgno, isLoading and Total_Count coordinating these loads. Taps in the adapter reach
 * onListFragmentInteraction, which keeps mProductList and the Submit button's visibility in step.
 * Submit opens the signature dialog, whose OK button calls addOffer; the upload's reply returns
 * through onSuccess or onFailure, and success reloads page 1.
 */
package com.renromex.attendance.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.renromex.attendance.MyApp;
import com.renromex.attendance.R;
import com.renromex.attendance.Utils.JSONUtils;
import com.renromex.attendance.Utils.PrefUtils;
import com.renromex.attendance.Utils.Utils;
import com.renromex.attendance.WebRequestImageUpload;
import com.renromex.attendance.YoConstants;
import com.renromex.attendance.api.response.MerchandiseListResponse;
import com.renromex.attendance.interfaces.OnListFragmentInteractionListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ViewMerchandiseFragment extends Fragment implements OnListFragmentInteractionListener, View.OnClickListener, Utils.ImageUploadListener {

    private static final String ARG_COLUMN_COUNT = "column-count";
    private int mColumnCount = 1;
    private RecyclerView mRecyclerView;
    private String mMemberId;
    /**
     * True from a scroll-triggered request until its response or failure arrives, and blocks
     * further scroll loads meanwhile.
     */
    private boolean isLoading = false;
    /**
     * Set once the adapter holds at least Total_Count rows.
     */
    private boolean isOver = false;
    /**
     * The next page to request: it starts at 1 and advances only after a response whose status is
     * true.
     */
    private int pgno = 1;
    /**
     * Server-reported total; scroll loading goes on while the adapter holds fewer rows than this.
     */
    private int Total_Count = 0;
    private Button mSubmit;
    // The rows shown: page 1, then each later page added under it.
    private List<MerchandiseListResponse.Results> mItems;
    /**
     * Items picked for the pending offer. It is reset whenever page 1 loads or an offer succeeds.
     */
    ArrayList<MerchandiseListResponse.Results> mProductList = new ArrayList<>();


    /**
     * The member id travels in the arguments bundle, which is kept when the fragment is recreated;
     * onCreate reads it back.
     */
    public static ViewMerchandiseFragment newInstance(String memberId) {
        ViewMerchandiseFragment fragment = new ViewMerchandiseFragment();
        Bundle args = new Bundle();
        args.putString(YoConstants.MEMBER_ID, memberId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mMemberId = getArguments().getString(YoConstants.MEMBER_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_merchandise_list, container, false);
        Context context = view.getContext();
        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        mSubmit = (Button) view.findViewById(R.id.btnSubmit);
        // Submit stays hidden until at least one item is picked.
        mSubmit.setText(getString(R.string.addOffer));
        mSubmit.setVisibility(View.GONE);
        mSubmit.setOnClickListener(this);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(layoutManager);
        // The first load runs with pgno at 1, so its response creates the adapter.
        getMerchandiseDetails();

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // getItemCount is every row in the adapter, not only the rows on screen.
                int visibleItemCount = layoutManager.getItemCount();
                int lastInScreen = layoutManager.findLastVisibleItemPosition();
                if ((!isLoading) && (Total_Count > visibleItemCount)) {
                    // Example: with 20 rows loaded and last visible position 16, the next page is
                    // requested once the threshold is 4 or more, since 20 <= 16 + 4.
                    if (visibleItemCount <= (lastInScreen + YoConstants.SCROLL_VISIBLE_ITEMS_THRESHOLD)) {
                        getMerchandiseDetails();
                        // Setting the flag after the call is queued still works, because Retrofit
                        // delivers the response later on the main thread, after this handler has
                        // returned.
                        isLoading = true;
                    }

                } else if (!isOver && (Total_Count <= visibleItemCount)) {
                    // Reached when no load is running and every row the server reported is already
                    // held.
                    isOver = true;
                }
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.i("OkHttp", "setUserVisibleHint: " + isVisibleToUser);
        // A null list means onCreateView has not run yet, and that method performs the first load
        // itself. A return to the tab shows the list from page 1 again.
        if (isVisibleToUser && mRecyclerView != null) {
            pgno = 1;
            getMerchandiseDetails();
        }
    }

    private void getMerchandiseDetails() {
        // One progress dialog per request, dismissed in both callbacks.
        final ProgressDialog progress = Utils.getProgress(getActivity());
        // The page number goes as a string, together with the stored access key.
        Call<MerchandiseListResponse> detailsCall = Utils.apisWithConverter().getMerchandiseDetails(PrefUtils.getPreference(getActivity(), "access_key"), String.valueOf(pgno));

        detailsCall.enqueue(new Callback<MerchandiseListResponse>() {
            @Override
            public void onResponse(Call<MerchandiseListResponse> call, Response<MerchandiseListResponse> response) {
                progress.dismiss();
                // Cleared on any HTTP response, successful or not, so a later scroll can try
                // again.
                isLoading = false;
                if (response.isSuccessful()) {
                    MerchandiseListResponse merchandiseDetailsResponse = response.body();
                    // A false status shows the server's message and leaves pgno unchanged, so the
                    // same page is asked for at the next trigger.
                    if (merchandiseDetailsResponse.isStatus()) {
                        List<MerchandiseListResponse.Results> productList = merchandiseDetailsResponse.getResults();
                        Total_Count = merchandiseDetailsResponse.getTotalCount();

                        // Page 1 gets a new adapter, so earlier picks are dropped, and the selection
                        // and Submit are reset to match. A later page is added under the rows shown.
                        if (pgno == 1) {
                            mItems = productList;
                            mRecyclerView.setAdapter(new MyItemRecyclerViewAdapter(getActivity(), mItems, ViewMerchandiseFragment.this));
                            mProductList = new ArrayList<>();
                            mSubmit.setVisibility(View.GONE);
                        } else {
                            // mItems is the adapter's own list, so adding to it and notifying is
                            // enough to show the new rows.
                            mItems.addAll(productList);
                            mRecyclerView.getAdapter().notifyDataSetChanged();
                        }
                        // Advanced only here, so a failed page is requested again under the same
                        // number.
                        pgno++;
                    } else
                        MyApp.showToast(getActivity(), merchandiseDetailsResponse.getMessage());
                } else
                    Utils.sendErrMail(getActivity(), response);

            }

            @Override
            public void onFailure(Call<MerchandiseListResponse> call, Throwable t) {
                // On a network failure pgno stays put, so the next load repeats the same page.
                progress.dismiss();
                isLoading = false;
                MyApp.showToast(getActivity(), t.getMessage());
            }
        });


    }

    @Override
    public void onListFragmentInteraction(MerchandiseListResponse.Results product) {

        // contains and remove compare with equals, as the adapter's mMarked does, so both lists
        // flip together on the same tap.
        if (mProductList.contains(product)) {
            mProductList.remove(product);
        } else
            mProductList.add(product);

        // Submit is visible exactly while at least one item is picked.
        if (mProductList.size() > 0)
            mSubmit.setVisibility(View.VISIBLE);
        else
            mSubmit.setVisibility(View.GONE);

    }

    @Override
    public void onSuccess(int reqCode, String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            // Status and Message are read from the upload's JSON reply.
            boolean Status = JSONUtils.optBoolean(jObj, "Status");
            String Message = JSONUtils.optString(jObj, "Message");
            if (Status) {
                // After a successful offer, the list is reloaded from page 1 and the selection is
                // cleared.
                pgno = 1;
                getMerchandiseDetails();
                // Cleared here as well as in the page-1 response, so Submit hides at once instead
                // of only when the reload returns.
                mProductList = new ArrayList<>();
                mSubmit.setVisibility(View.GONE);
            }

            // The server's message is shown whether Status is true or false.
            MyApp.showToast(getActivity(), Message);
        } catch (JSONException e) {
            // Malformed JSON shows nothing to the user; only the stack trace is printed.
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(String error) {
        MyApp.showToast(getActivity(), error);
    }

    @Override
    public void onClick(View v) {
        // The dialog opens only when at least one item is picked.
        if (mProductList.size() > 0)
            showSignatureDialog();
    }

    public void showSignatureDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated without a parent; setView places the layout into the dialog.
        View dialogView = getLayoutInflater().inflate(R.layout.content_lay_signature, null);

        builder.setView(dialogView);
        builder.setTitle("Signature");


        final SignaturePad signaturePad = (SignaturePad) dialogView.findViewById(R.id.signature_pad);
        ImageView delete = (ImageView) dialogView.findViewById(R.id.delete);

        // A one-element array lets the anonymous listeners below change the flag, since a captured
        // local must be effectively final.
        final boolean[] isSigned = {false};


        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wipes the drawing; the OnSignedListener below keeps the flag matching what the
                // pad holds.
                signaturePad.clear();
            }
        });


        signaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {

            }

            @Override
            public void onSigned() {
                // onSigned and onClear keep isSigned matching whether the pad holds a signature,
                // which the OK button checks.
                isSigned[0] = true;
            }

            @Override
            public void onClear() {
                isSigned[0] = false;
            }
        });

        // Registering a handler here is what adds the OK button; its real click action is set once
        // the dialog is shown.
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Back presses and outside taps do not close the dialog; only Cancel or a signed OK does.
        builder.setCancelable(false);

        final AlertDialog alertDialog = builder.create();
        // getButton returns the button only after show has built the dialog's views.
        alertDialog.show();

        // Replaces the default handler so the dialog stays open until a signature exists
        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isSigned[0]) {
                    // Closed before the upload starts; the bitmap is still read from the pad this
                    // handler holds.
                    alertDialog.dismiss();
                    Bitmap signatureBitmap = signaturePad.getSignatureBitmap();
                    addOffer(signatureBitmap);
                } else
                    MyApp.showToast(getActivity(), "please put your sign ");
            }
        });


    }

    private void addOffer(Bitmap signatureBitmap) {

        // TextUtils.join uses each item's toString, so productId is those strings separated by
        // commas, for example three picks give "a,b,c".
        String offerIds = TextUtils.join(",", mProductList);
        // Parallel arrays: each key names the value at the same index.
        String[] key = {"AccessKey", "memberId", "productId"};
        String[] value = {PrefUtils.getPreference(getActivity(), "access_key"), mMemberId, offerIds};
        // The fragment is passed as the listener, so the reply comes back through onSuccess or
        // onFailure.
        WebRequestImageUpload webRequestImageUpload = new WebRequestImageUpload(
                getActivity(),
                "https://backstage.example/Frontdeskapp.asmx/addMerchandiseOffer",
                signatureBitmap,
                "doc.jpg",
                this,
                true,
                key,
                value
        );
        webRequestImageUpload.execute();


    }

}

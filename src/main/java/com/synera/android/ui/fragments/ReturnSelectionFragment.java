/*
 * Shows the returnable items of one designer order as a grid where the user picks items to return,
 * and forwards the picks to the return-details screen. onCreate reads the policy rules, returnable
 * items, return reasons and bank-info flag from the arguments, and onViewCreated builds the policy
 * icon and the grid. ReturnSelectionAdapter calls back into onProductSelected, onProductClicked
 * and onProductLongClicked. The selection lives on the LineItem objects as their checked flag,
 * which onReturnClicked later reads. onReturnClicked uses mOrderDetails, which is parsed in
 * setRecyclerViewContent, so it must only run after the view has been created.
 */
package com.synera.android.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.NewEventManager;
import com.synera.android.models.orders.DesignerOrder;
import com.synera.android.models.orders.LineItem;
import com.synera.android.models.orders.OrderDetails;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.ProductDetailActivity;
import com.synera.android.ui.activities.ReturnProductsDetailActivity;
import com.synera.android.ui.activities.ReturnSelectionActivity;
import com.synera.android.ui.adapters.ReturnSelectionAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fragment to display returnsPolicy and Returnable Products
 */
public class ReturnSelectionFragment extends Fragment implements ReturnSelectionAdapter.ProductSelectionListener {
    private static final String TAG = ReturnSelectionFragment.class.getSimpleName();
    /**
     * Parsed from the "orderDetails" JSON argument in setRecyclerViewContent; null until the view
     * is created.
     */
    OrderDetails mOrderDetails;
    DesignerOrder mDesignerOrder;
    private Context mContext;
    private RecyclerView mOrderDetailsReturnRecyclerView;
    ReturnSelectionAdapter mReturnSelectionAdapter;
    /**
     * Items from the "Returnable Products List" argument; each item's checked flag is the
     * selection state that onReturnClicked collects.
     */
    private ArrayList<LineItem> mReturnableProductsList;
    private ProductDialogFragment mProductDialogFragment;
    private String[] mReturnsPolicyArray;
    private HashMap<String, Boolean> mReturnReasonsHashMap;
    /**
     * Starts empty so the first initReturnsPolicy call builds the bullet text; later calls reuse
     * it.
     */
    private String mReturnsPolicyString = "";
    private boolean mRequireBankInfo;
    int returnableCounter = 0;
    ArrayList<String> successMsgs = new ArrayList<String>();
    private ImageView mReturnsPolicyImageView;
    private ArrayList<LineItem> mSelectedReturnableProductsList;
    /**
     * Last position toggled on a returnable item, or -1 if none has been toggled yet.
     */
    private int mProductPositionSelectedToReturn = -1;
    ArrayList<Integer> mProductsPositionsSelectedToReturn = new ArrayList<>();

    /**
     * The arguments must carry the keys read in onCreate, setRecyclerViewContent and
     * onProductClicked, because those methods read the bundle without null checks.
     */
    public static ReturnSelectionFragment newInstance(Bundle args) {
        Logger.d("debuglogging", TAG + " : newInstance()");
        ReturnSelectionFragment returnSelectionFragment = new ReturnSelectionFragment();
        returnSelectionFragment.setArguments(args);
        return returnSelectionFragment;
    }

    @Override
    public void onAttach(Context context) {
        // Kept for building the policy dialog, which needs a Context when the icon is clicked.
        this.mContext = context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Logger.d("debuglogging", TAG + " : onCreate()");
        super.onCreate(savedInstanceState);
        // The policy is optional; without this key the array stays null and initReturnsPolicy
        // hides the icon.
        if (getArguments().containsKey("Returns Policy"))
            mReturnsPolicyArray = getArguments().getStringArray("Returns Policy");
        mReturnableProductsList = getArguments().getParcelableArrayList("Returnable Products List");
        // Raw cast of the serialized map; it is passed on unchanged to the details screen in
        // onReturnClicked.
        mReturnReasonsHashMap = (HashMap) getArguments().getSerializable("Return Reasons");
        mRequireBankInfo = getArguments().getBoolean("Require Bank Info");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d("debuglogging", TAG + " : onCreateView()");
        View view = inflater.inflate(R.layout.fragment_order_details_return, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        setRecyclerViewContent();
    }

    private void initViews(View view) {
        mOrderDetailsReturnRecyclerView = (RecyclerView) view.findViewById(R.id.orderDetailsReturnRecyclerView);
        // Temporary linear layout; setRecyclerViewContent swaps in a grid once the item count is
        // known.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mOrderDetailsReturnRecyclerView.setLayoutManager(layoutManager);
        initReturnsPolicy(view);
    }

    private void initReturnsPolicy(View view) {
        mReturnsPolicyImageView = (ImageView) view.findViewById(R.id.returns_policy_imageview);
        if (mReturnsPolicyArray != null && mReturnsPolicyArray.length > 0) {
            // Building only when the string is blank keeps a recreated view from appending the
            // rules a second time. For rules {"A","B"} the loop yields "•  A\n\n•  B\n\n", and the
            // trim leaves "•  A\n\n•  B".
            if (mReturnsPolicyString == null || mReturnsPolicyString.trim().equals("")) {
                for (String returnsRule : mReturnsPolicyArray) {
                    mReturnsPolicyString += "•  " + returnsRule + "\n\n";
                }
                mReturnsPolicyString = mReturnsPolicyString.trim();
            }
            mReturnsPolicyImageView.setVisibility(View.VISIBLE);
            mReturnsPolicyImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder termsAlertDialog = new AlertDialog.Builder(mContext);
                    LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View customTermsView = layoutInflater.inflate(R.layout.dialog_tnc, null);
                    termsAlertDialog.setView(customTermsView);
                    TextView titleTextView = (TextView) customTermsView.findViewById(R.id.titleTextView);
                    titleTextView.setText("Returns Policy");
                    TextView termsTextView = (TextView) customTermsView.findViewById(R.id.tnCTextView);
                    termsTextView.setText(mReturnsPolicyString);

                    // The dialog is created before the OK button is wired so that the listener can
                    // dismiss this instance.
                    final AlertDialog alert = termsAlertDialog.create();
                    Button okButton = (Button) customTermsView.findViewById(R.id.okButton);
                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                        }
                    });
                    alert.show();
                    // The cancel options are applied after show, so tapping back or outside the
                    // dialog also closes it.
                    alert.setCancelable(true);
                    alert.setCanceledOnTouchOutside(true);
                }
            });
        } else
            mReturnsPolicyImageView.setVisibility(View.GONE);
    }

    private void setRecyclerViewContent() {
        try {
            Bundle args = getArguments();
            String designerOrderJson = args.getString("designerOrder");
            String orderDetailsJson = args.getString("orderDetails");
            successMsgs = args.getStringArrayList("successMessages");
            int designerOrderIndex = args.getInt("position");


            Gson gson = new Gson();
            mDesignerOrder = gson.fromJson(designerOrderJson, DesignerOrder.class);
            mOrderDetails = gson.fromJson(orderDetailsJson, OrderDetails.class);

            // Each item is reset to unchecked, quantity 1, an empty reason and comment, and no
            // image, so each new view starts with no selection.
            for (int i = 0; i < mReturnableProductsList.size(); i++) {
                mReturnableProductsList.get(i).setChecked(false);
                mReturnableProductsList.get(i).setReturnQuantity(1);
                mReturnableProductsList.get(i).setReturnReason("");
                mReturnableProductsList.get(i).setReturnComment("");
                mReturnableProductsList.get(i).setReturnImage(null);
            }

            mReturnSelectionAdapter = new ReturnSelectionAdapter(mReturnableProductsList, mOrderDetails, designerOrderIndex, getActivity(), this);
            // Fewer than five items give a two-column grid; otherwise three columns are used. For
            // example, 4 items use 2 columns and 5 items use 3.
            if (mReturnableProductsList.size() < 5)
                mOrderDetailsReturnRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            else
                mOrderDetailsReturnRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
            mOrderDetailsReturnRecyclerView.setAdapter(mReturnSelectionAdapter);
            mReturnSelectionAdapter.notifyDataSetChanged();

            // With no returnable items the host's return button is hidden; the cast requires the
            // host to be ReturnSelectionActivity.
            if(mReturnableProductsList.size() <= 0){
                ((ReturnSelectionActivity) getActivity()).hideReturnButton();
            }
        } catch (Exception e) {
            // Any failure above is logged and reported to both crash reporters, and the grid is
            // left as far as it got.
            Logger.wtf(TAG, e.getMessage());
            CrashReportManager.logException(1, TAG,
                    "setRecyclerViewContent ReturnSelectionFragment", e);
            Crashlytics.logException(new Throwable(TAG + " Set Recycler View Order Details Returns Fragment\n" + e.toString()));
        }
    }

    @Override
    public void onProductSelected(int position, Boolean isSelected) {
        Logger.d("debuglogging", TAG + " : onProductSelected() : position : " + position);
        // A tap on a returnable item toggles its checked flag; a tap on a non-returnable item
        // opens its detail dialog instead.
        if (mReturnableProductsList.get(position).getReturnable()) {
            mProductPositionSelectedToReturn = position;
            mReturnableProductsList.get(position).setChecked(isSelected);
        } else {
            onProductLongClicked(position);
        }
    }

    @Override
    public void onProductClicked(Integer productPosition) {

        // The "position" argument is the index of this designer order within mOrderDetails.
        Integer designerOrderPosition = getArguments().getInt("position");
        // The incoming position is one higher than the line-item index, so adapter position 3
        // reads line item 2. The lookup goes through mOrderDetails, not mReturnableProductsList.
        productPosition = productPosition-1;


        // Only the upper bound is checked before the line item is read.
        if (productPosition < mOrderDetails.getDesignerOrders().get(designerOrderPosition).getLineItems().size()) {
            Long designProductId = mOrderDetails.getDesignerOrders().get(designerOrderPosition).getLineItems().get(productPosition).getDesignId();
            String designTitle = mOrderDetails.getDesignerOrders().get(designerOrderPosition).getLineItems().get(productPosition).getTitle();
            Logger.d(TAG, "Design ID: " + designProductId);
            Bundle arguments = new Bundle();
            arguments.putString("productId", String.valueOf(designProductId));
            arguments.putString("productTitle", designTitle);
            arguments.putString("listingType", "Order Details Return Listing");
            Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
            intent.putExtras(arguments);
            startActivity(intent);
        }
    }

    @Override
    public void onProductLongClicked(int position) {
        Logger.d("debuglogging", TAG + " : onProductLongClicked() : position : " + position);
        // Positions past the end of the list are ignored.
        if (position < mReturnableProductsList.size()) {
            LineItem lineItem = mReturnableProductsList.get(position);
            // A new dialog is built for the item on each long press and shown through the
            // activity's framework FragmentManager.
            mProductDialogFragment = new ProductDialogFragment(lineItem);
            if (!mProductDialogFragment.isAdded()) {

                mProductDialogFragment.show(getActivity().getFragmentManager(), "ProductDialogFragment");
            }
        }
    }

    /**
     * Called from outside this fragment, typically by the host's return button.
     */
    public void onReturnClicked() {
        tagReturnProductsClickedEvent();

        // The selection is rebuilt on each call from the items' checked flags, in list order.
        mSelectedReturnableProductsList = new ArrayList<>();
        for (LineItem lineItem : mReturnableProductsList) {
            if (lineItem.getChecked())
                mSelectedReturnableProductsList.add(lineItem);
        }
        // If nothing is checked, only a toast is shown and no screen is opened.
        if (mSelectedReturnableProductsList.size() > 0) {
            Intent intent = new Intent(getActivity(), ReturnProductsDetailActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putParcelableArrayListExtra("Selected Returnable Products List", mSelectedReturnableProductsList);
            intent.putExtra("Return Reasons", mReturnReasonsHashMap);
            intent.putExtra("Refund Types", mOrderDetails.getRefundType());
            intent.putExtra("Require Bank Info", mRequireBankInfo);
            // Reads the "Order ID" key, whereas the analytics event below reads "orderId".
            intent.putExtra("Order ID", getArguments().getString("Order ID"));
            startActivity(intent);
        } else {
            Toast.makeText(getActivity(), "No product selected!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends an analytics event for the return click; designer and order IDs missing from the
     * arguments are sent as "Not available".
     */
    private void tagReturnProductsClickedEvent() {
        Bundle args = getArguments();
        HashMap<String, String> properties = new HashMap<>();
        properties.put("Email Id", NewEventManager.getEmailId());
        properties.put("Source", "Return Products Selection");
        properties.put("Designer Id", args.getString("designerId", "Not available"));
        properties.put("Order ID", args.getString("orderId", "Not available"));

        NewEventManager.tagNewEvent("Return Products Clicked", properties);
    }


}

/*
 * Runs a multi-step product return flow. Each selected returnable product gets its own pager page,
 * and a final page is used to choose the refund type. The steps read their inputs from the
 * launching intent in onCreate. onCreate also publishes the pager, the adapter and the user's
 * selections through static fields, so the pager's fragments can read and update them. Fragments
 * move between pages through the static onPrevButtonClicked and onNextButtonClicked. These move
 * the pager after a short delay, and only while the activity is between onStart/onResume and
 * onPause/onStop.
 */
package com.synera.android.ui.activities;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.HorizontalScrollView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.badoualy.stepperindicator.StepperIndicator;
import com.synera.android.R;
import com.synera.android.Utils.DensityUtils;
import com.synera.android.models.banks.BankDetail;
import com.synera.android.models.orders.LineItem;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.adapters.ReturnsViewPagerAdapter;
import com.synera.android.ui.fragments.RefundFragment;
import com.synera.android.ui.fragments.ReturnProductsDetailFragment;
import com.synera.android.ui.widgets.NonSwipeableViewPager;

import java.util.ArrayList;
import java.util.HashMap;

public class ReturnProductsDetailActivity extends AppCompatActivity {
    private static final String TAG = "ReturnProductsDetailActivity";
    /**
     * Set true in onStart and onResume and false in onPause and onStop; the delayed page moves
     * check it so they never move the pager of a paused activity.
     */
    private static boolean mIsActivityRunning;

    /**
     * Static so fragments and the static navigation methods can reach the pager; onDestroy clears
     * it again when it belongs to this instance.
     */
    public static NonSwipeableViewPager mProductsViewPager;
    /**
     * Stays null unless there are more than five pages; the navigation methods only scroll the
     * indicator when it is set.
     */
    private static HorizontalScrollView mReturnProductsViewPagerIndicatorLayout;
    /**
     * Maps each return reason to whether an image is needed for it; isImageRequired reads it.
     */
    private HashMap<String, Boolean> mReturnReasonsHashMap;
    /**
     * Spinner entries: the reason keys with a placeholder at index 0, so real reasons start at
     * index 1.
     */
    public static ArrayList<String> mReturnReasons;
    private RefundFragment mRefundTypeSelectionFragment;
    public static ReturnsViewPagerAdapter mReturnsViewPagerAdapter;
    // fields for storing user selection
    public static ArrayList<LineItem> mSelectedReturnableProductsList;
    public static String mOrderId = "";
    public static String[] mRefundTypes;
    public static boolean mRequireBankInfo;
    public static ArrayList<String> mSelectedBankNamesList;
    public static ArrayList<String> mSelectedBranchNamesList;
    public static ArrayList<BankDetail> mSelectedBankDetailsList;
    public static String mSelectedAccountHoldersName = "";
    public static String mSelectedAccountNumber = "";
    public static String mSelectedBankName = "";
    public static String mSelectedBranchName = "";
    public static String mSelectedIfscCode;
    public static int mSelectedBankNamePosition, mSelectedBranchNamePosition;

    private StepperIndicator mViewPagerIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d("debuglogging", TAG + " : onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_products_detail);
        // getting the selected returnable products from the intent
        mSelectedReturnableProductsList = getIntent().getParcelableArrayListExtra("Selected Returnable Products List");
        if(mSelectedReturnableProductsList != null){
            Logger.d("debuglogging", TAG + " : onCreate : selected returnable products : " + mSelectedReturnableProductsList.toString());
        }

        // getting the return reasons list from the intent
        mReturnReasonsHashMap = new HashMap<>();
        mReturnReasonsHashMap = (HashMap<String, Boolean>) getIntent().getSerializableExtra("Return Reasons");
        // preparing return reasons list for display on spinner
        mReturnReasons = new ArrayList<>(mReturnReasonsHashMap.keySet());
        mReturnReasons.add(0, "Select a Reason");
        Logger.d("debuglogging", TAG + " : onCreate() : return reasons : " + mReturnReasons.toString());

        mRefundTypes = getIntent().getStringArrayExtra("Refund Types");
        // Defaults to true, so bank details are asked for when the launcher does not say
        // otherwise.
        mRequireBankInfo = getIntent().getBooleanExtra("Require Bank Info", true);
        mOrderId = getIntent().getStringExtra("Order ID");

        // Start empty for each new flow; the refund page replaces them through the setters as
        // banks and branches load.
        mSelectedBankNamesList = new ArrayList<String>();
        mSelectedBankDetailsList = new ArrayList<BankDetail>();
        mSelectedBranchNamesList = new ArrayList<>();

        // Without products, neither the toolbar nor the pager is set up, so mViewPagerIndicator
        // stays null and a back press falls through to the default handling.
        if(mSelectedReturnableProductsList != null && mSelectedReturnableProductsList.size() > 0) {
            initViews();
        }
    }

    @Override
    protected void onStart() {
        mIsActivityRunning = true;
        super.onStart();
    }

    @Override
    protected void onResume() {
        mIsActivityRunning = true;
        super.onResume();
    }

    /**
     * Removes the fragment registered under the tag "TAG" from the framework fragment manager, if
     * it is attached; this runs on pause so it does not outlive the visible screen.
     */
    private void dismissSpinner() {
        Fragment prev = getFragmentManager().findFragmentByTag("TAG");
        if (prev != null && prev.isAdded()) {
            getFragmentManager().beginTransaction().remove(prev).commit();
        }
    }

    @Override
    protected void onPause() {
        mIsActivityRunning = false;
        dismissSpinner();
        super.onPause();
    }

    @Override
    protected void onStop() {
        mIsActivityRunning = false;
        super.onStop();
    }

    /**
     * The toolbar must be set up before the pager; both read views from the layout set in
     * onCreate.
     */
    private void initViews() {
        Logger.d("debuglogging", TAG + " : initViews()");
        initToolbar();
        initProductsViewPager();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Return Process");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds one page per product and then the refund page. It sizes the step indicator from the
     * page count, so the page count is the number of products plus one.
     */
    private void initProductsViewPager() {
        Logger.d("debuglogging", TAG + " : initProductsViewPager()");

        mProductsViewPager = (NonSwipeableViewPager) findViewById(R.id.selectedReturnableProductsViewPager);
        mReturnProductsViewPagerIndicatorLayout = null;

        mReturnsViewPagerAdapter = new ReturnsViewPagerAdapter(getSupportFragmentManager());

        int i;
        // Each page gets its product and its index, so the fragment can write changes back to the
        // same slot later; page labels are 1-based, so with 3 products they are 1, 2 and 3.
        for (i = 0; i < mSelectedReturnableProductsList.size(); i++) {
            ReturnProductsDetailFragment returnProductsDetailFragment = new ReturnProductsDetailFragment();
            Bundle extras = new Bundle();
            extras.putParcelable("Selected Returnable Product", mSelectedReturnableProductsList.get(i));
            extras.putInt("Position", i);
            returnProductsDetailFragment.setArguments(extras);
            Logger.d("debuglogging", TAG + " : initProductsViewPager() : " + i + ". product title : " + mSelectedReturnableProductsList.get(i).getTitle());
            mReturnsViewPagerAdapter.addFragment(returnProductsDetailFragment, String.valueOf(i + 1));
        }

        mRefundTypeSelectionFragment = new RefundFragment();
        Bundle extras = new Bundle();
        extras.putStringArray("Refund Types", mRefundTypes);
        extras.putBoolean("Require Bank Info", mRequireBankInfo);
        extras.putString("Order ID", mOrderId);
        mRefundTypeSelectionFragment.setArguments(extras);
        // When the loop ends, i equals the number of products, so the refund page gets the next
        // label; with 3 products it is "4".
        mReturnsViewPagerAdapter.addFragment(mRefundTypeSelectionFragment, String.valueOf(i + 1));
        mProductsViewPager.setAdapter(mReturnsViewPagerAdapter);

        mViewPagerIndicator = (StepperIndicator) findViewById(R.id.return_products_viewpager_indicator);
        mViewPagerIndicator.setStepCount(mReturnsViewPagerAdapter.getCount());

        // Minimum width by page count: under 3 pages it is 180dp, 3 to 5 pages get 320dp, and more
        // get 50dp each. For example, 8 pages get 400dp, and only then is the horizontal scroll
        // view looked up for scrolling.
        if(mReturnsViewPagerAdapter.getCount() < 3) {
            int indicatorLayoutWidth = DensityUtils.getPxFromDp(180.0f);
            mViewPagerIndicator.setMinimumWidth(indicatorLayoutWidth);
        } else if(mReturnsViewPagerAdapter.getCount() <= 5) {
            int indicatorLayoutWidth = DensityUtils.getPxFromDp(320.0f);
            mViewPagerIndicator.setMinimumWidth(indicatorLayoutWidth);
        } else {
            int indicatorLayoutWidth = DensityUtils.getPxFromDp(mReturnsViewPagerAdapter.getCount() * 50);
            mViewPagerIndicator.setMinimumWidth(indicatorLayoutWidth);
            mReturnProductsViewPagerIndicatorLayout = (HorizontalScrollView) findViewById(R.id.return_products_viewpager_indicator_layout);
        }
        // Binds the indicator to the pager after the adapter is set, so both show the same step
        // count.
        mViewPagerIndicator.setViewPager(mProductsViewPager);

        Logger.d("debuglogging", TAG + " : initProductsViewPager() : total view pages : " + mReturnsViewPagerAdapter.getCount());
    }

    public ArrayList<String> getReturnReasons() {
        return mReturnReasons;
    }

    /**
     * Map.get returns null for a reason that is not in the map, such as the "Select a Reason"
     * placeholder. Unboxing that null throws, the exception is caught, and the method then returns
     * false.
     */
    public boolean isImageRequired(String returnReason) {
        try {
            return mReturnReasonsHashMap.get(returnReason);
        } catch (Exception e) {
            Logger.d("debuglogging", TAG + " : isImageRequired() : exception : " + e.toString());
        }
        return false;
    }

    /**
     * Valid only after initProductsViewPager has run and before onDestroy clears the static pager.
     */
    public static int getCurrentPage() {
        return mProductsViewPager.getCurrentItem();
    }

    public static int getTotalPages() {
        return mReturnsViewPagerAdapter.getCount();
    }

    public LineItem getSelectedReturnableProduct(int position) {
        return mSelectedReturnableProductsList.get(position);
    }

    public static ArrayList<LineItem> getSelectedReturnableProductsList() {
        return mSelectedReturnableProductsList;
    }

    /**
     * Position must be an existing index: set replaces an element and cannot grow the list.
     */
    public static void saveSelectedReturnableProductsList(LineItem lineItem, int position) {
        mSelectedReturnableProductsList.set(position, lineItem);
        Logger.d("debuglogging", TAG + " : saveSelectedReturnableProductsList() : position : "
                + position + " : product title : " + lineItem.getTitle()
                + ", products list : " + mSelectedReturnableProductsList.toString());
    }

    public String getmSelectedBankName() {
        return mSelectedBankName;
    }

    public void setmSelectedBankName(String mSelectedBankName) {
        this.mSelectedBankName = mSelectedBankName;
    }

    public String getmSelectedBranchName() {
        return mSelectedBranchName;
    }

    public void setmSelectedBranchName(String mSelectedBranchName) {
        this.mSelectedBranchName = mSelectedBranchName;
    }

    public String getmSelectedIfscCode() {
        return mSelectedIfscCode;
    }

    public void setmSelectedIfscCode(String mSelectedIfscCode) {
        this.mSelectedIfscCode = mSelectedIfscCode;
    }

    public String getmSelectedAccountHoldersName() {
        return mSelectedAccountHoldersName;
    }

    public void setmSelectedAccountHoldersName(String mSelectedAccountHoldersName) {
        this.mSelectedAccountHoldersName = mSelectedAccountHoldersName;
    }

    public String getmSelectedAccountNumber() {
        return mSelectedAccountNumber;
    }

    public void setmSelectedAccountNumber(String mSelectedAccountNumber) {
        this.mSelectedAccountNumber = mSelectedAccountNumber;
    }

    public int getmSelectedBankNamePosition() {
        return mSelectedBankNamePosition;
    }

    public void setmSelectedBankNamePosition(int mSelectedBankNamePosition) {
        this.mSelectedBankNamePosition = mSelectedBankNamePosition;
    }

    public int getmSelectedBranchNamePosition() {
        return mSelectedBranchNamePosition;
    }

    public void setmSelectedBranchNamePosition(int mSelectedBranchNamePosition) {
        this.mSelectedBranchNamePosition = mSelectedBranchNamePosition;
        Logger.d("debuglogging", TAG + " : setmSelectedBranchNamePosition() : branch name position : " + mSelectedBranchNamePosition);
    }

    public ArrayList<String> getmSelectedBankNamesList() {
        return mSelectedBankNamesList;
    }

    public void setmSelectedBankNamesList(ArrayList<String> mSelectedBankNamesList) {
        this.mSelectedBankNamesList = mSelectedBankNamesList;
        Logger.d("debuglogging", TAG + " : setmSelectedBankNamesList() : bank names list size : " + mSelectedBankNamesList.size());
    }

    public ArrayList<String> getmSelectedBranchNamesList() {
        return mSelectedBranchNamesList;
    }

    public void setmSelectedBranchNamesList(ArrayList<String> mSelectedBranchNamesList) {
        this.mSelectedBranchNamesList = mSelectedBranchNamesList;
        Logger.d("debuglogging", TAG + " : setmSelectedBranchNamesList() : branch names list size : " + mSelectedBranchNamesList.size());
    }

    public ArrayList<BankDetail> getmSelectedBankDetailsList() {
        return mSelectedBankDetailsList;
    }

    public void setmSelectedBankDetailsList(ArrayList<BankDetail> mSelectedBankDetailsList) {
        this.mSelectedBankDetailsList = mSelectedBankDetailsList;
    }

    /**
     * Captures the current page now and moves one page back 200 ms later on a Handler bound to the
     * calling thread's looper.
     */
    public static void onPrevButtonClicked() {
        final int currentPage = mProductsViewPager.getCurrentItem();
        Logger.d("debuglogging", TAG + " : onPrevButtonClicked() : current page : "
                + currentPage + " > " + (currentPage - 1));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mIsActivityRunning) {
                    mProductsViewPager.setCurrentItem(currentPage - 1, true);
                    if(mReturnProductsViewPagerIndicatorLayout != null) {
                        // With the scroll view present, pages 0 to 5 snap the indicator fully
                        // left. Further right, it scrolls 300px left only if more than five pages
                        // remain; for example, going back to page 6 of 12 scrolls, because 12 - 6
                        // = 6.
                        if (mProductsViewPager.getCurrentItem() <= 5) {
                            mReturnProductsViewPagerIndicatorLayout.fullScroll(View.FOCUS_LEFT);
                        } else if (mReturnsViewPagerAdapter.getCount() - mProductsViewPager.getCurrentItem() > 5) {
                            mReturnProductsViewPagerIndicatorLayout.smoothScrollBy(-300, 0);
                        }
                    }
                }
            }
        }, 200);
    }

    /**
     * Mirror of onPrevButtonClicked: moves one page forward after 200 ms, if the activity is still
     * running by then.
     */
    public static void onNextButtonClicked() {
        final int currentPage = mProductsViewPager.getCurrentItem();
        Logger.d("debuglogging", TAG + " : onNextButtonClicked() : current page : "
                + currentPage + " > " + (currentPage + 1));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mIsActivityRunning) {
                    mProductsViewPager.setCurrentItem(currentPage + 1, true);
                    if(mReturnProductsViewPagerIndicatorLayout != null) {
                        // When five or fewer pages remain, the indicator snaps fully right.
                        // Otherwise it scrolls 300px right past page 5; for example, page 6 of 12
                        // scrolls, while page 3 of 10 leaves the indicator in place.
                        if (mReturnsViewPagerAdapter.getCount() - mProductsViewPager.getCurrentItem() <= 5) {
                            mReturnProductsViewPagerIndicatorLayout.fullScroll(View.FOCUS_RIGHT);
                        } else if (mProductsViewPager.getCurrentItem() > 5) {
                            mReturnProductsViewPagerIndicatorLayout.smoothScrollBy(300, 0);
                        }
                    }
                }
            }
        }, 200);
    }

    @Override
    public void onBackPressed() {
        Logger.d("debuglogging", TAG + " : onBackPressed()");
        // On any page after the first, back goes to the previous page instead of closing the
        // screen; the indicator check is false when no pages were built.
        if (mViewPagerIndicator != null && mProductsViewPager.getCurrentItem() > 0)
            onPrevButtonClicked();
        else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        Logger.d("debuglogging", TAG + " : onDestroy()");
        // Clears the shared static references only when they point at this instance's own pager,
        // so destroying an older instance does not wipe the state of a newer one.
        if (mProductsViewPager != null && mProductsViewPager == findViewById(R.id.selectedReturnableProductsViewPager)) {
            mProductsViewPager = null;
            mReturnsViewPagerAdapter = null;
            mReturnProductsViewPagerIndicatorLayout = null;
        }
        super.onDestroy();
    }
}

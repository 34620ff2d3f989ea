/*
 * Fills the collapsible payment-methods section of a product detail screen from a TabDetails
 * model. The owner builds the object with a root view and a fallback model, then calls initViews
 * once. That call binds the widgets, lets a tab details JSON string stored in shared preferences
 * replace the model, fills the two text blocks through updateViews, and attaches the header click
 * handler. Each tap swaps the expand and collapse icons. The panel is animated, and an analytics
 * event is logged on expanding, only when payment data exists.
 */
package com.synera.android.ui.productDetailSpec;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.synera.android.Synera;
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.managers.EventManager;
import com.synera.android.models.productDetail.TabDetails;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.adapters.ProductDetailsAdapter;

import java.util.HashMap;
import java.util.List;

public class ProductDetailPayment {

    private LinearLayout mPaymentLL;
    private TextView mPaymentIndia;
    private TextView mPaymentInt;
    private LinearLayout mPaymentDetails;
    private ImageView mExpandView;
    private ImageView mCollapseView;
    private View view;
    /**
     * Read by updateViews and the click handler; initViews may replace it with the stored copy, so
     * its final value is set only during that call.
     */
    private TabDetails mTabDetails;
    public ProductDetailPayment(View view, Context context, ProductDetailsAdapter adapter, TabDetails tabDetails) {
        this.view = view;
        this.mTabDetails = tabDetails;
    }

    public void initViews() {
        ((TextView) view.findViewById(R.id.paymentIndia)).setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        ((TextView) view.findViewById(R.id.paymentInt)).setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        mPaymentLL = (LinearLayout) view.findViewById(R.id.paymentLL);
        mPaymentIndia = (TextView) view.findViewById(R.id.txtPaymentIndia);
        mPaymentInt = (TextView) view.findViewById(R.id.txtPaymentInt);
        mPaymentDetails = (LinearLayout) view.findViewById(R.id.paymentDetails);
        mExpandView = (ImageView) view.findViewById(R.id.expandView);
        mCollapseView = (ImageView) view.findViewById(R.id.collapseView);

        // Stored tab details take precedence over the constructor value. If nothing is stored,
        // the constructor value fills the text views.
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(Synera.getAppContext());
        // A non-empty stored string is parsed by Gson and overrides the constructor's model; an
        // empty or absent one (TextUtils.isEmpty treats null as empty) keeps the constructor
        // value.
        if(!TextUtils.isEmpty(sharedPreferencesManager.getTabDetails())){
            mTabDetails = new Gson().fromJson(sharedPreferencesManager.getTabDetails(), TabDetails.class);
        }
        updateViews();

        mPaymentLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isShown is true only when the panel and all its ancestors are visible, so it
                // decides whether this tap collapses or expands.
                if(mPaymentDetails.isShown()){
                    mCollapseView.setVisibility(View.GONE);
                    mExpandView.setVisibility(View.VISIBLE);
                    if(mTabDetails != null && mTabDetails.getPayments() != null){
                        AnimationUtil.toggle_contents(v, mPaymentDetails);
                    }
                }
                else{
                    mExpandView.setVisibility(View.GONE);
                    mCollapseView.setVisibility(View.VISIBLE);
                    // The icons have already flipped; the panel animates, and the event is logged,
                    // only when payments exist.
                    if(mTabDetails != null && mTabDetails.getPayments() != null){
                        AnimationUtil.toggle_contents(v, mPaymentDetails);
                        tagEventPaymentSeen();
                    }
                }
            }
        });

        Logger.d("ProductDetailPayment", "Payment View Created");
    }
    private void tagEventPaymentSeen(){
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        EventManager.tagEvent("Product Detail Payments Seen", attributes);
    }

    private void updateViews(){
        // Without a model or a payments block, the text views keep their layout defaults and stay
        // visible.
        if(mTabDetails != null && mTabDetails.getPayments() != null){
            String concatPayIndia = "";
            String concatPayInt = "";
            List<String> payIndia = mTabDetails.getPayments().getInIndia();
            int iterations = payIndia.size();

            // Each entry gets a trailing newline: ["Card", "COD"] becomes "Card\nCOD\n", and the
            // trim below drops the last newline to show "Card\nCOD".
            for(int i=0; i<iterations; i++){
                concatPayIndia += payIndia.get(i)+"\n";
            }

            // An empty list leaves the string empty, so the block is hidden rather than shown
            // blank.
            if(!TextUtils.isEmpty(concatPayIndia)){
                mPaymentIndia.setText(concatPayIndia.trim());
            }
            else {
                mPaymentIndia.setVisibility(View.GONE);
            }

            List<String> payInt = mTabDetails.getPayments().getOutOfIndia();
            int intIterations = payInt.size();

            for (int i=0; i<intIterations; i++){
                concatPayInt += payInt.get(i)+"\n";
            }

            if(!TextUtils.isEmpty(concatPayInt)){
                mPaymentInt.setText(concatPayInt.trim());
            }
            else {
                mPaymentInt.setVisibility(View.GONE);
            }
        }
    }
}

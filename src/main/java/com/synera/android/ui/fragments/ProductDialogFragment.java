/*
 * Shows one order line item in a no-title dialog that slides in and out, filling a track-orders
 * row layout with the item's image, title, designer, add-ons, variant options, price, quantity and
 * total. The item comes in through the constructor and is kept in mProduct. Once the view exists,
 * onViewCreated either fills every view through initViews and initProductDetails, or shows a toast
 * and closes when there is no item. Missing or blank fields show "Not Available" text or hide
 * their rows. Add-on and variant rows are built in code as one TextView per entry.
 */
package com.synera.android.ui.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.synera.android.R;
import com.synera.android.Utils.DensityUtils;
import com.synera.android.Utils.Utils;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.models.orders.LineItem;
import com.synera.android.models.orders.LineItemAddon;
import com.synera.android.models.orders.OptionTypeValue;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.widgets.WrapContentDraweeView;

import java.util.List;

public class ProductDialogFragment extends DialogFragment {
    private String TAG = ProductDialogFragment.class.getSimpleName();
    private View mView;
    private LinearLayout mAddOnsLayout, mVariantsLayout;
    private TextView mNonReturnableReasonTextView, mPriceTextView, mTitleTextView, mDesignerTextView, mQuantityTextView, mTotalTextView, mAddOnsTextView;
    private Context mContext;
    private LineItem mProduct;
    private WrapContentDraweeView mProductImageView;
    private ImageView mSyneraCertifiedImageView;
    /**
     * Resolved once in initProductDetails from the item's three currency fields, then placed
     * before the add-on prices, the price and the total. It stays empty until then.
     */
    private String mCurrencySymbol = "";

    /**
     * The framework uses this constructor when it recreates the fragment, for example after a
     * rotation. mProduct then stays null, so onViewCreated shows the error toast and dismisses.
     */
    public ProductDialogFragment() {
    }

    /**
     * The item is held only in this field, not in the arguments, so only this instance has it.
     */
    public ProductDialogFragment(LineItem lineItem) {
        mProduct = lineItem;
    }

    @Override
    public void onAttach(final Context context) {
        // Kept for the error toast and for loading the certified badge drawable.
        mContext = context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Logger.d("debuglogging", TAG + " : onCreate()");
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // The window's current attributes are copied first, so only the width and the enter and
        // exit animation change. WRAP_CONTENT sizes the dialog to its content.
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.windowAnimations = R.style.SlideUpDownDialog;
        dialog.getWindow().setAttributes(layoutParams);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_item_track_orders, container, false);
        getDialog().setCanceledOnTouchOutside(true);
        return view;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mView = view;
        // With no item, no view lookups happen: the toast is shown and the dialog is dismissed.
        if (mProduct != null)
            initViews();
        else {
            Toast.makeText(mContext, "Some error occured", Toast.LENGTH_LONG).show();
            dismiss();
        }
    }

    private void initViews(){
        initProductDetails();
    }

    private void initProductDetails(){
        mNonReturnableReasonTextView = (TextView) mView.findViewById(R.id.non_returnable_textview);
        mProductImageView = (WrapContentDraweeView) mView.findViewById(R.id.imgProduct);
        mSyneraCertifiedImageView = (ImageView) mView.findViewById(R.id.syneraCertifiedImageView);
        mTitleTextView = (TextView) mView.findViewById(R.id.txtTitle);
        mDesignerTextView = (TextView) mView.findViewById(R.id.txtDesigner);
        mQuantityTextView = (TextView) mView.findViewById(R.id.txtQuantity);
        mPriceTextView = (TextView) mView.findViewById(R.id.currentPriceTextView);
        mTotalTextView = (TextView) mView.findViewById(R.id.txtTotal);
        mAddOnsTextView = (TextView) mView.findViewById(R.id.txtAddons);
        mAddOnsLayout = (LinearLayout) mView.findViewById(R.id.lineItemAddonsLL);
        mVariantsLayout = (LinearLayout) mView.findViewById(R.id.variantsLL);

        // Utils.getCurrencySymbol picks the symbol from the item's hex, string and plain symbol
        // fields.
        mCurrencySymbol = Utils.getCurrencySymbol(mProduct.getHexSymbol(), mProduct.getStrCurrencySymbol(), mProduct.getCurrencySymbol());



        // getReturnable is checked for null first, so only an explicit false can show the reason.
        // Null or true hides the row. A reason of only spaces also hides it, and a shown reason is
        // trimmed.
        if (mProduct.getReturnable() != null && !mProduct.getReturnable())
        {
            // Non-returnable reason.
            if (mProduct.getNonReturnableReason() != null && !mProduct.getNonReturnableReason().trim().equals(""))
            {
                mNonReturnableReasonTextView.setVisibility(View.VISIBLE);
                mNonReturnableReasonTextView.setText(mProduct.getNonReturnableReason().trim());
            }
            else
                mNonReturnableReasonTextView.setVisibility(View.GONE);
        }
        else
            mNonReturnableReasonTextView.setVisibility(View.GONE);


        // The image is set only when a small size URL exists. An http scheme is added if it is
        // missing, and any exception is logged, leaving the image view as laid out.
        if (mProduct.getSizes() != null && mProduct.getSizes().getSmallM() != null){
            try {
                Uri uri = Uri.parse(Utils.addHttpSchemeIfMissing(getImageUrl(mProduct.getSizes().getSmallM())));
                mProductImageView.setCallingClass(TAG);
                mProductImageView.setImageURI(uri);
            }catch (Exception e){
                Logger.d("debuglogging", TAG + " : initProductDetails() : exception : " + e.toString());
            }
        }

        // The badge needs both a context and a certified item. Without a context it is hidden even
        // for a certified item.
        if (mContext != null && mProduct.getSyneraCertified()){
            mSyneraCertifiedImageView.setVisibility(View.VISIBLE);
            mSyneraCertifiedImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.synera_certified));
        }
        else
            mSyneraCertifiedImageView.setVisibility(View.GONE);

        // Titles and designer names are trimmed. A null or blank value falls back to fixed "Not
        // Available" text.
        if (mProduct.getTitle() != null && !mProduct.getTitle().trim().equals(""))
            mTitleTextView.setText(mProduct.getTitle().trim());
        else
            mTitleTextView.setText("Title: Not Available");

        if (mProduct.getDesignerName() != null && !mProduct.getDesignerName().trim().equals(""))
            mDesignerTextView.setText("Designer: " + mProduct.getDesignerName().trim());
        else
            mDesignerTextView.setText("Designer: Not Available");

        // The add-ons label and its container are shown only for a non-empty list, and hidden for
        // a null or empty one.
        if (mProduct.getLineItemAddons() != null){
            // set up line item add ons.
            List<LineItemAddon> lineItemAddonList = mProduct.getLineItemAddons();
            if (lineItemAddonList.size() > 0) {
                // Earlier children are cleared first, so rows are not appended twice if this runs
                // again on the same view.
                mAddOnsLayout.removeAllViews();
                mAddOnsTextView.setVisibility(View.VISIBLE);
                mAddOnsLayout.setVisibility(View.VISIBLE);
                for (int i = 0; i < lineItemAddonList.size(); i++) {
                    String addonName = lineItemAddonList.get(i).getName();
                    String snapshotPrice = lineItemAddonList.get(i).getSnapshotPrice();
                    TextView textView = new TextView(mAddOnsLayout.getContext());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Each row gets a 5dp top margin, converted to pixels by DensityUtils.
                    params.setMargins(0, DensityUtils.getPxFromDp(5.0F), 0, 0);
                    textView.setLayoutParams(params);
                    // The price goes on its own line, with a space after the symbol. For example,
                    // name "Gift Wrap", symbol "$" and price "50" give "Gift Wrap: " and then "$
                    // 50".
                    textView.setText(addonName + ": \n" + mCurrencySymbol + " " + snapshotPrice);
                    mAddOnsLayout.addView(textView);
                }
            } else {
                mAddOnsTextView.setVisibility(View.GONE);
                mAddOnsLayout.setVisibility(View.GONE);
            }
        }
        else{
            mAddOnsTextView.setVisibility(View.GONE);
            mAddOnsLayout.setVisibility(View.GONE);
        }

        // The container is shown first. It is hidden again when the variant has no option values,
        // or when reading them throws, for example on a null option list.
        if (mProduct.getVariant() != null){
            try{
                mVariantsLayout.setVisibility(View.VISIBLE);
                List<OptionTypeValue> optionTypeValues = mProduct.getVariant().getOptionTypeValues();
                if (optionTypeValues.size() > 0){
                    mVariantsLayout.removeAllViews();
                    for (int i=0; i<optionTypeValues.size(); i++){
                        String pName = optionTypeValues.get(i).getPName();
                        String optionType = optionTypeValues.get(i).getOptionType();
                        TextView textView = new TextView(mVariantsLayout.getContext());
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(0, DensityUtils.getPxFromDp(5.0F), 0, 0);
                        textView.setLayoutParams(params);
                        // Each option shows as "type: value", for example "Size: M".
                        textView.setText(optionType + ": " + pName);
                        mVariantsLayout.addView(textView);
                    }
                }
                else
                    mVariantsLayout.setVisibility(View.GONE);
            }catch (Exception e){
                Logger.d("debuglogging", TAG + " : setLineItemVariants() : exception : " + e.toString());
                mVariantsLayout.setVisibility(View.GONE);
            }
        }else
            mVariantsLayout.setVisibility(View.GONE);

        // Price and total put the symbol right before the amount with no space, so "$" and "1200"
        // give "Price: $1200". Quantity carries no symbol.
        if (mProduct.getPrice() != null)
            mPriceTextView.setText("Price: " + mCurrencySymbol + mProduct.getPrice());
        else
            mPriceTextView.setText("Price: Not Available");


        if (mProduct.getQuantity() != null)
            mQuantityTextView.setText("Quantity: " + mProduct.getQuantity());
        else
            mQuantityTextView.setText("Quantity: Not Available");


        if (mProduct.getTotal() != null)
            mTotalTextView.setText("Total: " + mCurrencySymbol + mProduct.getTotal());
        else
            mTotalTextView.setText("Total: Not Available");



    }

    private void initCloseButton(){

    }

    /**
     * Logs the given URL and its form with ".jpg" replaced by "_m.jpg", then returns the given
     * URL. Any exception while doing so is reported through CrashReportManager.
     */
    private String getImageUrl(String imageUrl) {
        try {
            Logger.i(TAG, imageUrl);
            String resizedImageUrl = imageUrl.replace(".jpg", "_m.jpg");
            Logger.i(TAG, resizedImageUrl);
        } catch (Exception e) {
            CrashReportManager.logException(TAG + " : Error in returns image\n" + e);
        }
        return imageUrl;
    }
}

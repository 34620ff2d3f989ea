/*
 * Shows one addon product in a bottom-anchored dialog filled from the arguments addonProduct,
 * strSymbol and viewIndex, and reports choices to the ProductDetailsAdapter given to the
 * constructor. AddonProductVariantAdapter calls addonDesignToLineItem when a variant is tapped.
 * That call rewrites the prices and wires Select to addToLineItem followed by dismiss. The window
 * size is set in onStart, once the dialog exists, to nearly full width and half the screen height.
 */
package com.synera.android.ui.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synera.android.R;
import com.synera.android.Utils.Utils;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.models.productDetail.AddonProduct;
import com.synera.android.ui.adapters.AddonProductVariantAdapter;
import com.synera.android.ui.adapters.GlideApp;
import com.synera.android.ui.adapters.ProductDetailsAdapter;

/**
 * Bottom sheet for one addon product. It shows the image, prices and a horizontal variant list.
 * Picking a variant arms the Select button, and every dismissal asks the host to uncheck the
 * addon, except that of a recreated sheet, which closes in onCreate.
 */
public class AddonProductVariantDialogFragment extends DialogFragment implements AddonProductVariantAdapter.AddonProductVariant  {

    public static final String TAG = LoginDialogFragment.class.getSimpleName();
    ImageView mAddonDialogImageView;
    RecyclerView mAddonRecyclerView;
    TextView mAddonDialogDesignPrice;
    TextView mAddonDialogDiscountPrice;
    TextView mAddonDialogPercentOff;
    Button mAddonDialogSelect;

    /**
     * Screen size in pixels, read again on every onStart.
     */
    Point pointSize;
    View view;
    AddonProduct mAddonProduct;
    /**
     * Row position in the host list, passed back unchanged in both callbacks. It stays 0 when the
     * arguments lack it, since getInt defaults to 0.
     */
    int viewIndex =0;
    /**
     * Currency prefix. It becomes null when the arguments lack strSymbol, which is why every price
     * text checks it.
     */
    String strSymbol="";
    /**
     * Receives the chosen variant and the uncheck request. It is null for an instance the
     * framework recreates.
     */
    addonProdctVariantToLineItem addonProdctVariantToLineItem;

    /**
     * The framework uses this constructor when it recreates the dialog. The dialog then has no
     * callback and closes in onCreate.
     */
    public AddonProductVariantDialogFragment() {
    }

    /**
     * Only the page adapter type is accepted here, although the field holds the interface type.
     */
    public AddonProductVariantDialogFragment(ProductDetailsAdapter addonProdctVariantToLineItem) {
        this.addonProdctVariantToLineItem = addonProdctVariantToLineItem;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated dialog has no page adapter to add the variant to or to uncheck the addon in.
        if (addonProdctVariantToLineItem == null) {
            dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        // The display size is read on every start, so a rotation gives fresh bounds.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        pointSize = new Point();
        display.getSize(pointSize);

        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // This call replaces the layout set on the line above. On a 1080 by 1920 display the
            // window becomes 1070 wide and 960 tall.
            dialog.getWindow().setLayout(pointSize.x - 10, pointSize.y / 2);
            // Transparent window background, so only the inflated layout is drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Built with no title, bottom gravity and a slide animation, so it rises as a sheet from
        // the bottom. SOFT_INPUT_ADJUST_RESIZE shrinks the window while the keyboard is open.
        Dialog dialog = new Dialog(getActivity(), R.style.LoginDialogFragment);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.windowAnimations = R.style.SlideUpDownDialog;
        dialog.getWindow().setAttributes(layoutParams);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        try{
            view = inflater.inflate(R.layout.addon_product_variant_popup_dialog, container, false);
            // Touching outside the dialog dismisses it, and that also runs onDismiss.
            getDialog().setCanceledOnTouchOutside(true);
            mAddonDialogImageView = (ImageView)view.findViewById(R.id.addonDialogImageView);

            String imageUrl;


            // Without the addonProduct argument the layout is inflated but left unfilled, and no
            // variant list or Select listener is set up.
            if(getArguments()!=null && getArguments().getSerializable("addonProduct")!=null) {

                Bundle bundle = getArguments();
                mAddonProduct = (AddonProduct) bundle.getSerializable("addonProduct");

                if (mAddonProduct != null && mAddonProduct.getMasterImage() != null) {
                    imageUrl = Utils.addHttpSchemeIfMissing(mAddonProduct.getMasterImage());
                } else {
                    imageUrl = "R.drawable.placeholder_image_small";
                }
                strSymbol = bundle.getString("strSymbol");
                viewIndex = bundle.getInt("viewIndex");

                // Glide shows the small placeholder drawable whenever loading fails.
                GlideApp.with(getContext())
                        .load(imageUrl)
                        .error(R.drawable.placeholder_image_small)
                        .into(mAddonDialogImageView);

                ((TextView) view.findViewById(R.id.addonDialogDesingTitle)).setText(mAddonProduct.getTitle());

                mAddonDialogSelect = (Button) view.findViewById(R.id.addonDialogSelect);
                mAddonDialogDesignPrice = (TextView) view.findViewById(R.id.addonDialogDesignPrice);
                mAddonDialogDiscountPrice = (TextView) view.findViewById(R.id.addonDialogDiscountPrice);

                // Initial prices come from the product. The discount price goes in the
                // design-price view, and the full price goes struck through in the discount-price
                // view. With symbol "$", discount 499 and price 999, they read "$499" and "$ 999".
                if (mAddonProduct.getDiscountPrice() != null) {
                    mAddonDialogDesignPrice = (TextView) view.findViewById(R.id.addonDialogDesignPrice);
                    if (strSymbol != null)
                        mAddonDialogDesignPrice.setText(strSymbol + mAddonProduct.getDiscountPrice().toString());
                    else
                        mAddonDialogDesignPrice.setText(mAddonProduct.getDiscountPrice().toString());
                    mAddonDialogDesignPrice.setVisibility(View.VISIBLE);
                }


                if (mAddonProduct.getPrice() != null) {
                    mAddonDialogDiscountPrice = (TextView) view.findViewById(R.id.addonDialogDiscountPrice);
                    mAddonDialogDiscountPrice.setVisibility(View.VISIBLE);

                    String strPrice;
                    if (strSymbol != null)
                        strPrice = strSymbol + " " + mAddonProduct.getPrice().toString();
                    else
                        strPrice = String.valueOf(mAddonProduct.getPrice());

                    Spannable spannable = new SpannableString(strPrice);
                    // The strikethrough covers the whole text, symbol included.
                    spannable.setSpan(new StrikethroughSpan(), 0, strPrice.length(), 0);
                    mAddonDialogDiscountPrice.setText(spannable);
                }

                mAddonDialogPercentOff = (TextView) view.findViewById(R.id.addonDialogPercentOff);
                // A discount percent of 20 shows "20% OFF". Without a percent, the label is
                // removed from the layout.
                if (mAddonProduct.getDiscountPercent() != null) {
                    mAddonDialogPercentOff.setText(mAddonProduct.getDiscountPercent().toString() + "% OFF");
                    mAddonDialogPercentOff.setVisibility(View.VISIBLE);
                } else {

                    mAddonDialogPercentOff.setVisibility(View.GONE);
                }


                mAddonRecyclerView = (RecyclerView) view.findViewById(R.id.adoonProductVariantRecyclerView);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                mAddonRecyclerView.setLayoutManager(mLayoutManager);
                // The adapter gets this fragment as its listener, so a variant tap lands in
                // addonDesignToLineItem.
                mAddonRecyclerView.setAdapter(new AddonProductVariantAdapter(mAddonProduct, getActivity(), getContext(), AddonProductVariantDialogFragment.this));


            }
        }catch (Exception e) {
            // Any exception while filling the view is reported, and the partly built view is still
            // returned.
            CrashReportManager.logException(TAG +" AddonProDialogFragment"+ e.toString());}
        return view;
    }


    @Override
    public void addonDesignToLineItem(final String id, final String variantId, final String discountPrice, final String price) {

        // Each tap replaces the previous click listener, so Select always sends the most recently
        // tapped variant's ids and prices.
        setPrice(discountPrice,price);
        mAddonDialogSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Arguments go in the order id, variant id, row index, discount price, price. The
                // dismiss that follows also fires onDismiss.
                addonProdctVariantToLineItem.addToLineItem(id,variantId,viewIndex,discountPrice,price);
                dismiss();
            }
        });
    }

    private void setPrice(String discountPrice, String price) {
        // Once a variant is picked, its prices replace the product's prices and the percent label
        // is hidden.
        mAddonDialogPercentOff.setVisibility(View.GONE);
        if (strSymbol != null)
        mAddonDialogDesignPrice.setText(strSymbol + discountPrice);
        else
            mAddonDialogDesignPrice.setText(discountPrice);

        String strPrice;
        // Formatting matches onCreateView: there is a space only between the symbol and the
        // struck-through price, so "$" with 999 gives "$ 999".
        if (strSymbol != null)
            strPrice = strSymbol + " " + price;
        else
            strPrice = String.valueOf(price);

        Spannable spannable = new SpannableString(strPrice);
        spannable.setSpan(new StrikethroughSpan(), 0, strPrice.length(), 0);
        mAddonDialogDiscountPrice.setText(spannable);

    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // This runs after Select too, so the host receives addToLineItem and then
        // uncheckCheckBoxAddonDesign for the same row.
        addonProdctVariantToLineItem.uncheckCheckBoxAddonDesign(viewIndex,mAddonProduct.getId().toString());
    }


    /**
     * Implemented by the host adapter. viewIndex identifies the row in both methods.
     */
    public interface addonProdctVariantToLineItem {
        void addToLineItem(String addonProductId,String addonProductVariantId,int viewIndex,String price,String discountPrice);
        void uncheckCheckBoxAddonDesign(int viewIndex,String id);
    }
}

/*
 * Shows a list of address predictions as tappable rows, each with the first term as title and the
 * full description as detail. A tap on a row's ripple view passes that prediction's place id to
 * the listener given to the constructor, then hides the soft keyboard. The adapter keeps the
 * caller's list reference and reads its size and items directly at each call, so the list must not
 * be null.
 */
package com.synera.android.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.synera.android.R;
import com.synera.android.Utils.Utils;
import com.synera.android.models.autosuggest.Prediction;

import java.util.List;

public class AddressSuggestionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives the place id of whichever row is tapped; it is called without a null check.
     */
    private AddressSelectListener mAddressSelectListener;
    private List<Prediction> mPredictionsList;

    public AddressSuggestionsAdapter(AddressSelectListener addressSelectListener, List<Prediction> predictions) {
        this.mAddressSelectListener=addressSelectListener;
        this.mPredictionsList=predictions;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.list_address_suggetion, parent, false);
        return new AddressViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AddressViewHolder addressViewHolder =(AddressViewHolder)holder;
        // The row's prediction is captured here, so the tap reports the item bound to this
        // position at bind time.
        final Prediction prediction=mPredictionsList.get(position);

        // A prediction with no terms is caught here. The row title is then cleared, but the tap
        // listener below is still attached.
        try {
            final String description = prediction.getDescription();
            addressViewHolder.addressDetailTextView.setText(description);

            addressViewHolder.addressTitleTextView.setText(prediction.getTerms().get(0).getValue());
        }
        catch (Exception e){
            addressViewHolder.addressTitleTextView.setText(null);
            e.printStackTrace();
        }
        addressViewHolder.addressRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                mAddressSelectListener.onAddressSelected(prediction.getPlaceId());
                // The keyboard is hidden after the listener runs, using the tapped view's own
                // context.
                Utils.hideSoftKeyboard(rippleView.getContext(),rippleView);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mPredictionsList.size();
    }

    /**
     * Looks up the ripple and both text views once per inflated row so binding reuses them.
     */
    public class AddressViewHolder extends RecyclerView.ViewHolder{

        private RippleView addressRippleView;
        private TextView addressTitleTextView;
        private TextView addressDetailTextView;

        public AddressViewHolder(View itemView) {
            super(itemView);
            addressTitleTextView=(TextView)itemView.findViewById(R.id.addressTitleTextView);
            addressDetailTextView=(TextView)itemView.findViewById(R.id.addressDetailsTextView);
            addressRippleView =(RippleView) itemView.findViewById(R.id.addressRippleView);
        }
    }

    /**
     * Implemented by the screen hosting the list to act on a chosen suggestion's place id.
     */
    public interface AddressSelectListener{
        void onAddressSelected(String placeId);
    }
}

package com.synera.android.Utils;

import android.os.Build;

import androidx.cardview.widget.CardView;

public class CardUtils {

    /**
     * Before Lollipop a CardView draws its shadow and rounded corners as padding inside the view,
     * which shrinks the content of the home widgets. There the card is made flat and its content
     * may overlap the corners; from Lollipop on the card is left as the layout defines it.
     */
    public static void setPreLollipopConfig(CardView cardView) {
        if (cardView != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            cardView.setPreventCornerOverlap(false);
            cardView.setCardElevation(0);
            cardView.setMaxCardElevation(0);
        }
    }
}

/*
 * A ViewHolder for one homepage block: an image card that redirects and logs an event when tapped,
 * with an optional countdown overlay. setupBlocks loads the image and parses timer colours from
 * the item's key and value. setupTimer needs setBoard to have been called and uses those colours.
 * It runs a CountDownTimer to the board's promotion end time, shows hours, minutes and seconds
 * each second, and hides the overlay when the timer finishes. The remaining methods adjust the
 * image aspect ratio, the card corners, the side margins and the overlay position.
 */
package com.synera.android.ui.widgets.home;

import android.graphics.Color;
import android.net.Uri;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.synera.android.R;
import com.synera.android.Utils.CardUtils;
import com.synera.android.Utils.ColorUtils;
import com.synera.android.Utils.DimensionUtil;
import com.synera.android.Utils.HomePageRedirectionUtil;
import com.synera.android.Utils.StringUtils;
import com.synera.android.Utils.Utils;
import com.synera.android.events.HomePageEvents;
import com.synera.android.models.homepage.BoardItem;
import com.synera.android.models.homepage.HomepageWidget;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.widgets.WrapContentDraweeView;

public class BlockWidget extends BoardItemViewHolder {

    /**
     * These are the query parameter names that setColor reads from the item's key and value.
     */
    private final String TEXT_COLOR = "timer_txt_color";
    private final String BG_COLOR = "timer_bg_color";
    /**
     * The defaults use the #AARRGGBB or #RRGGBB form that Color.parseColor accepts.
     */
    private final String DEFAULT_BG_COLOR = "#90FFFFFF";
    private final String DEFAULT_TEXT_COLOR = "#000000";
    /**
     * Used here and by BannerWidget whenever an aspect ratio is missing or zero.
     */
    public static final float DEFAULT_ASPECT_RATIO = 2.879f;
    private WrapContentDraweeView blockImage;
    private CardView cardLayout;
    private String textColor;
    private String bgColor;
    LinearLayout countdownTimerLayout;

    private TextView hrsIndexOne, minIndexOne, secIndexOne;
    private TextView hrMinColon,minSecColon;

    private CountDownTimer countDownTimer;

    /**
     * Total minutes left on the running timer, or null when none runs. It is updated on each tick
     * and sent with the click event.
     */
    private Long mMinutesRemaining;


    public BlockWidget(View itemView) {
        super(itemView);
        blockImage = (WrapContentDraweeView) itemView.findViewById(R.id.block_image);
        cardLayout = (CardView) itemView.findViewById(R.id.card_layout);

        countdownTimerLayout = (LinearLayout) itemView.findViewById(R.id.layout_countdown_timer);

        hrsIndexOne = (TextView) itemView.findViewById(R.id.hrs_index_one);
        minIndexOne = (TextView) itemView.findViewById(R.id.min_index_one);
        secIndexOne = (TextView) itemView.findViewById(R.id.sec_index_one);

        hrMinColon = (TextView)itemView.findViewById(R.id.hr_min_colon);
        minSecColon = (TextView)itemView.findViewById(R.id.min_sec_colon);

        // The overlay stays hidden until setupTimer finds an end time in the future.
        countdownTimerLayout.setVisibility(View.GONE);

        CardUtils.setPreLollipopConfig(cardLayout);
    }

    /**
     * Both colours are reset to null first so that a recycled holder falls back to the defaults.
     * The key and value are joined as key=value into a query string, so a value such as
     * "a&timer_bg_color=b" supplies a second parameter.
     */
    private void setColor(final BoardItem boardItem) {

        if (boardItem != null) {
            String attribute_key = boardItem.getKey();
            textColor = null;
            bgColor = null;

            // When the key or value is blank, the default colours are used.
            if (!StringUtils.isBlank(attribute_key) && !StringUtils.isBlank(boardItem.getValue())) {
                // Key and value are parsed as a query string to read the timer colours
                Uri uri = Uri.parse("https://api.shop.example/api/v1/?" + attribute_key + "=" + boardItem.getValue());
                textColor = uri.getQueryParameter(TEXT_COLOR);
                textColor = ColorUtils.formatHex(textColor);

                bgColor = uri.getQueryParameter(BG_COLOR);
                bgColor = ColorUtils.formatHex(bgColor);
            }
        }
    }

    public BlockWidget(View view, boolean resizeView) {
        this(view);
        blockImage.setResizeView(resizeView);
    }

    /**
     * setupTimer should run after this method, because it reads the colours that setColor parses
     * here.
     */
    public void setupBlocks(final BoardItem boardItem) {
        String photoUrl = getPhotoUrl(boardItem);
        Uri uri = Uri.parse(photoUrl);
        blockImage.setDiskCache(true);

        blockImage.setImageURI(uri);
        setColor(boardItem);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomePageRedirectionUtil.redirect(view.getContext(), boardItem);

                // Sends the minutes remaining at the moment of the tap, or null if no timer is
                // running.
                HomePageEvents.tagBoardItemClicked(boardItem,
                        getBoardId(),
                        getBoardType(),
                        mMinutesRemaining);
            }
        });
    }


    /**
     * The overlay's bottom margin is a fraction of the block height, chosen by ratio band.
     * Example: a 1080 px width at the default 2.879 gives a height of about 375, which falls in
     * the middle band, so the margin is 37.
     */
    public void setCountDownTimerLayout(HomepageWidget homepageWidget) {
        float aspectRatio = homepageWidget.getAspectRatio();
        if (aspectRatio == 0) {
            aspectRatio = DEFAULT_ASPECT_RATIO;
        }
        float height = DimensionUtil.getScreenWidth() / aspectRatio;

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) countdownTimerLayout.getLayoutParams();
        if (aspectRatio <= 1) { // for (1:1) screensize
            layoutParams.bottomMargin = (int) (height * 0.3);
        } else if (aspectRatio > 3) { // for (3:1) screensize
            layoutParams.bottomMargin = (int) (height * 0.2);
        } else { // between (1:1) and (3:1)
            layoutParams.bottomMargin = (int) (height * 0.1);
        }
        countdownTimerLayout.setLayoutParams(layoutParams);
    }

    public void setupTimer(){

        HomepageWidget boardItemHomepageWidget = getBoard();

        // Cancelling the previous timer stops a recycled holder from running two timers on the
        // same text views.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        mMinutesRemaining = null;

        Long promotionEndTime = boardItemHomepageWidget.getPromotionOfferEndTime();

        Logger.d("debuglogging","Promotion Offer End Time "+promotionEndTime);

        // A null, zero or negative end time, or an end time already past, hides the overlay.
        if(promotionEndTime != null && promotionEndTime > 0 ){

            Long currentTime = System.currentTimeMillis();

            // Finding how much more time is remaining
            Long timeRemaining = promotionEndTime - currentTime;

            if(timeRemaining > 0){

                // Fetching all colors
                // Default bg color
                int colorBg = Color.parseColor(!StringUtils.isBlank(bgColor) ? bgColor : DEFAULT_BG_COLOR);

                // Default text Color
                int colorTxt = Color.parseColor(!StringUtils.isBlank(textColor) ? textColor : DEFAULT_TEXT_COLOR);

                // Setting all colors
                hrsIndexOne.setBackgroundColor(colorBg);
                minIndexOne.setBackgroundColor(colorBg);
                secIndexOne.setBackgroundColor(colorBg);

                hrsIndexOne.setTextColor(colorTxt);
                minIndexOne.setTextColor(colorTxt);
                secIndexOne.setTextColor(colorTxt);

                hrMinColon.setTextColor(colorTxt);
                minSecColon.setTextColor(colorTxt);

                setCountDownTimerLayout(boardItemHomepageWidget);


                // Counts down the time remaining, ticking once a second.
                countDownTimer = new CountDownTimer(timeRemaining,1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        // Example: 3,725,400 ms gives 3725 s and 62 min. mMinutesRemaining keeps
                        // 62, and the display shows 01:02:05 after the divisions and modulos.
                        Long seconds = millisUntilFinished/1000;

                        // Calculating Minutes
                        Long minutes = seconds / 60;

                        mMinutesRemaining = minutes;

                        // Calculating Hours
                        Long hours = minutes / 60;

                        minutes = minutes % 60;

                        // Calculating Seconds
                        seconds = seconds % 60;

                        // %02d pads to two digits, but 100 or more hours show three.
                        hrsIndexOne.setText(String.format("%02d", hours));
                        minIndexOne.setText(String.format("%02d", minutes));
                        secIndexOne.setText(String.format("%02d", seconds));

                    }

                    @Override
                    public void onFinish() {
                        countdownTimerLayout.setVisibility(View.GONE);
                    }
                }.start();
                countdownTimerLayout.setVisibility(View.VISIBLE);

            } else{
                countdownTimerLayout.setVisibility(View.GONE);
            }

        } else{
            countdownTimerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A radius of 0 gives square corners.
     */
    public void showCardCorners(boolean show) {
        int cornerRadius = 0;
        if (show) {
            cornerRadius = (int) itemView.getContext().getResources().getDimension(R.dimen.card_corner);
        }

        cardLayout.setRadius(cornerRadius);
    }

    /**
     * A null or zero ratio falls back to DEFAULT_ASPECT_RATIO.
     */
    public void setBlockSize(Float aspectRatio) {
        if (aspectRatio == null || aspectRatio == 0) {
            aspectRatio = DEFAULT_ASPECT_RATIO;
        }
        blockImage.setAspectRatio(aspectRatio);
    }

    /**
     * On every global layout pass, the image ratio is recomputed as the item's width divided by
     * its height.
     */
    public void setBannerSize() {
        itemView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = itemView.getHeight();
                float aspectRatio = (float) itemView.getWidth() / height;
                blockImage.setAspectRatio(aspectRatio);
            }
        });
    }

    /**
     * Takes the main-size photo URL and adds an HTTP scheme if it lacks one.
     */
    public static String getPhotoUrl(BoardItem boardItem) {
        return Utils.addHttpSchemeIfMissing(boardItem.getPhoto().getSizes().getMain());
    }

    /**
     * Only the left and right margins change. The top and bottom margins are kept.
     */
    public void setBlockMargin(boolean setMargin) {
        int margin;
        if (setMargin) {
            margin = (int) itemView.getContext().getResources().getDimension(R.dimen.hw_margin);
        } else {
            margin = 0;
        }

        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();

        params.leftMargin = margin;
        params.rightMargin = margin;

        itemView.setLayoutParams(params);
    }

    public static BlockWidget viewInflate(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_block, parent, false);
        return new BlockWidget(view);
    }

    /**
     * Forwards resizeView to the image view through the two-argument constructor.
     */
    public static BlockWidget viewInflate(ViewGroup parent, boolean resizeView) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_block, parent, false);
        return new BlockWidget(view, resizeView);
    }

}

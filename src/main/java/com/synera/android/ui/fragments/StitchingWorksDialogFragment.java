/*
 * Shows a full-width dialog anchored to the bottom of the screen that explains stitching services,
 * built from a JSON payload. The payload comes either from a copy cached in shared preferences or
 * from a network fetch. A cached copy is wrapped in a synthetic 200 Response and handed to the
 * same onStitchingInformationLoaded callback that the async loader calls, so both sources are
 * parsed, rendered and cached the same way. Parsing fills the title and the logo/description rows,
 * then turns each non-empty section of the model into a GroupItem of ChildItems for an animated
 * expandable list. The click and expand listeners set the list height explicitly from
 * mInitialHeight, the summed height of the group headers, so the list fits inside its enclosing
 * ScrollView. A non-200 code or any exception while rendering shows the retry view, and tapping
 * retry fetches again.
 */
package com.synera.android.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.DensityUtils;
import com.synera.android.Utils.FrescoUtils;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.async.StitchingInformationAsync;
import com.synera.android.managers.EventManager;
import com.synera.android.models.stitchingworks.BlouseStitching;
import com.synera.android.models.stitchingworks.BlouseStitchingCharge;
import com.synera.android.models.stitchingworks.Charge_;
import com.synera.android.models.stitchingworks.Charge__;
import com.synera.android.models.stitchingworks.ContactU;
import com.synera.android.models.stitchingworks.DressStitching;
import com.synera.android.models.stitchingworks.DressStitchingCharge;
import com.synera.android.models.stitchingworks.FAQ;
import com.synera.android.models.stitchingworks.FallAndPico;
import com.synera.android.models.stitchingworks.LahengaStitching;
import com.synera.android.models.stitchingworks.LehengaStitchingCharge;
import com.synera.android.models.stitchingworks.StitchingWorks;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.adapters.StitchingWorksAdapter;
import com.synera.android.ui.widgets.AnimatedExpandableListView;
import com.synera.android.ui.widgets.MaterialProgressBar;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The fragment is its own loader callback and its own retry-button listener, so every network
 * result and every retry comes back through this instance.
 */
public class StitchingWorksDialogFragment extends DialogFragment
        implements StitchingInformationAsync.StitchingInformationLoader,
        RippleView.OnRippleCompleteListener {

    /**
     * Tag used for log lines, for Crashlytics messages and for the Fresco image controllers.
     */
    private final String TAG = StitchingWorksDialogFragment.class.getSimpleName();
    private RelativeLayout mConnectionContainer;
    private LinearLayout mProgressWheelLL, mNoInternetLL, mDescriptionLL;
    private MaterialProgressBar mProgressWheel;
    private TextView mTitleTextView;
    private AnimatedExpandableListView mStitchingWorksListView;
    private ScrollView mCustomizationScrollView;
    /**
     * Position of the group last expanded through the click handler; it stays -1 until the first
     * expansion.
     */
    private Integer mLastExpandedGrp = -1;
    /**
     * Sum of the measured collapsed heights of all group headers, added up in populateGroups; the
     * expand listener sets the list height to a multiple of it.
     */
    private Integer mInitialHeight = 0;
    private float mInitialY = 0;
    /**
     * A new adapter is built each time populateGroups runs.
     */
    StitchingWorksAdapter mAdapter;
    /**
     * The parsed model; getCharge and getImage read its numbered price and image fields to resolve
     * tokens.
     */
    StitchingWorks mStitchingWorks;
    /**
     * Set in onAttach and used later to create views and the adapter, so view building relies on
     * onAttach having run first.
     */
    Context mContext;
    /**
     * Holds the cached response body; an empty string means nothing is cached yet.
     */
    SharedPreferencesManager mSharedPreferencesManager;

    /**
     * The factory passes no arguments; the fragment needs no bundle.
     */
    public static StitchingWorksDialogFragment newInstance() {
        return new StitchingWorksDialogFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        mSharedPreferencesManager = new SharedPreferencesManager(mContext);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Frameless style; the window's placement and animation are set in onCreateDialog.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.BorderlessDialogAnimated);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Request no title.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Copies the dialog's current window attributes first, so only width, gravity and
        // animation change and every other attribute is kept.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        // Together with Gravity.BOTTOM, this makes the dialog slide in from the bottom edge.
        params.windowAnimations = R.style.SlideUpDownDialog;
        dialog.getWindow().setAttributes(params);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        // Once the dialog is showing, the window is sized to full width with a height that wraps
        // its content.
        if(dialog != null) dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_stitching_works_dialog, container, false);

        // A tap outside the dialog dismisses it.
        getDialog().setCanceledOnTouchOutside(true);
        initViews(rootView);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // An empty cached string means no earlier successful load, so a fetch starts; otherwise
        // the cached body is replayed without any network call.
        if(mSharedPreferencesManager.getStitchingWorksResponse().equalsIgnoreCase(""))
        loadStitchingInformation();
        else{
            // The synthetic response carries HTTP 200 so that onStitchingInformationLoaded takes
            // its success branch, exactly as for a live result.
            Response response = new Response();
            response.setBody(mSharedPreferencesManager.getStitchingWorksResponse());
            response.setResponseCode(HttpURLConnection.HTTP_OK);
            onStitchingInformationLoaded(response);
        }
    }

    /**
     * The progress wheel and the no-internet views must be found here, because
     * loadStitchingInformation and the load callbacks toggle them later.
     */
    private void initViews(View rootView) {
        initProgressWheel(rootView);
        initNoInternetView(rootView);
        initTextViews(rootView);
        initExpandableListView(rootView);
    }

    private void initTextViews(View rootView) {
        mTitleTextView = (TextView) rootView.findViewById(R.id.titleTextView);
        mDescriptionLL = (LinearLayout) rootView.findViewById(R.id.descriptionLL);
    }

    private void initNoInternetView(View rootView) {
        mConnectionContainer = (RelativeLayout) rootView.findViewById(R.id.connectionContainer);
        mNoInternetLL = (LinearLayout) rootView.findViewById(R.id.noInternetLL);
        // The retry panel stays hidden until a load fails.
        mNoInternetLL.setVisibility(View.GONE);
        RippleView button = (RippleView) rootView.findViewById(R.id.retry_button_ripple_container);
        // When the retry ripple finishes, onComplete runs and starts a new load.
        button.setOnRippleCompleteListener(this);
    }

    private void initProgressWheel(View rootView) {
        mProgressWheelLL = (LinearLayout) rootView.findViewById(R.id.progressWheelLL);
        mProgressWheel = (MaterialProgressBar) rootView.findViewById(R.id.progressWheel);
        mProgressWheel.setColorSchemeResources(R.color.progress_wheel_color);
    }

    private void initExpandableListView(View rootView) {
        mCustomizationScrollView = (ScrollView) rootView.findViewById(R.id.customizationScrollView);
        // The list sits inside this scroll view; its height is set by the click and expand
        // handlers rather than by its content.
        mStitchingWorksListView = (AnimatedExpandableListView) rootView.findViewById(R.id.stitchingWorksListView);
    }

    @Override
    public void onComplete(RippleView rippleView) {
        // Retry simply repeats the full fetch.
        loadStitchingInformation();
    }

    @Override
    public void loadStitchingInformation() {
        // A new loader is created on every call, including retries, and execute is called on it
        // once.
        StitchingInformationAsync stitchingInformationAsync = new StitchingInformationAsync(this);
        // The headers identify the device, the app source and version, and the sub-app, and carry
        // a token read from resources.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
        headers.put("Token", getString(R.string.token));
        headers.put("app_source", NetworkUtil.getSource());
        headers.put("app_version", NetworkUtil.getAppVersion());
        headers.put("Sub-App", EventManager.SUB_APP);

        Request request = new Request.RequestBuilder("https://api.shop.example/api/v1/designs/stitching_information", Request.RequestTypeEnum.GET)
                .setHeaders(headers)
                .build();

        // Before the request goes out, the retry panel is hidden and the spinner is shown; the
        // callbacks undo this on success or failure.
        mNoInternetLL.setVisibility(View.GONE);
        mProgressWheelLL.setVisibility(View.VISIBLE);
        stitchingInformationAsync.execute(request);
    }

    @Override
    public void onStitchingInformationLoaded(Response response) {
        // Only HTTP 200 counts as success; every other code goes straight to the failure view.
        if (response.getResponseCode() == HttpURLConnection.HTTP_OK) {
            try {
                // Parsing and both rendering steps sit inside one try block, so an exception from
                // any of them leads to the failure view.
                mStitchingWorks = new Gson().fromJson(response.getBody(), StitchingWorks.class);
                setTitleAndDescription();
                populateGroups();
                mProgressWheelLL.setVisibility(View.GONE);
                // The body is cached only when nothing is cached yet, and only after both
                // rendering steps finished without throwing; a replayed cache is never rewritten
                // here.
                if(mSharedPreferencesManager.getStitchingWorksResponse().equalsIgnoreCase("")){
                    mSharedPreferencesManager.setStitchingWorksResponse(response.getBody());
                }
                mCustomizationScrollView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                // The raw body and the exception are logged before the retry view is shown.
                Crashlytics.logException(new Throwable(TAG + "\n Issue in response\n" + response.getBody() + "\n"
                        + e.toString()));
                onStitchingInformationLoadFailed(response);
            }
        } else {
            onStitchingInformationLoadFailed(response);
        }
    }

    @Override
    public void onStitchingInformationLoadFailed(Response response) {
        // Failure view: spinner and content hidden, retry panel shown.
        mProgressWheelLL.setVisibility(View.GONE);
        mNoInternetLL.setVisibility(View.VISIBLE);
        mCustomizationScrollView.setVisibility(View.GONE);
    }

    private void setTitleAndDescription() {
        String title = mStitchingWorks.getStitchingInformation().getTitle();
        mTitleTextView.setText(title);
        // The loop count comes from the description list, and the logo tokens come from
        // descriptionLogos at the same index, so the two lists are paired by position.
        int size = mStitchingWorks.getStitchingInformation().getDescription().size();
        List<String> descriptionList = mStitchingWorks.getStitchingInformation().getDescriptionLogos();
        // Old rows are cleared first so that a reload does not add the rows twice.
        mDescriptionLL.removeAllViews();
        // A 5dp margin is used on every side of both the logo and the text.
        int margin = DensityUtils.getPxFromDp(5);
        for(int i = 0; i < size; i++){
            SimpleDraweeView logo = new SimpleDraweeView(mContext);
            // The logo is fixed at 30dp by 30dp with weight 1, against weight 4 for the text, so
            // the text takes most of the extra row width.
            LinearLayout.LayoutParams logoLayoutParams =
                    new LinearLayout.LayoutParams(DensityUtils.getPxFromDp(30), DensityUtils.getPxFromDp(30), 1);
            logoLayoutParams.setMargins(margin, margin, margin, margin);
            logo.setLayoutParams(logoLayoutParams);
            logo.setBackgroundColor(Color.BLACK);
            String descriptionItem = descriptionList.get(i);
            String logoUrl = "";
            // The logo token picks one of four logo URLs by the first suffix that matches, checked
            // in order "_1" to "_4"; for example "icon_3" selects getLogo3(). A token with none of
            // these suffixes leaves the URL empty.
            if(descriptionItem.contains("_1")){
                logoUrl = mStitchingWorks.getLogo1();
            }else if(descriptionItem.contains("_2")){
                logoUrl = mStitchingWorks.getLogo2();
            }else if(descriptionItem.contains("_3")){
                logoUrl = mStitchingWorks.getLogo3();
            }else if(descriptionItem.contains("_4")){
                logoUrl = mStitchingWorks.getLogo4();
            }
            // A missing http scheme is added before the URL is parsed into a Uri for Fresco.
            DraweeController draweeController = FrescoUtils.getDraweeController(logo, Uri.parse(Utils.addHttpSchemeIfMissing(logoUrl)), TAG);
            logo.setController(draweeController);
            TextView description = new TextView(mContext);
            LinearLayout.LayoutParams textLayoutParams =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 4);
            textLayoutParams.setMargins(margin, margin, margin, margin);
            textLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            description.setLayoutParams(textLayoutParams);
            description.setText(mStitchingWorks.getStitchingInformation().getDescription().get(i));
            // Each description becomes a horizontal row holding its logo and then its text.
            LinearLayout descriptionItemLL = new LinearLayout(mContext);
            descriptionItemLL.setOrientation(LinearLayout.HORIZONTAL);
            descriptionItemLL.addView(logo);
            descriptionItemLL.addView(description);
            mDescriptionLL.addView(descriptionItemLL);
        }
    }

    /**
     * Builds the groups in a fixed order (FAQs, Blouse Stitching, Fall and Pico, Dress Stitching,
     * Lehenga Stitching, Contact Us) and leaves out any section whose list is empty. It then
     * attaches the adapter, measures the headers and installs the listeners.
     */
    private void populateGroups() {

        List<GroupItem> items = new ArrayList<GroupItem>();

        if (mStitchingWorks.getStitchingInformation().getFAQs().size() > 0) {
            GroupItem faqs = new GroupItem();
            faqs.title = "FAQs";

            for (int i = 0; i < mStitchingWorks.getStitchingInformation().getFAQs().size(); i++) {
                ChildItem faqChild = new ChildItem();
                faqChild.question = mStitchingWorks.getStitchingInformation().getFAQs().get(i).getQuestion();
                // The answer replaces the empty default only when one is present.
                if (mStitchingWorks.getStitchingInformation().getFAQs().get(i).getAnswer() != null)
                    faqChild.answer = mStitchingWorks.getStitchingInformation().getFAQs().get(i).getAnswer();
                // For each charge list, only its first entry is read, for both the regular and the
                // custom price.
                if (mStitchingWorks.getStitchingInformation().getFAQs().get(i).getBlouseStitchingCharges() != null &&
                        mStitchingWorks.getStitchingInformation().getFAQs().get(i).getBlouseStitchingCharges().size() > 0) {

                    String regular = mStitchingWorks.getStitchingInformation().getFAQs().get(i).getBlouseStitchingCharges().get(0).getRegular();
                    // getCharge turns the token into a price; for example a regular token ending
                    // in "_1" gives "Regular Blouse Stitching: " followed by getPrice1().
                    faqChild.charges += "\n\nRegular Blouse Stitching: " + getCharge(regular);
                    String customStitched = mStitchingWorks.getStitchingInformation().getFAQs().get(i).getBlouseStitchingCharges().get(0).getCustomStitched();
                    faqChild.charges += "\nCustom Blouse Stitching: " + getCharge(customStitched);
                }
                if (mStitchingWorks.getStitchingInformation().getFAQs().get(i).getDressStitchingCharges() != null &&
                        mStitchingWorks.getStitchingInformation().getFAQs().get(i).getDressStitchingCharges().size() > 0) {

                    String regular = mStitchingWorks.getStitchingInformation().getFAQs().get(i).getDressStitchingCharges().get(0).getRegular();
                    faqChild.charges += "\n\nRegular Dress Stitching: " + getCharge(regular);
                    String customStitched = mStitchingWorks.getStitchingInformation().getFAQs().get(i).getDressStitchingCharges().get(0).getCustomStitched();
                    faqChild.charges += "\nCustom Dress Stitching: " + getCharge(customStitched);
                }
                if (mStitchingWorks.getStitchingInformation().getFAQs().get(i).getLehengaStitchingCharges() != null &&
                        mStitchingWorks.getStitchingInformation().getFAQs().get(i).getLehengaStitchingCharges().size() > 0) {

                    String regular = mStitchingWorks.getStitchingInformation().getFAQs().get(i).getLehengaStitchingCharges().get(0).getRegular();
                    faqChild.charges += "\n\nRegular Lehenga Stitching: " + getCharge(regular);
                    String customStitched = mStitchingWorks.getStitchingInformation().getFAQs().get(i).getLehengaStitchingCharges().get(0).getCustomStitched();
                    faqChild.charges += "\nCustom Lehenga Stitching: " + getCharge(customStitched);
                }
                // The charges text is appended even when it is empty, so an FAQ with no charge
                // lists keeps its answer unchanged.
                faqChild.answer += faqChild.charges;
                faqs.items.add(faqChild);
            }
            items.add(faqs);
        }

        if (mStitchingWorks.getStitchingInformation().getBlouseStitching().size() > 0) {
            GroupItem blouse = new GroupItem();
            blouse.title = "Blouse Stitching";
            for (int i = 0; i < mStitchingWorks.getStitchingInformation().getBlouseStitching().size(); i++) {
                ChildItem blouseChild = new ChildItem();

                blouseChild.question = mStitchingWorks.getStitchingInformation().getBlouseStitching().get(i).getQuestion();
                if (mStitchingWorks.getStitchingInformation().getBlouseStitching().get(i).getAnswer() != null)
                    blouseChild.answer += mStitchingWorks.getStitchingInformation().getBlouseStitching().get(i).getAnswer();
                if (mStitchingWorks.getStitchingInformation().getBlouseStitching().get(i).getImage() != null)
                    blouseChild.imageUrl = getImage(mStitchingWorks.getStitchingInformation().getBlouseStitching().get(i).getImage());
                blouse.items.add(blouseChild);
            }
            items.add(blouse);
        }

        if (mStitchingWorks.getStitchingInformation().getFallAndPico().size() > 0) {
            GroupItem fallAndPico = new GroupItem();
            fallAndPico.title = "Fall and Pico";
            for (int i = 0; i < mStitchingWorks.getStitchingInformation().getFallAndPico().size(); i++) {
                ChildItem falpicoChild = new ChildItem();
                falpicoChild.question = mStitchingWorks.getStitchingInformation().getFallAndPico().get(i).getQuestion();
                if (mStitchingWorks.getStitchingInformation().getFallAndPico().get(i).getAnswer() != null)
                    falpicoChild.answer += mStitchingWorks.getStitchingInformation().getFallAndPico().get(i).getAnswer();
                if (mStitchingWorks.getStitchingInformation().getFallAndPico().get(i).getCharges() != null)
                    falpicoChild.answer += "\n\nCharge is: " + getCharge(mStitchingWorks.getStitchingInformation().getFallAndPico().get(i).getCharges());
                if (mStitchingWorks.getStitchingInformation().getFallAndPico().get(i).getImage() != null)
                    falpicoChild.imageUrl = getImage(mStitchingWorks.getStitchingInformation().getFallAndPico().get(i).getImage());
                fallAndPico.items.add(falpicoChild);
            }
            items.add(fallAndPico);
        }

        if (mStitchingWorks.getStitchingInformation().getDressStitching().size() > 0) {
            GroupItem dressStitching = new GroupItem();
            dressStitching.title = "Dress Stitching";
            for (int i = 0; i < mStitchingWorks.getStitchingInformation().getDressStitching().size(); i++) {
                ChildItem dressStitchingChild = new ChildItem();
                dressStitchingChild.question = mStitchingWorks.getStitchingInformation().getDressStitching().get(i).getQuestion();
                if (mStitchingWorks.getStitchingInformation().getDressStitching().get(i).getAnswer() != null)
                    dressStitchingChild.answer += mStitchingWorks.getStitchingInformation().getDressStitching().get(i).getAnswer();
                // Unlike the FAQ group, the charges are added to the answer only inside this
                // branch, that is, only when the list has entries.
                if (mStitchingWorks.getStitchingInformation().getDressStitching().get(i).getCharges() != null
                        && mStitchingWorks.getStitchingInformation().getDressStitching().get(i).getCharges().size() > 0) {
                    String regular = mStitchingWorks.getStitchingInformation().getDressStitching().get(i).getCharges().get(0).getRegular();
                    dressStitchingChild.charges += "\n\nFor Standard Dress Stitching: " + getCharge(regular);
                    String customStitched = mStitchingWorks.getStitchingInformation().getDressStitching().get(i).getCharges().get(0).getCustomStitched();
                    dressStitchingChild.charges += "\nFor Custom Dress Stitching: " + getCharge(customStitched);
                    dressStitchingChild.answer += dressStitchingChild.charges;
                }
                if (mStitchingWorks.getStitchingInformation().getDressStitching().get(i).getImage() != null)
                    dressStitchingChild.imageUrl = getImage(mStitchingWorks.getStitchingInformation().getDressStitching().get(i).getImage());
                dressStitching.items.add(dressStitchingChild);
            }
            items.add(dressStitching);
        }

        if (mStitchingWorks.getStitchingInformation().getLahengaStitching().size() > 0) {
            GroupItem lehengaStitching = new GroupItem();
            lehengaStitching.title = "Lehenga Stitching";
            for (int i = 0; i < mStitchingWorks.getStitchingInformation().getLahengaStitching().size(); i++) {
                ChildItem lehengaStitchingChild = new ChildItem();
                lehengaStitchingChild.question = mStitchingWorks.getStitchingInformation().getLahengaStitching().get(i).getQuestion();
                if (mStitchingWorks.getStitchingInformation().getLahengaStitching().get(i).getAnswer() != null)
                    lehengaStitchingChild.answer = mStitchingWorks.getStitchingInformation().getLahengaStitching().get(i).getAnswer();
                if (mStitchingWorks.getStitchingInformation().getLahengaStitching().get(i).getCharges() != null
                        && mStitchingWorks.getStitchingInformation().getLahengaStitching().get(i).getCharges().size() > 0) {
                    String regular = mStitchingWorks.getStitchingInformation().getLahengaStitching().get(i).getCharges().get(0).getRegular();
                    lehengaStitchingChild.charges += "\n\nFor Standard Lehenga Stitching: " + getCharge(regular);
                    String customStitched = mStitchingWorks.getStitchingInformation().getLahengaStitching().get(i).getCharges().get(0).getCustomStitched();
                    lehengaStitchingChild.charges += "\nFor Custom Lehenga Stitching: " + getCharge(customStitched);
                    lehengaStitchingChild.answer += lehengaStitchingChild.charges;
                }
                if (mStitchingWorks.getStitchingInformation().getLahengaStitching().get(i).getImage() != null)
                    lehengaStitchingChild.imageUrl = getImage(mStitchingWorks.getStitchingInformation().getLahengaStitching().get(i).getImage());
                lehengaStitching.items.add(lehengaStitchingChild);
            }
            items.add(lehengaStitching);
        }

        if (mStitchingWorks.getStitchingInformation().getContactUs().size() > 0) {
            GroupItem contactUs = new GroupItem();
            contactUs.title = "Contact Us";
            for (int i = 0; i < mStitchingWorks.getStitchingInformation().getContactUs().size(); i++) {
                ChildItem contactUsChild = new ChildItem();
                contactUsChild.question = mStitchingWorks.getStitchingInformation().getContactUs().get(i).getQuestion();
                if (mStitchingWorks.getStitchingInformation().getContactUs().get(i).getAnswer() != null)
                    contactUsChild.answer = mStitchingWorks.getStitchingInformation().getContactUs().get(i).getAnswer();
                if (mStitchingWorks.getStitchingInformation().getContactUs().get(i).getContactNumbers() != null
                        && mStitchingWorks.getStitchingInformation().getContactUs().get(i).getContactNumbers().size() > 0) {
                    // The first number follows a blank line and each later number goes on its own
                    // line; with numbers A and B the answer ends in "\n\nA\nB".
                    for (int j = 0; j < mStitchingWorks.getStitchingInformation().getContactUs().get(i).getContactNumbers().size(); j++) {
                        if (j == 0)
                            contactUsChild.answer += "\n\n" + mStitchingWorks.getStitchingInformation().getContactUs().get(i).getContactNumbers().get(j);
                        else
                            contactUsChild.answer += "\n" + mStitchingWorks.getStitchingInformation().getContactUs().get(i).getContactNumbers().get(j);
                    }
                }
                contactUs.items.add(contactUsChild);
            }
            items.add(contactUs);
        }
        // The adapter is built from the fragment's context and gets the finished group list before
        // it is attached to the list.
        mAdapter = new StitchingWorksAdapter(mContext);

        mAdapter.setData(items);

        mStitchingWorksListView.setAdapter(mAdapter);

        // Each group header is measured in its collapsed state and the heights are added to
        // mInitialHeight; for example, six headers of 48px give 288.
        for(Integer i = 0; i < mAdapter.getGroupCount(); i++){
            View view = mAdapter.getGroupView(i, false, null, mStitchingWorksListView);
            view.measure(mStitchingWorksListView.getWidth(), 0);
            mInitialHeight += view.getMeasuredHeight();
        }

        // In order to show animations, we need to use a custom click handler
        // for our ExpandableListView.
        mStitchingWorksListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {

                // Returning true consumes the click, so the list's default expand and collapse do
                // not run and only the animated calls below take effect.
                if (mStitchingWorksListView.isGroupExpanded(groupPosition)) {
                    mStitchingWorksListView.collapseGroupWithAnimation(groupPosition);
                    setListHeightToWrap(groupPosition);
                } else {
                    // Clicking a different group first collapses the one expanded before, so at
                    // most one group opened here stays expanded.
                    if(mLastExpandedGrp != groupPosition){
                        mStitchingWorksListView.collapseGroupWithAnimation(mLastExpandedGrp);
                        setListHeightToWrap(groupPosition);
                    }
                    mStitchingWorksListView.expandGroupWithAnimation(groupPosition);
                    // The group is remembered so that the next click on another group can collapse
                    // it.
                    mLastExpandedGrp = groupPosition;
                }
                return true;
            }

        });

        mStitchingWorksListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int id)
            {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mStitchingWorksListView.getLayoutParams();
                // Height rule: a group with more than six real children gets 10 times
                // mInitialHeight and any other group gets 6 times; the last group is overridden to
                // 3 times. With mInitialHeight at 288 that gives 2880, 1728 or 864 pixels.
                if(mAdapter.getRealChildrenCount(id) > 6)
                    params.height = 10 * mInitialHeight;
                else
                    params.height = 6 * mInitialHeight;

                if(id == mAdapter.getGroupCount() - 1){
                    params.height = 3 * mInitialHeight;
                }
                Logger.d(TAG, "Total Height " + params.height);

                mStitchingWorksListView.setLayoutParams(params);
                mStitchingWorksListView.refreshDrawableState();
                mCustomizationScrollView.refreshDrawableState();

                View view = mAdapter.getGroupView(id, false, null, mStitchingWorksListView);
                view.measure(mStitchingWorksListView.getWidth(), 0);
                int selectedGroupHeight = view.getMeasuredHeight();
                // Scrolls so the expanded group lands near the top: the bottom of the description
                // block plus id headers; for example, group 2 with 48px headers scrolls to that
                // bottom plus 96.
                mCustomizationScrollView.smoothScrollTo(0, mDescriptionLL.getBottom() + (id * selectedGroupHeight));
            }
        });

        mStitchingWorksListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            // Collapse needs no work here; the click handler resets the height through
            // setListHeightToWrap.
            @Override
            public void onGroupCollapse(int arg0) {
            }
        });
    }

    /**
     * Puts the list height back to WRAP_CONTENT after a collapse, undoing the fixed height set by
     * the expand listener.
     */
    private void setListHeightToWrap(Integer groupPosition) {

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mStitchingWorksListView.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mStitchingWorksListView.setLayoutParams(params);
        mStitchingWorksListView.refreshDrawableState();
        mCustomizationScrollView.refreshDrawableState();

    }

    /**
     * Every field starts as an empty string, so the += appends in populateGroups never put the
     * text "null" into an answer.
     */
    public class ChildItem {
        public String question = "";
        public String answer = "";
        public String charges = "";
        public String imageUrl = "";
    }

    /**
     * One expandable section: a header title and its ordered list of children.
     */
    public class GroupItem {
        public String title = "";
        public List<ChildItem> items = new ArrayList<>();
    }

    /**
     * Maps a token to one of eight prices by the first matching suffix, checked in order "_1" to
     * "_8", and returns an empty string if none matches. For example "p_3" gives getPrice3(), and
     * "p_10" gives getPrice1() because "_1" is checked first.
     */
    private String getCharge(String chargeToken) {
        String charges;
        if(chargeToken.contains("_1"))
            charges = mStitchingWorks.getPrice1();
        else if(chargeToken.contains("_2"))
            charges = mStitchingWorks.getPrice2();
        else if(chargeToken.contains("_3"))
            charges = mStitchingWorks.getPrice3();
        else if(chargeToken.contains("_4"))
            charges = mStitchingWorks.getPrice4();
        else if(chargeToken.contains("_5"))
            charges = mStitchingWorks.getPrice5();
        else if(chargeToken.contains("_6"))
            charges = mStitchingWorks.getPrice6();
        else if(chargeToken.contains("_7"))
            charges = mStitchingWorks.getPrice7();
        else if(chargeToken.contains("_8"))
            charges = mStitchingWorks.getPrice8();
        else
            charges = "";
        return charges;
    }

    /**
     * Maps an image token to one of six image URLs by the first matching suffix, checked in order
     * "_1" to "_6"; any other token gives an empty string.
     */
    private String getImage(String image) {
        String imageUrl = "";
        if(image.contains("_1"))
            imageUrl = mStitchingWorks.getImage1();
        else if(image.contains("_2"))
            imageUrl = mStitchingWorks.getImage2();
        else if(image.contains("_3"))
            imageUrl = mStitchingWorks.getImage3();
        else if(image.contains("_4"))
            imageUrl = mStitchingWorks.getImage4();
        else if(image.contains("_5"))
            imageUrl = mStitchingWorks.getImage5();
        else if(image.contains("_6"))
            imageUrl = mStitchingWorks.getImage6();
        return imageUrl;
    }

}

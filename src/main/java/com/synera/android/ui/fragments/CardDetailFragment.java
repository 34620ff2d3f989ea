/*
 * Collects card number, expiry, CVV and name for a card payment, checks them as the user types,
 * and hands the result to the PayU SDK's payment activity. onCreate takes PaymentParams,
 * PayuConfig and two server hashes from the fragment arguments. onCreateView wires text watchers
 * that set four validity flags, and uiValidation combines those flags to enable the pay button.
 * getValueAddedResponse loads issuing-bank status, either from a cached JSON copy in shared
 * preferences or from a ValueAddedServiceTask whose callback refills that cache; the card number
 * watcher uses that status to warn when a bank is down. On pay, the field values are copied into
 * mPaymentParams, turned into post data, stored in the shared mPayuConfig and sent through
 * startActivityForResult on the host activity.
 */
package com.synera.android.ui.fragments;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.payu.india.Payu.PayuConstants;
import com.synera.android.R;
import com.synera.android.Utils.AddressUtil;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.StringUtils;
import com.synera.android.Utils.Utils;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.managers.NewEventManager;
import com.synera.android.models.OrderPlacedResponse.OrderPlaceResponse;
import com.synera.android.models.PaymentRelatedInfo.PaymentRelatedInfo;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.PaymentActivity;
import com.payu.india.Interfaces.ValueAddedServiceApiListener;
import com.payu.india.Model.CardStatus;
import com.payu.india.Model.MerchantWebService;
import com.payu.india.Model.PaymentParams;
import com.payu.india.Model.PayuConfig;
import com.payu.india.Model.PayuResponse;
import com.payu.paymentparamhelper.PayuErrors;
import com.payu.paymentparamhelper.PostData;
import com.payu.india.Payu.Payu;
import com.payu.india.Payu.PayuUtils;
import com.payu.india.PostParams.MerchantWebServicePostParams;
import com.payu.india.PostParams.PaymentPostParams;
import com.payu.india.Tasks.ValueAddedServiceTask;
import com.payu.payuui.Activity.PaymentsActivity;
import com.payu.payuui.Widget.MonthYearPickerDialog;

import java.util.HashMap;

/**
 * Implements ValueAddedServiceApiListener so that the task started in getValueAddedResponse
 * reports back through onValueAddedServiceApiResponse.
 */
public class CardDetailFragment extends Fragment implements ValueAddedServiceApiListener {
    private static final String TAG = "CardDetailFragment";

    private View view;
    private EditText cardNumberEditText, cardCvvEditText, cardExpiryMonthEditText, cardExpiryYearEditText, cardNameEditText;

    private TextView issuingBankDown;
    private LinearLayout mLinearLayout;
    private CheckBox saveCardCheckBox;

    private Gson gson;
    private ImageView cardImage, cvvImage;

    private String key = "", amount = "", productInfo = "", firstName = "", email = "", txnId = "", sUrl = "", fUrl = "", udf1 = "", udf2 = "", udf3 = "", udf4 = "", udf5 = "";
    /**
     * cvv follows the CVV field on every keystroke, while the other card values are read from
     * their fields only when pay is clicked.
     */
    private String cardNumber = "", cvv = "", nameOnCard = "", expiryMonth, expiryYear, cardName = "";
    /**
     * Hashes come from the fragment arguments; mVasForMobileSdkHash becomes the hash of the
     * value-added request built in getValueAddedResponse.
     */
    private String mPaymentRelatedDetailsForMobileSdkHash = "", mVasForMobileSdkHash = "";

    Drawable issuerDrawable, calenderDrawable, cardNameDrawable, cardNumberDrawable, cvvDrawable, nameOnCardDrawable;

    private RippleView mMakePaymentRippleView;

    private PaymentParams mPaymentParams;
    private PayuConfig mPayuConfig;
    /**
     * mValueAddedResponse holds the latest value-added response, either from the task callback or
     * parsed back from the cached JSON.
     */
    private PayuResponse mPayuResponse, mValueAddedResponse;
    private ValueAddedServiceTask valueAddedServiceTask;
    private PayuUtils payuUtils;
    private PostData mPostData;
    /**
     * Issuing-bank status keyed by card prefix; the card number watcher looks it up with the first
     * six digits. It stays null until a response arrives or the cache is read, and the lookup is
     * skipped while it is null.
     */
    private HashMap<String, CardStatus> valueAddedHashMap;
    /**
     * Starts empty and is set to null whenever the card field holds six characters or fewer. The
     * card number watcher asks payuUtils for an issuer only while this is null, so the issuer is
     * found once per entry and kept as more digits are typed.
     */
    private String issuer = "";
    private ProgressDialog mProgressDialog;
    private boolean isExpired = true;
    private EditText nameOnCardEditText;
    SharedPreferencesManager mAppSharedPrefs;
    private DatePickerDialog.OnDateSetListener datePickerListener;
    /**
     * Four gates for the pay button, set by the CVV watcher, the expiry picker or year watcher,
     * and cardValidation. uiValidation enables the button only when all four are true.
     */
    private boolean isCvvValid = false, isExpiryMonthValid = false, isExpiryYearValid = false, isCardNumberValid = false;
    /**
     * Cleaned text held by the name watcher between clearing the field and writing the text back;
     * it is empty between edits.
     */
    private String strNewNameOnCard = "";
    private String strNewCardName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppSharedPrefs = new SharedPreferencesManager(getActivity());
        gson = new Gson();
        // lets create the pay u object first
        Payu.setInstance(getActivity());
        payuUtils = new PayuUtils();
        mPaymentParams = new PaymentParams();
        mPaymentParams = getArguments().getParcelable("PayU Payment Params");
        mPayuConfig = new PayuConfig();
        mPayuConfig = getArguments().getParcelable("payuConfig");
        // Both hash strings are made on the server; the VAS hash is used later in
        // getValueAddedResponse.
        mPaymentRelatedDetailsForMobileSdkHash = getArguments().getString("payment_related_details_for_mobile_sdk");
        mVasForMobileSdkHash = getArguments().getString("vas_for_mobile_sdk");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d("debuglogging",TAG+" : onCreateView()");
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_cards, container, false);
        mProgressDialog = new ProgressDialog(getActivity());

        initHeaderViews(view);

        nameOnCardEditText = (EditText) view.findViewById(R.id.nameOnCardEditText);

        // Rewrites each edit so that only letters, digits and single spaces remain. Changed,
        // non-empty text is cleaned into strNewNameOnCard and the field is cleared. The clear
        // re-enters this method with empty text, which appends the cleaned string and then empties
        // the stored copy. The nested call made by append sees text equal to the stored copy and
        // does nothing. Example: typing 'Ann!  Lee' ends as 'Ann Lee'; if cleaning leaves nothing,
        // the field stays empty.
        nameOnCardEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String newString = s.toString();
                if (newString.isEmpty()) {
                    nameOnCardEditText.append(strNewNameOnCard);
                    strNewNameOnCard = "";
                } else if (!newString.equals(strNewNameOnCard)) {
                    strNewNameOnCard = newString.replaceAll("[^a-zA-Z0-9\\s]", "");
                    strNewNameOnCard = strNewNameOnCard.replaceAll("\\s+", " ");
                    nameOnCardEditText.setText("");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        cardNumberEditText = (EditText) view.findViewById(R.id.cardNumberEditText);
        cardCvvEditText = (EditText) view.findViewById(R.id.cvvEditText);
        cardExpiryMonthEditText = (EditText) view.findViewById(R.id.expiryMonthEditText);
        cardExpiryYearEditText = (EditText) view.findViewById(R.id.expiryYearEditText);
        cardNameEditText = (EditText) view.findViewById(R.id.cardNameEditText);
        // Same clean, clear and append cycle as the name on card watcher, using strNewCardName.
        cardNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String newString = s.toString();
                if (newString.isEmpty()) {
                    cardNameEditText.append(strNewCardName);
                    strNewCardName = "";
                } else if (!newString.equals(strNewCardName)) {
                    strNewCardName = newString.replaceAll("[^a-zA-Z0-9\\s]", "");
                    strNewCardName = strNewCardName.replaceAll("\\s+", " ");
                    cardNameEditText.setText("");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        saveCardCheckBox = (CheckBox) view.findViewById(R.id.storeCardCheckBox);
        cardImage = (ImageView) view.findViewById(R.id.image_card_type);
        cvvImage = (ImageView) view.findViewById(R.id.image_cvv);
        mLinearLayout = (LinearLayout) view.findViewById(R.id.expiryCvvLinearLayout);
        issuingBankDown = (TextView) view.findViewById(R.id.text_view_issuing_bank_down_error);

        // On API 11 and up, expiry is chosen from a month-year picker opened by tapping either
        // expiry field. Below that, the fields are typed into and the year is checked by a
        // watcher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            cardExpiryMonthEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final MonthYearPickerDialog datePicker = new MonthYearPickerDialog();
                    datePicker.show(getActivity().getSupportFragmentManager(), "DatePicker");
                    // datePickerListener is assigned further down in this method; it is read here
                    // only when a field is clicked, by which time it has been set.
                    datePicker.setListener(datePickerListener);
                }
            });

            cardExpiryYearEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final MonthYearPickerDialog datePicker = new MonthYearPickerDialog();
                    datePicker.show(getActivity().getSupportFragmentManager(), "DatePicker");
                    datePicker.setListener(datePickerListener);
                }
            });

            // Fills the year field from the last int argument and the month field from the third;
            // the first int is not used. Text set from an int is never empty, so both flags become
            // true. The month flag is then cleared when the last argument is 1 and the third is
            // below 2, and the button state is recomputed.
            datePickerListener = new DatePickerDialog.OnDateSetListener() {
                // when dialog box is closed, below method will be called.
                @Override
                public void onDateSet(DatePicker view, int selectedDay, int selectedMonth,
                                      int selectedYear) {
                    cardExpiryYearEditText.setText(selectedYear + "");
                    cardExpiryMonthEditText.setText(selectedMonth + "");

                    if (!cardExpiryMonthEditText.getText().toString().equals("") && !cardExpiryYearEditText.getText().toString().equals("")) {
                        isExpiryYearValid = true;
                        isExpiryMonthValid = true;
                    }

                    if (selectedYear == 1 && selectedMonth < 2) {
                        isExpiryMonthValid = false;
                    }
                    uiValidation();
                }
            };
        } else {
            // Below API 11 the expiry fields take touch focus so they can be typed into.
            cardExpiryYearEditText.setFocusableInTouchMode(true);
            cardExpiryMonthEditText.setFocusableInTouchMode(true);

            cardExpiryYearEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                    String newStr = s.toString();
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Valid only for exactly four characters that parse to at least 1: '1234'
                    // passes, while '12' or '0000' fails.
                    if (s.length() == 4 && Integer.parseInt(s.toString()) >= 1) {
                        isExpiryYearValid = true;
                    } else {
                        isExpiryYearValid = false;
                    }
                }
            });
        }

        // The card name field is shown only while the save-card box is checked.
        cardNameEditText.setVisibility(View.GONE);
        // Checking the box puts 'store_card' into the fragment arguments, and unchecking removes
        // it. The pay click and tagPayuCardPayNowButtonClickEvent read that key, so it carries the
        // save-card choice between them.
        saveCardCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked()) {
                    mPaymentParams.getUserCredentials();
                    getArguments().putString("store_card", "store_card");
                    cardNameEditText.setVisibility(View.VISIBLE);
                } else {
                    getArguments().remove("store_card");
                    cardNameEditText.setVisibility(View.GONE);
                }
            }
        });

        // If the user is not setting the credentials then hide the save card check box
        if (mPaymentParams.getUserCredentials() != null && !mPaymentParams.getUserCredentials().equals("")) {
            // Credentials containing ':' show the box, and any other value hides it.
            if (mPaymentParams.getUserCredentials().contains(":"))
                saveCardCheckBox.setVisibility(View.VISIBLE);
            else
                saveCardCheckBox.setVisibility(View.GONE);
        } else {
            // hide the check box
            saveCardCheckBox.setVisibility(View.GONE);
        }

        payuUtils = new PayuUtils();

        // Keeps the card number grouped in fours with single spaces. It also picks the issuer from
        // the digits to size the number and CVV fields, and shows bank-down status from
        // valueAddedHashMap.
        cardNumberEditText.addTextChangedListener(new TextWatcher() {

            private static final char space = ' ';
            private String ccNumber = "";
            int currentPosition;
            int setSpacesIndex = 4;
            // Formatted length limit for the detected issuer, spaces included; it is 0 until an
            // issuer is recognised.
            int cardLength;
            int image;
            int len = 0;
            int afterTextPosition;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {


                // More than six characters means grouped text with at least six digits, which is
                // enough for payuUtils to name the issuer.
                if (s.length() > 6) {

                    if (issuer == null) {
                        issuer = payuUtils.getIssuer(s.toString().replace(" ", ""));

                    }


                    if (issuer != null && issuer.length() > 1) {
                        // The card icon comes from the app's own PayuUtils helper, not from the
                        // SDK instance held in payuUtils.
                        image = com.synera.android.Utils.PayuUtils.getIssuerImage(issuer);
                        cardImage.setImageResource(image);
                        // The CVV field allows 4 characters in the AMEX branch and 3 in the other
                        // branch.
                        if (issuer == "AMEX") {
                            cardCvvEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
                        } else {
                            cardCvvEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
                        }
                        // Each branch sets both the input filter and cardLength. In the last
                        // branch the filter is 19 while cardLength is 20: 20 - 20/5 gives 16
                        // digits, and 16 digits in four groups with three spaces is 19 characters.
                        if (issuer == "SMAE" || issuer == "MAES") {
                            cardNumberEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(23)});
                            cardLength = 23;
                        } else if (issuer == "AMEX") {
                            cardNumberEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
                            cardLength = 18;
                        } else if (issuer == "DINR") {
                            cardNumberEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(17)});
                            cardLength = 17;
                        } else {
                            cardNumberEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(19)});
                            cardLength = 20;
                        }
                    }
                } else {

                    // Six characters or fewer: forgets the issuer so it is looked up again, and
                    // restores the default icon and the expiry/CVV row. The CVV is cleared because
                    // its length rule depends on the issuer.
                    issuer = null;
                    mLinearLayout.setVisibility(View.VISIBLE);
                    cardImage.setImageResource(R.drawable.icon_card);
                    cardCvvEditText.getText().clear();
                }

                // Exactly seven characters is six digits plus one space, for example '1234 56'.
                // Those six digits are the key into valueAddedHashMap, and a status code of 0
                // shows that bank as temporarily down.
                if (s.length() == 7) {
                    if (valueAddedHashMap != null) {
                        CardStatus cardStatus = valueAddedHashMap.get(s.toString().replace(" ", ""));
                        if (cardStatus != null) {
                            if (cardStatus.getStatusCode() == 0) {
                                issuingBankDown.setVisibility(View.VISIBLE);
                                issuingBankDown.setText(cardStatus.getBankName() + " is temporarily down");
                            } else {
                                issuingBankDown.setVisibility(View.GONE);
                            }
                        } else {
                            issuingBankDown.setVisibility(View.GONE);
                        }
                    }


                } else if (s.length() < 7) {
                    issuingBankDown.setVisibility(View.GONE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Trims the text once the digit count passes cardLength - cardLength/5. For
                // cardLength 18 that limit is 18 - 3 = 15 digits, and for 23 it is 23 - 4 = 19.
                if (s.toString().replace(" ", "").length() > (cardLength - (cardLength / 5)) && s.toString().replace(" ", "").length() >= 6) {
                    s.delete(cardLength - (cardLength / 5), s.length());
                }

                // drop every space that is not a group separator; stay on the same index after a deletion
                int i = 0;
                while (i < s.length()) {
                    // Index i is a group separator when (i + 1) % 5 == 0, i.e. 4, 9, 14. A space
                    // at a separator is kept unless it is the last character.
                    if (space == s.charAt(i) && (((i + 1) % 5) != 0 || (i + 1) == s.length())) {
                        s.delete(i, i + 1);
                    } else {
                        i++;
                    }
                }

                // A space is then inserted at each separator index that holds a digit, e.g.
                // '12345' becomes '1234 5'. The insert shifts later text right, so the next check
                // at j + 5 lands on the next separator.
                for (int j = 4; j < s.length(); j = j + 5) {
                    if ("0123456789".indexOf(s.charAt(j)) >= 0) {
                        s.insert(j, " ");
                    }
                }

                // If the cursor sits just after a separator space, it is moved back before that
                // space.
                if (cardNumberEditText.getSelectionStart() > 0) {
                    if (s.charAt(cardNumberEditText.getSelectionStart() - 1) == ' ') {
                        cardNumberEditText
                                .setSelection(cardNumberEditText
                                        .getSelectionStart() - 1);
                    }
                }

                // At cardLength - 1 characters the number is long enough to validate, e.g. 19 for
                // cardLength 20. Shorter input clears the card flag and disables pay directly,
                // without going through uiValidation.
                if (s.length() >= (cardLength - 1)) {
                    cardValidation();
                } else {
                    isCardNumberValid = false;
                    mMakePaymentRippleView.setEnabled(false);
                }
            }

        });

        // Leaving the field validates whatever was typed, so a short non-empty number gets the
        // error icon.
        cardNumberEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    cardValidation();
                }
            }
        });

        cardCvvEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                String newStr = s.toString();
            }

            // CVV validity depends on both the CVV and the current card digits, so it is rechecked
            // on each CVV keystroke. The CVV icon dims to half alpha when the CVV is invalid; this
            // happens only on API 11 and up.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                cvv = s.toString();
                if (payuUtils.validateCvv(cardNumberEditText.getText().toString().replace(" ", ""), cvv)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        cvvImage.setAlpha((float) 1.0);
                    }
                    isCvvValid = true;
                    uiValidation();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        cvvImage.setAlpha((float) .5);
                    }
                    isCvvValid = false;
                    uiValidation();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Hides the host activity's address views; see hideAddressLayout.
        hideAddressLayout(view);

        //If the merchant want to save the card then set the visibility of the STORE_CARD check box to VISIBLE
        if (mPaymentParams.getUserCredentials() != null) {
            saveCardCheckBox.setVisibility(View.VISIBLE);
        } else {
            saveCardCheckBox.setVisibility(View.GONE);
        }

        // Opened from the stored cards screen: keep the card saving option selected
        if (getArguments().getString("store_card") != null) {
            ((TextView) view.findViewById(R.id.payment_options_head)).setText("Back to Stored Card");
            // setChecked(true) also fires the checkbox listener, which writes 'store_card' again
            // and shows the card name field.
            saveCardCheckBox.setVisibility(View.VISIBLE);
            saveCardCheckBox.setChecked(true);
            cardNameEditText.setVisibility(View.VISIBLE);
        }

        mMakePaymentRippleView = (RippleView) view.findViewById(R.id.make_payment_button_ripple_container);

        // Pay click: reads the name, copies the fields into mPaymentParams, sets the store-card
        // flag and card name, sends analytics, then submits. The button itself is enabled only by
        // uiValidation or cleared by the card number watcher.
        mMakePaymentRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView view) {
                Utils.hideSoftKeyboard(getActivity(), getView());
                nameOnCard = nameOnCardEditText.getText().toString().trim();
                // Names shorter than three characters get a 'PayU ' prefix: 'Al' becomes 'PayU
                // Al', and empty input becomes 'PayU '.
                if (nameOnCard.length() < 3) {
                    nameOnCard = "PayU " + nameOnCard;
                }
                // Must run after nameOnCard is set, because it copies nameOnCard into the params.
                setPayuPaymentParams();
                // FOR STORE CARD
                if (getArguments().getString("store_card") != null) {
                    // A saved card gets the typed card name, or the name on card when that field
                    // is blank.
                    cardName = cardNameEditText.getText().toString().trim();
                    if (cardName != null && !cardName.isEmpty())
                        mPaymentParams.setCardName(cardName);
                    else
                        mPaymentParams.setCardName(nameOnCard);
                    mPaymentParams.setStoreCard(1);
                    Logger.d("debuglogging",TAG+" : Pay Now Clicked : mPaymentParams.setStoreCard(1) : "+cardName);
                } else if (getArguments().getString("rewardPoint") != null) {
                    mPaymentParams.setStoreCard(0);
                } else {
                    mPaymentParams.setStoreCard(0);
                    // With neither 'store_card' nor 'rewardPoint' in the arguments, the host
                    // intent also loses its AVAILABLE_PAY_OPTIONS extra.
                    getActivity().getIntent().removeExtra("AVAILABLE_PAY_OPTIONS");
                }
                tagPayuCardPayNowButtonClickEvent();
                submitParamsToPayu();
            }
        });
        // Runs last, after the progress dialog and the views that read the bank map exist.
        getValueAddedResponse();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void showProgressDialog(String message) {
        // The dialog can't be dismissed by tapping outside; hideProgressDialog closes it.
        mProgressDialog.setMessage(message);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    private void hideProgressDialog() {
        // Checks isAdded because the timeout timer or the task callback may call this after the
        // fragment is detached.
        if (isAdded() && mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }

    private void getValueAddedResponse() {
        // Any cached text skips the network; only an empty cache starts the value-added request.
        if (mAppSharedPrefs.getPayuVasResponse().equals("")) {
            PostData postData = new PostData();
            MerchantWebService merchantWebService = new MerchantWebService();
            // these are the params which are required in the server side for generating the hash.
            // key, command, var1, hash are mandatory params, all are string
            merchantWebService.setKey(mPaymentParams.getKey());
            merchantWebService.setCommand("vas_for_mobile_sdk");
            merchantWebService.setVar1("default");
            merchantWebService.setHash(mVasForMobileSdkHash);
            // now call the webservice
            Logger.d("debuglogging",TAG+" : getValueAddedResponse() : vas_for_mobile_sdk_hash : "+merchantWebService.getHash());
            // Builds the post body from the key, command, var1 and hash. A code other than
            // NO_ERROR means getResult() holds error text, which is shown as a toast.
            postData = new MerchantWebServicePostParams(merchantWebService).getMerchantWebServicePostParams();

            if (postData != null && postData.getCode() == PayuErrors.NO_ERROR) {

                // ok we got the post params, let's call payu to get the vas response
                mPayuConfig.setData(postData.getResult());

                // The fragment is the listener, so onValueAddedServiceApiResponse receives the
                // result.
                valueAddedServiceTask = new ValueAddedServiceTask(this);
                showProgressDialog("Getting Banks Status...");

                Logger.d("debuglogging",TAG+" : getValueAddedResponse() : valueAddedServiceTask.execute()");
                valueAddedServiceTask.execute(mPayuConfig);

                // time out for value added services. If no response from payu in time then cancel the task
                new CountDownTimer(EventManager.RESPONSE_TIMEOUT, 1000) {

                    public void onTick(long millisUntilFinished) {

                    }

                    // Fires after EventManager.RESPONSE_TIMEOUT milliseconds whether or not a
                    // response has come. It hides the dialog and cancels the task unless the task
                    // is already cancelled.
                    public void onFinish() {
                        hideProgressDialog();
                        if (valueAddedServiceTask != null && !valueAddedServiceTask.isCancelled()) {
                            valueAddedServiceTask.cancel(true);
                        }
                    }
                }.start();
            } else if (postData != null) {
                Toast.makeText(getActivity(), postData.getResult(), Toast.LENGTH_LONG).show();
            }
        } else {
            // Cache hit: the stored JSON is parsed back into a PayuResponse, and its issuing-bank
            // map is used directly, with no dialog or task.
            mValueAddedResponse = gson.fromJson(mAppSharedPrefs.getPayuVasResponse(), PayuResponse.class);
            valueAddedHashMap = mValueAddedResponse.getIssuingBankStatus();
            if (valueAddedHashMap != null) {
                Logger.d("debuglogging",TAG+" : getValueAddedResponse() : valueAddedHashMap : "+valueAddedHashMap.toString());
            }
        }
    }

    // got the response from the payu for the vas.
    @Override
    public void onValueAddedServiceApiResponse(PayuResponse payuResponse) {
        // Ignored once the fragment is detached, leaving the cache and the map as they were.
        if (isAdded()) {

            if (payuResponse != null && payuResponse.getNetBankingDownStatus() != null) {
                Logger.d("debuglogging","CardDetailFragment : onValueAddedServiceApiResponse() : NetBankingDownStatus : "+payuResponse.getNetBankingDownStatus());
            } else {
                Logger.d("debuglogging","CardDetailFragment : onValueAddedServiceApiResponse() : NetBankingDownStatus : null");
            }

            // got the payu response now set it to global object.
            mValueAddedResponse = payuResponse;

            if (payuResponse != null && payuResponse.getNetBankingDownStatus() != null) {
                // This write needs a net-banking status. The write below stores every non-null
                // response, so a missing status does not keep a response out of the cache.
                mAppSharedPrefs.setPayuVasResponse(new Gson().toJson(payuResponse));
            }

            hideProgressDialog();

            if (mValueAddedResponse != null) {
                // From now on getValueAddedResponse reads this cache instead of starting the task.
                mAppSharedPrefs.setPayuVasResponse(new Gson().toJson(payuResponse));
                valueAddedHashMap = mValueAddedResponse.getIssuingBankStatus();
                if (valueAddedHashMap != null) {
                    Logger.d("debuglogging",TAG+" : onValueAddedServiceApiResponse() : valueAddedHashMap : "+valueAddedHashMap.toString());
                }
            }
        }
    }


    /**
     * Copies the card fields into mPaymentParams. nameOnCard and cvv are not read from fields
     * here: they come from the pay click and the CVV watcher.
     */
    private void setPayuPaymentParams() {
        // The spaces added by the card watcher are stripped before the number is sent.
        cardNumber = cardNumberEditText.getText().toString().replace(" ", "");
        mPaymentParams.setCardNumber(cardNumber);

        expiryMonth = cardExpiryMonthEditText.getText().toString();
        mPaymentParams.setExpiryMonth(String.valueOf(expiryMonth));

        expiryYear = cardExpiryYearEditText.getText().toString();
        mPaymentParams.setExpiryYear(String.valueOf(expiryYear));

        mPaymentParams.setNameOnCard(nameOnCard);
        mPaymentParams.setCvv(cvv);
    }

    // this function will make the card validation

    public void cardValidation() {
        // Three outcomes: a non-empty invalid number shows the error icon and clears the flag, a
        // non-empty valid number sets the flag and leaves the issuer icon, and an empty field only
        // clears the flag.
        if (!payuUtils.validateCardNumber(cardNumberEditText.getText().toString().replace(" ", "")) && cardNumberEditText.length() > 0) {
            cardImage.setImageResource(R.drawable.error_icon);
            isCardNumberValid = false;
        } else if (payuUtils.validateCardNumber(cardNumberEditText.getText().toString().replace(" ", "")) && cardNumberEditText.length() > 0) {
            isCardNumberValid = true;
        } else {
            isCardNumberValid = false;
        }
        uiValidation();
    }

    public void uiValidation() {
        // In the SMAE branch the CVV and expiry flags are set true, leaving only the card number
        // to gate the button. Those flags stay true until a watcher or the picker resets them.
        if (issuer == "SMAE") {
            isCvvValid = true;
            isExpiryMonthValid = true;
            isExpiryYearValid = true;
        }

        if (isCardNumberValid && isCvvValid && isExpiryYearValid && isExpiryMonthValid) {
            mMakePaymentRippleView.setEnabled(true);
        } else {
            mMakePaymentRippleView.setEnabled(false);
        }
    }

    /**
     * Builds 'CC' post data from mPaymentParams. Any exception is only logged, so the click then
     * has no visible effect.
     */
    private void submitParamsToPayu() {

        try {
            Logger.d("debuglogging",TAG+" : submitParamsToPayU() : userCredential : "+mPaymentParams.getUserCredentials());
            Logger.d("debuglogging",TAG+" : submitParamsToPayU() : storeCard : "+mPaymentParams.getStoreCard());
            // create the post params for the card payment
            PostData postData = new PaymentPostParams(mPaymentParams, "CC").getPaymentPostParams();

            // NO_ERROR means PayU built the post data, and getResult() then holds the data to
            // send. Any other code means getResult() holds the error text.
            if (postData.getCode() == PayuErrors.NO_ERROR) {

                // ok we got the post params, let's submit it to payu
                mPayuConfig.setData(postData.getResult());
                Logger.d("debuglogging",TAG+" : submitParamsToPayU() : postData prepared");
                Logger.d("debuglogging",TAG+" : submitParamsToPayu() : payuConfig.getEnvironment : "+mPayuConfig.getEnvironment());
                // let's call payu
                Intent intent = new Intent(getActivity(), PaymentsActivity.class);
                intent.putExtra("payuConfig", mPayuConfig);
                // Started from the activity with PayU's request code, so the payment result arrives
                // in the host activity's onActivityResult, not in this fragment.
                getActivity().startActivityForResult(intent, PayuConstants.PAYU_REQUEST_CODE);

            } else {
                // Card details the SDK rejects get only a generic toast; the SDK's error text goes
                // to the log.
                Toast.makeText(getActivity(), "Invalid Card Details", Toast.LENGTH_LONG).show();
                Logger.d("debuglogging",TAG+" : submitParamsToPayu() : error : "+postData.getResult());
            }
        } catch (Exception e) {
            Logger.d("debuglogging",TAG+" : submitParamsToPayu() : exception : "+e.toString());
            e.printStackTrace();
        }

    }

    private void hideAddressLayout(View v) {
        // These ids are looked up in the host activity, not in this fragment's view, so the host
        // layout must contain address_layout and delivery_address_head; otherwise findViewById
        // returns null and this line throws.
        getActivity().findViewById(R.id.address_layout).setVisibility(View.GONE);
        getActivity().findViewById(R.id.delivery_address_head).setVisibility(View.GONE);

        // Only a PaymentActivity host is asked to scroll to this view.
        if (getActivity() instanceof PaymentActivity) {
            ((PaymentActivity) getActivity()).animateToTop(v);
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Sends the visit event when this fragment is shown as the visible page; onResume sends it
        // as well.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            tagCardDetailVisited();
        }
    }

    private void tagCardDetailVisited() {
        HashMap<String, String> payuCardDatailVisitedEventValueMap = new HashMap<String, String>();
        payuCardDatailVisitedEventValueMap.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        EventManager.tagScreenVisitEvent("Payu Card Details Visited", payuCardDatailVisitedEventValueMap);
    }

    /**
     * The same map goes to two events, the card-specific one and the general pay-now one. 'Store
     * Card Checked' mirrors whether the 'store_card' argument is present.
     */
    private void tagPayuCardPayNowButtonClickEvent() {
        HashMap<String, String> payNowButtonClickedEventValueMap = new HashMap<String, String>();
        payNowButtonClickedEventValueMap.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        payNowButtonClickedEventValueMap.put("Order Amount", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.ORDER_TOTAL));
        payNowButtonClickedEventValueMap.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);

        if (getArguments().getString("store_card") != null) {
            payNowButtonClickedEventValueMap.put("Store Card Checked", "true");
        } else {
            payNowButtonClickedEventValueMap.put("Store Card Checked", "false");
        }

        EventManager.tagEvent("Payu Card Pay Now Clicked", payNowButtonClickedEventValueMap);
        EventManager.tagEvent("Payu Pay Now Clicked", payNowButtonClickedEventValueMap);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records the app flow step and a visit on every resume.
        EventManager.tagAppFlow("Credit Card Detail Screen");
        tagCardDetailVisited();
    }

    /**
     * Back button: records the cancellation using the cached create-order response, then pops the
     * fragment back stack.
     */
    private void initHeaderViews(View view) {
        RelativeLayout backButtonLayout = (RelativeLayout) view.findViewById(R.id.backBtnLayout);
        backButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity(), v);
                tagPaymentCancelled(mAppSharedPrefs.getCreateOrderResponse());
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }

    /**
     * Sends up to two analytics events. 'Payment Cancelled' is sent only when response parses into
     * an order, and Gson returns null for a null string, which skips it. The 'Payment' event with
     * state Cancelled is sent every time.
     */
    private void tagPaymentCancelled(String response) {
        OrderPlaceResponse orderPlaceResponse = new Gson().fromJson(response, OrderPlaceResponse.class);
        HashMap<String, String> paymentCancelledHashMap = new HashMap<String, String>();
        paymentCancelledHashMap.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        // A blank or whitespace-only user name falls back to the user's email.
        if (TextUtils.isEmpty(mAppSharedPrefs.getUserName()) || mAppSharedPrefs.getUserName().trim().equalsIgnoreCase(""))
            paymentCancelledHashMap.put("User Name", mAppSharedPrefs.getUserEmail());
        else
            paymentCancelledHashMap.put("User Name", mAppSharedPrefs.getUserName());

        paymentCancelledHashMap.put("Order Currency Total", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.ORDER_TOTAL));
        paymentCancelledHashMap.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);
        paymentCancelledHashMap.put("Payment Method", PaymentActivity.PAYMENT_OPTION);

        if (orderPlaceResponse != null) {
            // Each group has its own try block, so a failure such as a missing billing address
            // marks only that group 'exception' and still reports the others.
            try {
                paymentCancelledHashMap.put("Billing City", orderPlaceResponse.getOrderDetails().getBillingAddress().getCity());
                paymentCancelledHashMap.put("Billing Country", orderPlaceResponse.getOrderDetails().getBillingAddress().getCountry());
                paymentCancelledHashMap.put("Billing Pincode", orderPlaceResponse.getOrderDetails().getBillingAddress().getPincode());
                paymentCancelledHashMap.put("Billing State", orderPlaceResponse.getOrderDetails().getBillingAddress().getState());
            } catch (Exception e) {
                paymentCancelledHashMap.put("Billing City", "exception");
                paymentCancelledHashMap.put("Billing Country", "exception");
                paymentCancelledHashMap.put("Billing Pincode", "exception");
                paymentCancelledHashMap.put("Billing State", "exception");
                CrashReportManager.logException(0, TAG, "Billing Address Exception", e);
                Crashlytics.logException(new Throwable(TAG + " Billing Address Exception " + new Gson().toJson(orderPlaceResponse) + "\n" + e.toString()));
            }

            try {
                paymentCancelledHashMap.put("Shipping City", orderPlaceResponse.getOrderDetails().getShippingAdderess().getCity());
                paymentCancelledHashMap.put("Shipping Country", orderPlaceResponse.getOrderDetails().getShippingAdderess().getCountry());
                paymentCancelledHashMap.put("Shipping Pincode", orderPlaceResponse.getOrderDetails().getShippingAdderess().getPincode());
                paymentCancelledHashMap.put("Shipping State", orderPlaceResponse.getOrderDetails().getShippingAdderess().getState());
            } catch (Exception e) {
                paymentCancelledHashMap.put("Shipping City", "exception");
                paymentCancelledHashMap.put("Shipping Country", "exception");
                paymentCancelledHashMap.put("Shipping Pincode", "exception");
                paymentCancelledHashMap.put("Shipping State", "exception");
                CrashReportManager.logException(0, TAG, "Shipping Address Exception", e);
                Crashlytics.logException(new Throwable(TAG + " Shipping address Exception " + new Gson().toJson(orderPlaceResponse) + "\n" + e.toString()));
            }

            try {
                paymentCancelledHashMap.put("Order Total", orderPlaceResponse.getOrderDetails().getTotal().toString());
                paymentCancelledHashMap.put("Coupon Used", orderPlaceResponse.getOrderDetails().getCouponUsed() ? "Yes" : "No");
                paymentCancelledHashMap.put("Coupon Code", orderPlaceResponse.getOrderDetails().getCouponCode() != null ? orderPlaceResponse.getOrderDetails().getCouponCode() : "null");
            } catch (Exception e) {
                e.printStackTrace();
                CrashReportManager.logException(0, TAG, "Order Total/Coupon Used/Coupon Code Exception", e);
                Crashlytics.logException(new Throwable(TAG + " Order Total/Coupon Used/Coupon Code Exception " + new Gson().toJson(orderPlaceResponse) + "\n" + e.toString()));
            }
            if(response!=null){ paymentCancelledHashMap.put("Response", response); }
            EventManager.tagEvent("Payment Cancelled", paymentCancelledHashMap);
        }

        HashMap<String, String> eventValue = new HashMap<>();
        eventValue.put("Event State", "Cancelled");
        eventValue.put("Email Id", NewEventManager.getEmailId());
        // The login source is checked in the order Facebook, Google, Email, and the first true
        // flag wins.
        if (mAppSharedPrefs.getFbLoggedIn())
            eventValue.put("Login Info", "Facebook");
        else if (mAppSharedPrefs.getGoogleLoggedIn())
            eventValue.put("Login Info", "Google");
        else if (mAppSharedPrefs.getEmailLoggedIn()) {
            eventValue.put("Login Info", "Email");
        } else {
            eventValue.put("Login Info", "Could not Identify");
        }
        if (TextUtils.isEmpty(mAppSharedPrefs.getUserName()) || mAppSharedPrefs.getUserName().trim().equalsIgnoreCase("")) {
            eventValue.put("User Name", mAppSharedPrefs.getUserEmail());
        } else {
            eventValue.put("User Name", mAppSharedPrefs.getUserName());
        }
        eventValue.put("Order Currency Total", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.ORDER_TOTAL));
        if (orderPlaceResponse != null && orderPlaceResponse.getOrderDetails() != null) {
            eventValue.put("Order Amount", String.valueOf(orderPlaceResponse.getOrderDetails().getLtvTotal()));
        }
        eventValue.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);
        // Builds a space-separated offer summary from the refund, referral and wallet amounts that
        // StringUtils.isStringZero does not report as zero, plus any coupon code. Example: refund
        // '50', coupon 'SAVE10' and symbol '$' give 'mir:$50 cpn:SAVE10'. Without a coupon the
        // trailing space is trimmed, and with no offers at all the value is 'NA'.
        String offers = "";
        if (!StringUtils.isStringZero(PaymentRelatedInfo.REFUND_MONEY))
            offers += "mir:" + PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFUND_MONEY) + " ";
        if (!StringUtils.isStringZero(PaymentRelatedInfo.REFERRAL_DISCOUNT))
            offers += "ref:" + PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFERRAL_DISCOUNT) + " ";
        if (!StringUtils.isStringZero(PaymentRelatedInfo.WALLET_DISCOUNT))
            offers += "wal:" + PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.WALLET_DISCOUNT) + " ";

        if (orderPlaceResponse != null && orderPlaceResponse.getOrderDetails() != null && orderPlaceResponse.getOrderDetails().getCouponCode() != null)
            offers += ("cpn:" + orderPlaceResponse.getOrderDetails().getCouponCode());
        offers = offers.trim();
        if (offers.equals(""))
            offers = "NA";
        eventValue.put("Offers", offers);
        // Unlike in the first event, Response is put here even when it is null.
        eventValue.put("Response", response);
        eventValue.put("Response Code", String.valueOf(mAppSharedPrefs.getCreateOrderResponseCode()));

        eventValue.put("Payment Method", PaymentActivity.PAY_TYPE);

        // The address lookups can throw; each country falls back to 'exception' on its own.
        try {
            eventValue.put("Billing Country", AddressUtil.getBillingAddress().getCountry());
        } catch (Exception e) {
            eventValue.put("Billing Country", "exception");
        }
        try {
            eventValue.put("Shipping Country", AddressUtil.getShippingAddress().getCountry());
        } catch (Exception e) {
            eventValue.put("Shipping Country", "exception");
        }
        if(orderPlaceResponse!=null && orderPlaceResponse.getNumber()!=null){ eventValue.put("Order Number",orderPlaceResponse.getNumber()); }
        NewEventManager.tagNewEvent("Payment", eventValue);
    }
}

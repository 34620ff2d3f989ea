/*
 * Lists the user's saved PayU cards and starts a payment either with one of them or with a new
 * card. onCreateView reads its arguments (payment options JSON, display total and three
 * server-supplied hashes) and builds the shared PayuConfig and PaymentParams. onActivityCreated
 * then loads cards, from a cached JSON response in shared preferences or from
 * GetPaymentRelatedDetailsTask with a timeout, and setupAdapter draws one row per card. A tap asks
 * for the CVV and a long press offers deletion through DeleteCardTask, which clears the cache and
 * reloads. Both card payments and the new-card button first create a backend order; its success
 * callback feeds connectToPayu, which fills PaymentParams and, depending on isCardClicked, pays
 * with the selected card or opens CardDetailFragment.
 */
package com.synera.android.ui.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.payu.india.Payu.PayuConstants;
import com.payu.paymentparamhelper.PayuErrors;
import com.synera.android.Synera;
import com.synera.android.R;
import com.synera.android.Utils.AddressUtil;
import com.synera.android.Utils.PayuUtils;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.StringUtils;
import com.synera.android.Utils.Utils;
import com.synera.android.async.PayuAyncTasks.PayuCreateOrderAsync;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.managers.NewEventManager;
import com.synera.android.managers.UTMManager;
import com.synera.android.models.OrderPlacedResponse.OrderPlaceResponse;
import com.synera.android.models.PaymentOptionsDetail.AvailablePaymentOptions;
import com.synera.android.models.PaymentRelatedInfo.PaymentRelatedInfo;
import com.synera.android.models.Payu.CreateOrderPayu;
import com.synera.android.network.ApiUrls;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.sharedresources.AppConfig;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.PaymentActivity;
import com.payu.india.Interfaces.DeleteCardApiListener;
import com.payu.india.Interfaces.PaymentRelatedDetailsListener;
import com.payu.india.Model.MerchantWebService;
import com.payu.india.Model.PaymentParams;
import com.payu.india.Model.PayuConfig;
import com.payu.india.Model.PayuResponse;
import com.payu.paymentparamhelper.PostData;
import com.payu.india.Model.StoredCard;
import com.payu.india.Payu.Payu;
import com.payu.india.PostParams.MerchantWebServicePostParams;
import com.payu.india.PostParams.PaymentPostParams;
import com.payu.india.Tasks.DeleteCardTask;
import com.payu.india.Tasks.GetPaymentRelatedDetailsTask;
import com.payu.payuui.Activity.PaymentsActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class StoredCardFrag extends Fragment implements PayuCreateOrderAsync.PayuCreateOrderLoader, PaymentRelatedDetailsListener, DeleteCardApiListener
{
	/**
	 * Prefix for every log line and crash report written by this fragment.
	 */
	private static final String TAG = "StoredCardFrag";

	/**
	 * Holds the cached payment-related-details response, the last create-order response and code,
	 * and the login response whose headers authorise order creation.
	 */
	SharedPreferencesManager mAppSharedPrefs;

	/**
	 * Reused for fetch and delete; createOrderPayu replaces it with a new dialog, so
	 * hideProgressDialog always dismisses whichever instance is current.
	 */
	ProgressDialog mProgressDialog;
	/**
	 * Container for the card rows; setupAdapter empties and refills it on every redraw.
	 */
	private LinearLayout layout;

	private TextView mTotalPaymentTextView;
	/**
	 * Button that reloads stored cards; setupAdapter hides it once any result, even an empty one,
	 * has been drawn.
	 */
	private RippleView mGetSavedCard;
	/**
	 * Starts an order with isCardClicked cleared, so connectToPayu opens the new-card screen
	 * instead of paying with a saved card.
	 */
	private RippleView mAddNewCardButton;
	private TextView mDeleteStoredCardHintTextView;

	/**
	 * Shared by fetch, delete and payment: each one overwrites its data with its own post body
	 * before use.
	 */
	private PayuConfig mPayuConfig;
	/**
	 * Filled in three stages: key and credentials in initPayuPaymentParams, order fields and hash
	 * in connectToPayu, card fields and CVV in makePayment.
	 */
	private PaymentParams mPaymentParams;
	/**
	 * Set to null before a network fetch so the timeout timer can tell whether a response has
	 * arrived.
	 */
	private PayuResponse mPayuResponse;

	/**
	 * Null until a response or cache is parsed; setupAdapter treats null the same as an empty
	 * list.
	 */
	private ArrayList<StoredCard> mStoreCards;
	/**
	 * Set by a tap or long press on a row; makePayment pays with it and onDeleteCardApiResponse
	 * removes it from the list.
	 */
	private StoredCard mSelectedCard;

	/**
	 * Elapsed-realtime of the last accepted tap or long press; both handlers share it, so any
	 * second gesture within 1000 ms is ignored.
	 */
	long mLastClickTime = 0;
	/**
	 * Kept as a field because the dialog's TextWatcher reads it to check the CVV length.
	 */
	private EditText input;
	private TextView mNoCardFoundTextView;

	private AvailablePaymentOptions mAvailablePaymentOptions;
	private String mTotalPaymentString;
	/**
	 * Set only in createPayuOrderSuccessful and cleared on failure; connectToPayu does nothing
	 * while it is false.
	 */
	private boolean payuOrderCreated = false;
	/**
	 * Chooses connectToPayu's branch: true pays with mSelectedCard, false opens
	 * CardDetailFragment.
	 */
	private boolean isCardClicked = false;
	private Gson gson;
	/**
	 * Server-supplied hash used only in non-debug builds; debug builds compute a staging hash
	 * instead.
	 */
	private String mPaymentRelatedDetailsForMobileSdkHash = "";
	/**
	 * Starts as the argument value and is replaced in connectToPayu by the order's value before
	 * being handed to CardDetailFragment.
	 */
	private String mVasForMobileSdkHash = "";
	/**
	 * Hash for the delete command, used only in non-debug builds.
	 */
	private String mDeleteUserCardHash = "";
	/**
	 * Updated only when the typed CVV reaches the full length, so it keeps the last complete value
	 * until the next full entry.
	 */
	private String cvvString;
	private PayuCreateOrderAsync mPayuCreateOrderAsync;
	private CreateOrderPayu mCreateOrderPayu;
	/**
	 * Together with mEndTime, times the create-order call for the analytics events.
	 */
	private long mStartTime;
	private long mEndTime;
	private String key = "";
	private String amountString = "";
	private String productInfo = "";
	private String firstName = "";
	private String email = "";
	/**
	 * Replaced in initPayuPaymentParams with a "key:id" form before any request is made.
	 */
	private String userCredential = "default";
	private String txnId = "";
	private String successUrl = "";
	private String failureUrl = "";
	private String mPaymentHash = "";
	/**
	 * Passed straight to connectToPayu from the order success callback.
	 */
	private int mPayuId = -1;
	private double mAmount = 0.0;
	private String mPayType = "";
	private JSONObject mCardJsonObject;

	/**
	 * Runs the setup in dependency order: the SDK instance and PayU objects first, then the
	 * arguments, then the views that show the arguments. getArguments() must be non-null and hold
	 * every key read here, or this method throws.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Logger.d("debuglogging", TAG + " : onCreateView()");
		View view = inflater.inflate(R.layout.fragment_stored_card, container, false);

		// Registers the hosting activity with the PayU SDK before any of its tasks run.
		Payu.setInstance(getActivity());
		mAppSharedPrefs = new SharedPreferencesManager(getActivity());

		// Field instance used by fetchStoredCards to parse the cached response.
		gson = new Gson();

		initPayuConfig();
		initPayuPaymentParams();

		mProgressDialog = new ProgressDialog(getActivity());

		Gson gson = new Gson();
		// The credit/debit card value inside these options is sent as pay_type for both saved-card
		// and new-card orders.
		String availablePayOptionsJson = getArguments().getString("AVAILABLE_PAY_OPTIONS");
		mAvailablePaymentOptions = gson.fromJson(availablePayOptionsJson, AvailablePaymentOptions.class);

		// Display string for the amount, written into mTotalPaymentTextView by initViews.
		mTotalPaymentString = getArguments().getString("You Pay");
		mPaymentRelatedDetailsForMobileSdkHash = getArguments().getString("payment_related_details_for_mobile_sdk");
		mVasForMobileSdkHash = getArguments().getString("vas_for_mobile_sdk");
		mDeleteUserCardHash = getArguments().getString("delete_user_card");

		RelativeLayout back = (RelativeLayout)view.findViewById(R.id.backBtnLayout);
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Records a cancellation from the stored create-order response before leaving this
				// screen through the back stack.
				tagEventForPaymentCanceled(mAppSharedPrefs.getCreateOrderResponse());
				getFragmentManager().popBackStack();
			}
		});

		// Must follow the argument reads above, because initViews displays mTotalPaymentString.
		initViews(view);
		initOrderLayout(view);
		// showAddressLayout and initOrderLayout look up views in the activity, so its layout must
		// contain those ids.
		showAddressLayout();

		return view;
	}

	/**
	 * Debug builds use the PayU staging environment and all others production; the choice must
	 * match the key chosen in initPayuPaymentParams.
	 */
	private void initPayuConfig()
	{
		mPayuConfig = new PayuConfig();
		if (Utils.isDebug())
		{
			mPayuConfig.setEnvironment(PayuConstants.STAGING_ENV);
		}
		else
		{
			mPayuConfig.setEnvironment(PayuConstants.PRODUCTION_ENV);
		}
	}

	/**
	 * Builds the base payment parameters. The credential is "key:id" using the accountable id, or
	 * the email when that id is null; for example key K and id 42 give "K:42". The same string is
	 * sent as var1 of both the fetch and delete commands, so both act on the card set stored under
	 * this value.
	 */
	private void initPayuPaymentParams()
	{
		if (Utils.isDebug())
		{
			key = "YOUR_PAYU_TEST_KEY";
		}
		else
		{
			key = "YOUR_PAYU_LIVE_KEY";
		}

		if (Utils.getAccountableId() != null)
		{
			userCredential = key + ":" + Utils.getAccountableId();
		}
		else
		{
			userCredential = key + ":" + Utils.getEmail(getActivity());
		}

		mPaymentParams = new PaymentParams();

		mPaymentParams.setKey(key);
		mPaymentParams.setUserCredentials(userCredential);

		mPaymentParams.setUdf1("");
		mPaymentParams.setUdf2("");
		mPaymentParams.setUdf3("");
		mPaymentParams.setUdf4("");
		mPaymentParams.setUdf5("");
	}

	/**
	 * Makes the activity's delivery address section and its heading visible while this fragment is
	 * shown.
	 */
	private void showAddressLayout()
	{
		View v = getActivity().findViewById(R.id.address_layout);
		v.setVisibility(View.VISIBLE);

		View deliveryAddressHead = getActivity().findViewById(R.id.delivery_address_head);
		deliveryAddressHead.setVisibility(View.VISIBLE);
	}

	/**
	 * Called by pager-style hosts; onResume tags the same visit event as well.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser)
		{
			tagEventForScreenVisit();
		}
	}

	/**
	 * Sends the visit event with the user's email entry as its only detail.
	 */
	private void tagEventForScreenVisit()
	{
		HashMap<String, String> userDetails = new HashMap<>();
		userDetails.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
		EventManager.tagScreenVisitEvent("Payu Stored Card Visited", userDetails);
	}

	/**
	 * Shows the activity's order status header and order layout; the inflated view argument is not
	 * read.
	 */
	private void initOrderLayout(View view)
	{
		View orderLayout = getActivity().findViewById(R.id.order_status_head);
		orderLayout.setVisibility(View.VISIBLE);

		View l = getActivity().findViewById(R.id.order_layout);
		l.setVisibility(View.VISIBLE);

	}

	/**
	 * Binds the views, hides the delete hint and the empty-list text until setupAdapter decides
	 * which applies, and wires both buttons.
	 */
	private void initViews(View view)
	{
		layout = (LinearLayout)view.findViewById(R.id.storedListLayout);

		mTotalPaymentTextView = (TextView)view.findViewById(R.id.total_payment);

		mTotalPaymentTextView.setText(mTotalPaymentString);

		mGetSavedCard = (RippleView)view.findViewById(R.id.getSavedCardButton);

		mAddNewCardButton = (RippleView)view.findViewById(R.id.useNewCardButton);

		mDeleteStoredCardHintTextView = (TextView)view.findViewById(R.id.delete_storedcard_hint_textview);
		mDeleteStoredCardHintTextView.setVisibility(View.GONE);

		mNoCardFoundTextView = (TextView)view.findViewById(R.id.noCardFoundTextView);
		mNoCardFoundTextView.setVisibility(View.GONE);

		mGetSavedCard.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener()
		{
			@Override
			public void onComplete(RippleView rippleView)
			{
				// Repeats the load; when a cached response exists no request is sent and the list
				// is simply redrawn.
				fetchStoredCards();
			}
		});

		mGetSavedCard.setVisibility(View.VISIBLE);

		mAddNewCardButton.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener()
		{
			@Override
			public void onComplete(RippleView rippleView)
			{
				isCardClicked = false;
				// Any null in this chain of getters throws, so the payment options must include a
				// credit/debit card entry.
				createOrderPayu(mAvailablePaymentOptions.getDetails().getPaymentOptions().getCreditDebitCard().getValue());
			}
		});
	}

	/**
	 * Opens the new-card form. By this point connectToPayu has filled mPaymentParams with the
	 * amount, transaction id and hash, and the fragment receives them with the config and the two
	 * hashes. The transaction replaces the payment options area and is added to the back stack so
	 * back returns here; commitAllowingStateLoss lets it commit even when the activity state has
	 * already been saved.
	 */
	private void showCardDetailFragment()
	{
		Bundle bundle = new Bundle();
		// Marker entry with identical key and value.
		bundle.putString("store_card", "store_card");
		bundle.putParcelable("PayU Payment Params", mPaymentParams);
		bundle.putParcelable("payuConfig", mPayuConfig);
		bundle.putString("payment_related_details_for_mobile_sdk", mPaymentRelatedDetailsForMobileSdkHash);
		bundle.putString("vas_for_mobile_sdk", mVasForMobileSdkHash);

		CardDetailFragment f = new CardDetailFragment();
		f.setArguments(bundle);

		getActivity().getSupportFragmentManager()
					 .beginTransaction()
					 .setCustomAnimations(R.anim.slide_in_from_left, R.anim.slide_out_to_left, R.anim.slide_in_from_right, R.anim.slide_out_to_right)
					 .replace(R.id.payment_options_layout, f, "CardDetailFragment")
					 .addToBackStack(null)
					 .commitAllowingStateLoss();
	}

	/**
	 * Sends two cancellation events. The detailed "Payment Cancelled" event goes out only when the
	 * stored response parses to a non-null object; Gson returns null for a null string, so with no
	 * stored order only the "Payment" event is sent. The "Payment" event is always sent with
	 * login, amount, offers and address details.
	 */
	private void tagEventForPaymentCanceled(String responseJson)
	{

		OrderPlaceResponse orderPlaceResponse = new Gson().fromJson(responseJson, OrderPlaceResponse.class);

		HashMap<String, String> details = new HashMap<>();
		details.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
		// A blank or null user name falls back to the stored email, so the event always carries
		// some identity.
		if (mAppSharedPrefs.getUserName() != null && !mAppSharedPrefs.getUserName().trim().equalsIgnoreCase(""))
		{
			details.put("User Name", mAppSharedPrefs.getUserName());
		}
		else
		{
			details.put("User Name", mAppSharedPrefs.getUserEmail());
		}

		details.put("Order Currency Total", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.ORDER_TOTAL));
		if (orderPlaceResponse != null)
		{
			details.put("Order INR Total", String.valueOf(orderPlaceResponse.getOrderDetails().getLtvTotal()));
		}
		details.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);
		details.put("Payment Method", PaymentActivity.PAYMENT_OPTION);

		if (orderPlaceResponse != null)
		{

			// Each group sits in its own try so a missing billing address does not drop the
			// shipping or total entries; on failure all four keys become "exception" and the error
			// goes to both crash reporters.
			try
			{
				details.put("Billing City", orderPlaceResponse.getOrderDetails().getBillingAddress().getCity());
				details.put("Billing Country", orderPlaceResponse.getOrderDetails().getBillingAddress().getCountry());
				details.put("Billing Pincode", orderPlaceResponse.getOrderDetails().getBillingAddress().getPincode());
				details.put("Billing State", orderPlaceResponse.getOrderDetails().getBillingAddress().getState());
			}
			catch (Exception e)
			{
				details.put("Billing City", "exception");
				details.put("Billing Country", "exception");
				details.put("Billing Pincode", "exception");
				details.put("Billing State", "exception");
				CrashReportManager.logException(0, TAG, "Billing Address Exception", e);
				Crashlytics.logException(new Throwable(TAG + " Billing Address Exception " + new Gson().toJson(orderPlaceResponse) + "\n" + e.toString()));
			}

			try
			{
				details.put("Shipping City", orderPlaceResponse.getOrderDetails().getShippingAdderess().getCity());
				details.put("Shipping Country", orderPlaceResponse.getOrderDetails().getShippingAdderess().getCountry());
				details.put("Shipping Pincode", orderPlaceResponse.getOrderDetails().getShippingAdderess().getPincode());
				details.put("Shipping State", orderPlaceResponse.getOrderDetails().getShippingAdderess().getState());
			}
			catch (Exception e)
			{
				details.put("Shipping City", "exception");
				details.put("Shipping Country", "exception");
				details.put("Shipping Pincode", "exception");
				details.put("Shipping State", "exception");
				CrashReportManager.logException(0, TAG, "Shipping Address Exception", e);
				Crashlytics.logException(new Throwable(TAG + " Shipping Address Exception " + new Gson().toJson(orderPlaceResponse) + "\n" + e.toString()));
			}

			// Unlike the address blocks, a failure here leaves these three keys out instead of
			// writing placeholders.
			try
			{
				details.put("Order Total", orderPlaceResponse.getOrderDetails().getTotal().toString());
				details.put("Coupon Used", orderPlaceResponse.getOrderDetails().getCouponUsed() ? "Yes" : "No");
				details.put("Coupon Code", (orderPlaceResponse.getOrderDetails().getCouponCode() != null ? orderPlaceResponse.getOrderDetails().getCouponCode() : "null"));
			}
			catch (Exception e)
			{
				e.printStackTrace();
				CrashReportManager.logException(0, TAG, "Order Total/Coupon Used/Coupon Code Exception", e);
				Crashlytics.logException(new Throwable(TAG + " Order Total/Coupon Used/Coupon Code Exception " + new Gson().toJson(orderPlaceResponse) + "\n" + e.toString()));
			}

			// The raw response is attached only when one was stored.
			if (responseJson != null)
			{
				details.put("Response", responseJson);
			}

			EventManager.tagEvent("Payment Cancelled", details);
		}

		// Second event, sent even when the stored response could not be parsed.
		HashMap<String, String> newDetails = new HashMap<String, String>();
		newDetails.put("Event State", "Cancelled");
		newDetails.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
		newDetails.put("Email Id", NewEventManager.getEmailId());
		// Login source is checked in a fixed order: Facebook, then Google, then Email, with a
		// fallback label.
		if (mAppSharedPrefs.getFbLoggedIn())
		{
			newDetails.put("Login Info", "Facebook");
		}
		else if (mAppSharedPrefs.getGoogleLoggedIn())
		{
			newDetails.put("Login Info", "Google");
		}
		else if (mAppSharedPrefs.getEmailLoggedIn())
		{
			newDetails.put("Login Info", "Email");
		}
		else
		{
			newDetails.put("Login Info", "Could not Identify");
		}
		if (mAppSharedPrefs.getUserName() != null && !mAppSharedPrefs.getUserName().trim().equalsIgnoreCase(""))
		{
			newDetails.put("User Name", mAppSharedPrefs.getUserName());
		}
		else
		{
			newDetails.put("User Name", mAppSharedPrefs.getUserEmail());
		}
		newDetails.put("Order Currency Total", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.ORDER_TOTAL));
		if (orderPlaceResponse != null)
		{
			newDetails.put("Order Amount", String.valueOf(orderPlaceResponse.getOrderDetails().getLtvTotal()));
		}
		newDetails.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);

		// Builds a space-separated offer summary. For example, with symbol "Rs.", refund "50",
		// wallet "20", referral counted as zero by isStringZero and coupon "NEW10", the result is
		// "mir:Rs.50 wal:Rs.20 cpn:NEW10".
		String offers = "";
		if (!StringUtils.isStringZero(PaymentRelatedInfo.REFUND_MONEY))
		{
			offers = offers + "mir:" + PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFUND_MONEY) + " ";
		}
		if (!StringUtils.isStringZero(PaymentRelatedInfo.REFERRAL_DISCOUNT))
		{
			offers = offers + "ref:" + PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFERRAL_DISCOUNT) + " ";
		}
		if (!StringUtils.isStringZero(PaymentRelatedInfo.WALLET_DISCOUNT))
		{
			offers = offers + "wal:" + PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.WALLET_DISCOUNT) + " ";
		}
		if (orderPlaceResponse != null && orderPlaceResponse.getOrderDetails().getCouponCode() != null)
		{
			offers = offers + "cpn:" + orderPlaceResponse.getOrderDetails().getCouponCode();
		}
		// Trimming removes the trailing space left by the last amount; an empty summary is sent as
		// "NA".
		offers = offers.trim();
		newDetails.put("Offers", offers.equals("") ? "NA" : offers);
		newDetails.put("Response", responseJson);
		newDetails.put("Response Code", String.valueOf(mAppSharedPrefs.getCreateOrderResponseCode()));
		newDetails.put("Payment Method", PaymentActivity.PAY_TYPE);

		// Each lookup has its own try so one failing address only marks its own key as
		// "exception".
		try
		{
			newDetails.put("Billing Country", AddressUtil.getBillingAddress().getCountry());
		}
		catch (Exception e)
		{
			newDetails.put("Billing Country", "exception");
		}
		try
		{
			newDetails.put("Shipping Country", AddressUtil.getShippingAddress().getCountry());
		}
		catch (Exception e)
		{
			newDetails.put("Shipping Country", "exception");
		}

		if (orderPlaceResponse != null && orderPlaceResponse.getNumber() != null)
		{
			newDetails.put("Order Number", orderPlaceResponse.getNumber());
		}

		NewEventManager.tagNewEvent("Payment", newDetails);
	}

	/**
	 * The first load runs here, after onCreateView has built the PayU objects and views that
	 * fetchStoredCards needs.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		fetchStoredCards();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Each resume logs the app-flow step and a screen visit.
		EventManager.tagAppFlow("Stored Card Screen");
		tagEventForScreenVisit();
	}

	/**
	 * The dialog cannot be dismissed by touching outside it; hideProgressDialog is the only place
	 * this class closes it.
	 */
	private void showProgressDialog(String message)
	{
		mProgressDialog.setMessage(message);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
	}

	/**
	 * Does nothing when the dialog is null or already closed, so callers may call it more than
	 * once.
	 */
	private void hideProgressDialog()
	{
		if (mProgressDialog != null)
		{
			if (mProgressDialog.isShowing())
			{
				mProgressDialog.dismiss();
			}
		}
	}

	/**
	 * Loads the stored cards. An empty cached string means no cache: the method builds the
	 * payment_related_details_for_mobile_sdk command with the user credential as var1, signs it,
	 * turns it into post data and runs the task, with a countdown as a timeout. Otherwise it
	 * parses the cached JSON and redraws with no network call.
	 */
	private void fetchStoredCards()
	{
		// The cache is written on a successful fetch and reset to "" after a successful delete,
		// which forces the next call onto the network.
		if (mAppSharedPrefs.getPayuPaymentRelatedDetailsResponse().equals(""))
		{

			PostData postData = new PostData();

			Logger.d("debuglogging", TAG + " : fetchStoredCards() : userCredential : " + mPaymentParams.getUserCredentials());

			if (mPaymentParams != null && mPayuConfig != null)
			{
				MerchantWebService merchantWebService = new MerchantWebService();

				merchantWebService.setKey(mPaymentParams.getKey());
				merchantWebService.setCommand("payment_related_details_for_mobile_sdk");
				merchantWebService.setVar1(mPaymentParams.getUserCredentials());

				// Debug builds compute a staging hash on the device from the command and var1;
				// release builds send the hash supplied in the arguments.
				if (Utils.isDebug())
				{
					merchantWebService.setHash(PayuUtils.generateWebServiceStagingHashFromSDK(merchantWebService.getCommand(), merchantWebService.getVar1()));
				}
				else
				{
					merchantWebService.setHash(mPaymentRelatedDetailsForMobileSdkHash);
				}

				Logger.d("debuglogging", TAG + " : fetchStoredCards() : paymentRelatedDetailsForMobileSdkHash : " + merchantWebService.getHash());

				MerchantWebServicePostParams merchantWebServicePostParams =
						new MerchantWebServicePostParams(merchantWebService);

				postData = merchantWebServicePostParams.getMerchantWebServicePostParams();

				// NO_ERROR means the post params were built; otherwise getResult() holds the
				// message shown in the toast.
				int code = postData.getCode();

				if (code == PayuErrors.NO_ERROR)
				{
					Logger.d("debuglogging", TAG + " : fetchStoredCards() : postData : " + postData.getResult());
					// After this assignment both names refer to mPayuConfig, so setData changes
					// the fragment's shared config; delete and payment later overwrite the same
					// data field.
					PayuConfig payuConfig = new PayuConfig();
					payuConfig = mPayuConfig;
					payuConfig.setData(postData.getResult());

					showProgressDialog("Loading Stored Cards...");

					// invoke the loadpaymentRelatedDetails method to get the important details.
					final GetPaymentRelatedDetailsTask paymentRelatedDetailsForMobileSdkTask = new GetPaymentRelatedDetailsTask(this);
					// Cleared before the task starts so that a response arriving before the timer
					// ends is the only thing that makes it non-null.
					mPayuResponse = null;
					paymentRelatedDetailsForMobileSdkTask.execute(payuConfig);

					// Only onFinish matters; onTick is empty, so the 1000 ms interval has no
					// effect.
					new CountDownTimer(EventManager.RESPONSE_TIMEOUT, 1000)
					{

						@Override
						public void onTick(long millisUntilFinished)
						{
						}

						@Override
						public void onFinish()
						{
							Logger.d("debuglogging", TAG + " : fetchStoredCards() : onFinish() : timeout");
							// Acts only if the fragment is still attached, no response has arrived
							// and the task was not already cancelled, so a late timer never
							// overrides a real result.
							if (isAdded() && mPayuResponse == null && !paymentRelatedDetailsForMobileSdkTask.isCancelled())
							{
								hideProgressDialog();
								paymentRelatedDetailsForMobileSdkTask.cancel(true);
								// Draws whatever mStoreCards holds; if no earlier load set it, the
								// "no card found" text is shown.
								setupAdapter();
							}
						}
					}.start();
				}
				else
				{
					Logger.d("debuglogging", TAG + " : fetchStoredCards() : postData : status : " + postData.getStatus());
					Logger.d("debuglogging", TAG + " : fetchStoredCards() : postData : code : " + postData.getCode());

					// When the post params could not be built, the SDK's message in getResult() is
					// shown and no request is sent.
					Toast.makeText(getActivity(), postData.getResult(), Toast.LENGTH_LONG).show();

					hideProgressDialog();
				}
			}
			else
			{
				Logger.d("debuglogging", TAG + " : fetchStoredCards() : payment params : null or payuconfig : null");
			}
		}
		else
		{
			Logger.d("debuglogging", TAG + " : fetchStoredCards() : getting stored payu response");
			// Cache path: the response saved by onPaymentRelatedDetailsResponse is parsed back, so
			// no progress dialog or timer is needed.
			mPayuResponse = gson.fromJson(mAppSharedPrefs.getPayuPaymentRelatedDetailsResponse(), PayuResponse.class);
			mStoreCards = mPayuResponse.getStoredCards();
			hideProgressDialog();
			setupAdapter();
		}
	}

	/**
	 * Callback of GetPaymentRelatedDetailsTask. Ignored once the fragment is detached. A
	 * case-insensitive "SUCCESS" status caches the response as JSON and redraws; any other status
	 * shows an error toast and leaves the list as it was. Setting mPayuResponse here also stops
	 * the timeout from acting.
	 */
	@Override
	public void onPaymentRelatedDetailsResponse(PayuResponse payuResponse)
	{
		if (isAdded())
		{
			hideProgressDialog();

			Logger.d("debuglogging", TAG + " : onPaymentRelatedDetailsResponse() : payuResponse : " + payuResponse.toString());
			Logger.d("debuglogging", TAG + " : onPaymentRelatedDetailsResponse() : responseStatus : " + payuResponse.getResponseStatus().getStatus());

			if (payuResponse.getStoredCards() != null)
			{
				Logger.d("debuglogging", TAG + " : onPaymentRelatedDetailsResponse() : storedCards : " + payuResponse.getStoredCards());
			}
			else
			{
				Logger.d("debuglogging", TAG + " : onPaymentRelatedDetailsResponse() : storedCards : null");
			}

			if (payuResponse == null || !"SUCCESS".equalsIgnoreCase(payuResponse.getResponseStatus().getStatus()))
			{
				Toast.makeText(getActivity(), "Error Loading Saved Cards", Toast.LENGTH_LONG).show();
			}
			else
			{
				// Cached so later calls to fetchStoredCards in this or another visit skip the
				// network until a delete clears it.
				mAppSharedPrefs.setPayuPaymentRelatedDetailsResponse(new Gson().toJson(payuResponse));
				mPayuResponse = payuResponse;
				mStoreCards = mPayuResponse.getStoredCards();

				setupAdapter();
			}
		}
	}

	/**
	 * Redraws the card list while the activity is alive: the new-card button replaces the fetch
	 * button, old rows are removed, and either the empty text or one row per card with the delete
	 * hint is shown.
	 */
	private void setupAdapter()
	{
		Logger.d("debuglogging", TAG + " : setupAdapter()");
		if (getActivity() != null && !getActivity().isFinishing())
		{
			mAddNewCardButton.setVisibility(View.VISIBLE);
			mGetSavedCard.setVisibility(View.GONE);

			layout.removeAllViews();

			// Null and empty lists are handled alike, so a timeout or missing cards both show the
			// empty text.
			if (mStoreCards == null || mStoreCards.size() < 1)
			{
				mNoCardFoundTextView.setVisibility(View.VISIBLE);
				mDeleteStoredCardHintTextView.setVisibility(View.GONE);
				layout.setVisibility(View.GONE);
			}
			else
			{
				mNoCardFoundTextView.setVisibility(View.GONE);
				mDeleteStoredCardHintTextView.setVisibility(View.VISIBLE);
				layout.setVisibility(View.VISIBLE);

				// An exception stops the loop, so rows added before it stay on screen and later
				// cards are not shown; the error is logged to Crashlytics.
				try
				{
					for (int i = 0 ; i < mStoreCards.size() ; i++)
					{
						// Inflated without a parent; addView below attaches it to the list
						// container.
						View stored_card_item = getActivity().getLayoutInflater().inflate(R.layout.store_card_item, null);
						final StoredCard storedCard = mStoreCards.get(i);

						Logger.d("debuglogging", TAG + " : setupAdapter() : stored card name : " + storedCard.getCardName());

						TextView cardLabel = (TextView)stored_card_item.findViewById(R.id.cardLabelTextView);
						cardLabel.setText(storedCard.getCardName());

						TextView cardNumber = (TextView)stored_card_item.findViewById(R.id.cardNumberTextView);
						cardNumber.setText(storedCard.getMaskedCardNumber());
						cardNumber.setCompoundDrawablesWithIntrinsicBounds(null, null, getActivity().getResources().getDrawable(R.drawable.arrow), null);

						stored_card_item.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View view)
							{
								// Set before cardClicked so connectToPayu takes the saved-card
								// branch once the order is created.
								isCardClicked = true;
								mSelectedCard = storedCard;
								cardClicked(storedCard);
							}
						});

						stored_card_item.setOnLongClickListener(new View.OnLongClickListener()
						{
							@Override
							public boolean onLongClick(View view)
							{
								// cardLongClicked returns false on every path, so the long press
								// is reported as not consumed.
								mSelectedCard = storedCard;
								return cardLongClicked(storedCard);
							}
						});

						layout.addView(stored_card_item);

					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					Crashlytics.logException(new Throwable(TAG + " : setupAdapter() \n" + e.toString()));
				}
			}
		}
	}

	/**
	 * Asks for the CVV of the tapped card. Within 1000 ms of the last accepted gesture it returns
	 * at once; otherwise it builds a masked numeric field limited to 4 digits for cards matching
	 * the pattern and 3 for others, and shows a dialog whose OK button stays disabled until the
	 * full length is typed. OK creates the order; the boolean result is always false and the
	 * caller ignores it.
	 */
	private boolean cardClicked(StoredCard storedCard)
	{
		mSelectedCard = storedCard;

		// Debounce example: an accepted tap at 5000 ms elapsed makes a tap at 5600 ms return (600
		// < 1000), while one at 6100 ms is accepted (1100).
		if (SystemClock.elapsedRealtime() - mLastClickTime < 1000)
		{
			return false;
		}
		mLastClickTime = SystemClock.elapsedRealtime();

		input = new EditText(getActivity());
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Side margins of 50 pixels around the field inside the dialog.
		layoutParams.setMargins(50, 0, 50, 0);
		// Numeric keypad with password variation, and the transformation masks each digit as it is
		// typed.
		input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		input.setTransformationMethod(PasswordTransformationMethod.getInstance());

		try
		{
			// Amex cards (starting with 34 or 37) use a 4-digit CVV, all others 3 digits
			if (storedCard.getMaskedCardNumber().matches("^3[47]+[0-9|X]*"))
			{
				input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
			}
			else
			{
				input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
		}
		input.setLines(1);
		// Lock icon at alpha 128 of 255, about half opacity, shown at the right end of the field.
		Drawable lockIcon = getActivity().getResources().getDrawable(R.drawable.ic_lock_white_24dp);
		lockIcon.setAlpha(128);
		input.setCompoundDrawablesWithIntrinsicBounds(null, null, lockIcon, null);
		layout.addView(input, layoutParams);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(layout);
		builder.setTitle(R.string.cvv_required);
		String message = getString(R.string.cvv_message);
		builder.setMessage(message);

		// By now cvvString and mSelectedCard are set; creating the order is the only action here,
		// and the payment follows in connectToPayu.
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				createOrderPayu(mAvailablePaymentOptions.getDetails().getPaymentOptions().getCreditDebitCard().getValue());
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{

			}
		});

		final AlertDialog dialog = builder.create();

		// AlertDialog creates its buttons when shown, so show must run before getButton or the
		// call below would return null.
		if (!dialog.isShowing())
		{
			dialog.show();
		}
		// Disabled at the start; only the TextWatcher below enables it.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

		input.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			// Keeps OK enabled only while the typed length equals the card's CVV length, saving
			// the text into cvvString each time that length is reached. For pattern-matching cards
			// 4 digits enable it and any other length disables it; for other cards 3 digits enable
			// it and anything else disables it. The LengthFilter stops longer input.
			@Override
			public void afterTextChanged(Editable s)
			{
				try
				{

					if (storedCard.getMaskedCardNumber().matches("^3[47]+[0-9|X]*"))
					{
						if (input.getText().length() == 4)
						{
							dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
							cvvString = input.getText().toString();
						}
						else if (dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled())
						{
							dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
						}
					}
					else if (input.getText().length() == 3)
					{
						dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
						cvvString = input.getText().toString();
					}
					else if (!storedCard.getMaskedCardNumber().matches("^3[47]+[0-9|X]*"))
					{
						dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
				}
			}
		});

		return false;
	}

	/**
	 * Shares mLastClickTime with cardClicked, so a long press within a second of a tap, or of
	 * another long press, is ignored.
	 */
	private boolean cardLongClicked(final StoredCard storedCard)
	{
		if (SystemClock.elapsedRealtime() - mLastClickTime < 1000)
		{
			return false;
		}
		mLastClickTime = SystemClock.elapsedRealtime();
		confirmDelete(storedCard);

		return false;
	}

	/**
	 * Pays with a saved card. It adds the CVV, card token, names and expiry to mPaymentParams,
	 * which connectToPayu has already filled with the order data, builds the "CC" post body,
	 * stores it in mPayuConfig and launches PayU's PaymentsActivity. Nothing happens when the
	 * fragment is detached or the post data cannot be built.
	 */
	private void makePayment(StoredCard storedCard, String cvvNumber)
	{
		if (isAdded())
		{
			PostData postData = new PostData();
			mPaymentParams.setCvv(cvvNumber);
			mPaymentParams.setCardToken(storedCard.getCardToken());
			mPaymentParams.setNameOnCard(storedCard.getNameOnCard());
			mPaymentParams.setCardName(storedCard.getCardName());
			mPaymentParams.setExpiryMonth(storedCard.getExpiryMonth());
			mPaymentParams.setExpiryYear(storedCard.getExpiryYear());

			try
			{
				// "CC" is the payment mode passed for saved cards. NO_ERROR means the post data was
				// built; any other code shows its message.
				PaymentPostParams paymentPostParams = new PaymentPostParams(mPaymentParams, "CC");
				PostData postData2 = paymentPostParams.getPaymentPostParams();
				if (postData2 != null && postData2.getCode() == PayuErrors.NO_ERROR)
				{
					// Replaces any earlier fetch or delete body in the shared config with the
					// payment body.
					mPayuConfig.setData(postData2.getResult());

					Logger.d("payu4.4.1", "make payment clicked");

					// lets go for payment
					Intent intent = new Intent(getActivity(), PaymentsActivity.class);
					// The config, now carrying the post data, is the only payment input handed to
					// PaymentsActivity.
					intent.putExtra("payuConfig", mPayuConfig);

					// Started on the activity, so PayU's result arrives in the activity's
					// onActivityResult, not in this fragment.
					getActivity().startActivityForResult(intent, PayuConstants.PAYU_REQUEST_CODE);
				}
				else if (postData2 != null)
				{
					Toast.makeText(getActivity(), postData2.getResult(), Toast.LENGTH_LONG).show();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
			}
		}
	}

	/**
	 * Confirms deletion of a card in a dialog that cannot be cancelled by back or outside touches.
	 * OK deletes only when a network is available and otherwise shows a no-internet snackbar;
	 * Cancel does nothing.
	 */
	private void confirmDelete(final StoredCard storedCard)
	{
		if (isAdded())
		{
			try
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
						.setTitle("Delete card")
						.setCancelable(false)
						.setMessage("Do you want to delete " + storedCard.getMaskedCardNumber() + " ?")
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								if (Utils.isNetworkAvailable(getActivity()))
								{
									deleteCard(storedCard);
								}
								else
								{
									Utils.showSnackBar(getString(R.string.no_internet), getActivity(), Snackbar.LENGTH_SHORT);
								}
							}
						})
						.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// dont delete
							}
						});

				builder.show();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
			}
		}
	}

	/**
	 * Sends the delete_user_card command with the user credential as var1 and the card token as
	 * var2. The debug hash is built from the command and var1 only; release builds send the hash
	 * from the arguments. On success the task reports to onDeleteCardApiResponse; otherwise the
	 * SDK's message is toasted.
	 */
	private void deleteCard(StoredCard storedCard)
	{
		if (isAdded())
		{
			// Overwritten by the post data's code below before it is read.
			int code = 1;
			PostData postData = null;
			MerchantWebService merchantWebService = new MerchantWebService();
			merchantWebService.setKey(mPaymentParams.getKey());
			merchantWebService.setCommand("delete_user_card");
			merchantWebService.setVar1(mPaymentParams.getUserCredentials());
			merchantWebService.setVar2(storedCard.getCardToken());

			if (Utils.isDebug())
			{
				merchantWebService.setHash(PayuUtils.generateWebServiceStagingHashFromSDK(merchantWebService.getCommand(), merchantWebService.getVar1()));
			}
			else
			{
				merchantWebService.setHash(mDeleteUserCardHash);
			}

			MerchantWebServicePostParams merchantWebServicePostParams =
					new MerchantWebServicePostParams(merchantWebService);

			postData = merchantWebServicePostParams.getMerchantWebServicePostParams();

			code = postData.getCode();

			if (code == PayuErrors.NO_ERROR)
			{
				PayuConfig payuConfig = new PayuConfig();
				// As in fetchStoredCards, this writes into the shared mPayuConfig, replacing its
				// earlier data.
				payuConfig = mPayuConfig;
				payuConfig.setData(postData.getResult());

				showProgressDialog("Deleting Selected Card...");

				Logger.d("payu4.4.1", "StoredCardFrag : deleteCard : postData : " + payuConfig.getData());

				// Runs asynchronously; the progress dialog shown above stays until
				// onDeleteCardApiResponse hides it.
				final DeleteCardTask deleteCardTask = new DeleteCardTask(this);
				deleteCardTask.execute(payuConfig);
			}
			else
			{
				Toast.makeText(getActivity(), postData.getResult(), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Handles the delete result. The server message is toasted when available. Code 0 counts as
	 * success: both cached PayU responses are cleared, the card is removed from the local list and
	 * redrawn at once, and a fresh network fetch follows because the cache is now empty. Any other
	 * code adds an error toast, so a failure can show two toasts.
	 */
	@Override
	public void onDeleteCardApiResponse(PayuResponse payuResponse)
	{
		if (isAdded())
		{
			hideProgressDialog();
			if (payuResponse.isResponseAvailable())
			{
				Toast.makeText(getActivity(), payuResponse.getResponseStatus().getResult(), Toast.LENGTH_LONG).show();
			}

			if (payuResponse.getResponseStatus().getCode() == 0)
			{
				mAppSharedPrefs.setPayuPaymentRelatedDetailsResponse("");
				mAppSharedPrefs.setPayuVasResponse("");
				// Removes the card chosen by the long press; mSelectedCard must still refer to it.
				mStoreCards.remove(mSelectedCard);

				// Redraws from the local list so the card disappears before the reload finishes.
				setupAdapter();

				fetchStoredCards();
			}
			else
			{
				Toast.makeText(getActivity(), "Error While Deleting Card", Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Closes any open progress dialog so it does not stay on screen after the fragment is
		// destroyed.
		hideProgressDialog();
	}

	/**
	 * Creates a backend order before any PayU payment. A shipping id of -1 falls back to billing,
	 * so shipping -1 and billing 57 send 57 for both. Auth headers are the first element of each
	 * array under mHeaders in the stored login response. The body is {"order":{shipping_address,
	 * billing_address, pay_type, utm}}, and PayuCreateOrderAsync reports back through
	 * createPayuOrderSuccessful or createPayuOrderFailed.
	 */
	@Override
	public void createOrderPayu(String payType)
	{
		if (isAdded())
		{
			int shippingId = AddressUtil.getShipping_id();
			int billingId = AddressUtil.getBilling_id();
			if (shippingId == -1)
			{
				shippingId = billingId;
			}
			Logger.v("", "Shipping Id: " + shippingId);
			Logger.v("", "Billing Id: " + billingId);

			// Start of the interval reported as the milliseconds taken in the order events.
			mStartTime = System.currentTimeMillis();
			// Replaces mProgressDialog with a new dialog, so later hide calls close this one.
			mProgressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.creating_payu_order), false);

			SharedPreferencesManager appSharedPrefs = new SharedPreferencesManager(getActivity());

			HashMap<String, String> headers = new HashMap<>();
			try
			{
				headers.put("Token", getString(R.string.token));
				headers.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
				Logger.v("", "Device-ID: " + NetworkUtil.getDeviceId(getActivity()));

				// The login response must be JSON with an mHeaders object holding these arrays; a
				// JSONException is logged and no request is sent.
				JSONObject tokenHeaders = new JSONObject(appSharedPrefs.getLoginResponse()).getJSONObject("mHeaders");

				headers.put("access-token", tokenHeaders.getJSONArray("access-token").get(0).toString());
				headers.put("client", tokenHeaders.getJSONArray("client").get(0).toString());
				headers.put("token-type", tokenHeaders.getJSONArray("token-type").get(0).toString());
				Logger.v("", "Token-Type: " + tokenHeaders.getJSONArray("token-type").get(0).toString());
				headers.put("uid", tokenHeaders.getJSONArray("uid").get(0).toString());
				Logger.v("", "Uid: " + tokenHeaders.getJSONArray("uid").get(0).toString());

				headers.put("app_source", NetworkUtil.getSource());
				headers.put("app_version", NetworkUtil.getAppVersion());
				headers.put("Sub-App", EventManager.SUB_APP);

				JSONObject body = new JSONObject();
				JSONObject order = new JSONObject();
				order.put("shipping_address", String.valueOf(shippingId));
				order.put("billing_address", String.valueOf(billingId));
				order.put("pay_type", payType);
				order.put("utm", UTMManager.getInstance().getJson());

				body.put("order", order);
				Logger.v("ORDERS", "ORDERS: " + body.toString());

				Request request = new Request.RequestBuilder("https://api.shop.example/api/v1/user/orders", Request.RequestTypeEnum.POST)
						.setHeaders(headers)
						.setBodyJson(body)
						.build();

				mPayuCreateOrderAsync = new PayuCreateOrderAsync(this);
				// The task calls back into this fragment through the PayuCreateOrderLoader
				// interface.
				mPayuCreateOrderAsync.executeTask(request);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
			}
		}
	}

	/**
	 * Handles a created order. It stores the body and status code in preferences, where
	 * tagEventForPaymentCanceled later reads them, parses the PayU create params, marks the order
	 * created, tags success and continues to connectToPayu. Any exception, such as missing order
	 * details, sends the same response to createPayuOrderFailed.
	 */
	@Override
	public void createPayuOrderSuccessful(Response response)
	{
		try
		{
			hideProgressDialog();

			mEndTime = System.currentTimeMillis();

			Logger.v(TAG, "Payu Create Order: " + response.getBody().toString());

			mAppSharedPrefs.setCreateOrderResponse(response.getBody().toString());
			mAppSharedPrefs.setCreateOrderResponseCode(response.getResponseCode());

			mCreateOrderPayu = new Gson().fromJson(response.getBody(), CreateOrderPayu.class);

			// Must be set before connectToPayu, which returns without doing anything while this
			// flag is false.
			payuOrderCreated = true;
			tageCreateOrderSuccessEvent(response, mCreateOrderPayu.getOrderDetails().getLtvTotal());
			connectToPayu(mPayuId, mAmount, mPayType);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Crashlytics.logException(new Throwable(TAG + " PayU Order create response issue " + response.getBody() + "\n" + e.toString()));
			createPayuOrderFailed(response);
		}
	}

	/**
	 * Handles a failed order while the fragment is attached. Code 0 is treated as no connection.
	 * Code 422 toasts the body's "errors" string, opens the home screen on its Cart tab and
	 * finishes this activity. Any other code tags the failure, logs to Crashlytics and shows a
	 * snackbar.
	 */
	@Override
	public void createPayuOrderFailed(Response response)
	{
		if (isAdded())
		{
			hideProgressDialog();
			mEndTime = System.currentTimeMillis();

			// Cleared so a later connectToPayu call does nothing until a new order succeeds.
			payuOrderCreated = false;

			if (response.getResponseCode() == 0)
			{
				Utils.showSnackbar("No Internet Connection.", getActivity());
			}
			else if (response.getResponseCode() == 422)
			{
				if (isAdded())
				{
					try
					{
						// A 422 body without an "errors" string throws here; the user then stays
						// on this screen with a failure snackbar.
						JSONObject errorJsonObject = new JSONObject(response.getBody());
						Toast.makeText(getActivity(), errorJsonObject.getString("errors"), Toast.LENGTH_LONG).show();
						Utils.startTabbedHomeActivityWithTarget(getActivity(), "Cart");
						tagCreateOrderFailedEvent(response);
						getActivity().finish();
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						Crashlytics.logException(new Throwable(TAG + " Payu Order Failed " + response.getBody() + "\n" + e.toString()));
						Utils.showSnackbar("Failed to create Payu Order", getActivity());
					}
				}
			}
			else
			{
				tagCreateOrderFailedEvent(response);
				Crashlytics.logException(new Throwable(TAG + " PayU Order Failed" + response.getBody() + "\n"));
				Utils.showSnackbar("Failed to create Payu Order", getActivity());

				HashMap<String, Object> details = new HashMap<String, Object>();
				details.put("Response Code", response.getResponseCode());
				details.put("Response Body", response.getBody());
			}
		}
	}

	/**
	 * Tags the failure under two EventManager names with the same details, then a "Create Order"
	 * event with state "Failure"; everything sits in one try, so any error only logs and the
	 * remaining events are skipped.
	 */
	private void tagCreateOrderFailedEvent(Response response)
	{

		try
		{
			HashMap<String, String> details = new HashMap<>();
			details.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());

			details.put("Order Currency Total", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.ORDER_TOTAL));
			details.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);
			details.put("Synera Money Used", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFUND_MONEY));
			details.put("Referral Money Used", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFERRAL_DISCOUNT));
			details.put("Wallet Discount", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(String.valueOf(PaymentRelatedInfo.WALLET_DISCOUNT)));
			details.put("Response Code", "" + response.getResponseCode());
			details.put("Response", response.getBody());
			details.put("Pay Type", PaymentActivity.PAY_TYPE);
			// Elapsed time in milliseconds; for example a start of 1000 and an end of 1850 give
			// "850".
			details.put("Number Of milliseconds Taken", String.valueOf(mEndTime - mStartTime));



			EventManager.tagEvent(EventManager.getCreateOrderFailedEventTag(), details);

			EventManager.tagEvent("Create Order Failed", details);


			HashMap<String, String> newDetails = new HashMap<>();
			newDetails.put("Event State", "Failure");
			newDetails.put("Pay Type", PaymentActivity.PAY_TYPE);
			newDetails.put("Email Id", NewEventManager.getEmailId());
			if (mAppSharedPrefs.getFbLoggedIn())
			{
				newDetails.put("Login Info", "Facebook");
			}
			else if (mAppSharedPrefs.getGoogleLoggedIn())
			{
				newDetails.put("Login Info", "Google");
			}
			else if (mAppSharedPrefs.getEmailLoggedIn())
			{
				newDetails.put("Login Info", "Email");
			}
			else
			{
				newDetails.put("Login Info", "Could not Identify");
			}
			if (mAppSharedPrefs.getUserName() != null && !mAppSharedPrefs.getUserName().trim().equalsIgnoreCase(""))
			{
				newDetails.put("User Name", mAppSharedPrefs.getUserName());
			}
			else
			{
				newDetails.put("User Name", mAppSharedPrefs.getUserEmail());
			}
			newDetails.put("Order Amount", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.ORDER_TOTAL));
			newDetails.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);
			newDetails.put("Response", response.getBody());
			newDetails.put("Response Code", String.valueOf(response.getResponseCode()));
			newDetails.put("Number of milliseconds Taken", String.valueOf(mEndTime - mStartTime));

			String offers = "";
			if (!StringUtils.isStringZero(PaymentRelatedInfo.REFUND_MONEY))
			{
				offers = offers + "mir:" + PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFUND_MONEY) + " ";
			}
			if (!StringUtils.isStringZero(PaymentRelatedInfo.REFERRAL_DISCOUNT))
			{
				offers = offers + "ref:" + PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFERRAL_DISCOUNT) + " ";
			}
			if (!StringUtils.isStringZero(PaymentRelatedInfo.WALLET_DISCOUNT))
			{
				offers = offers + "wal:" + PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.WALLET_DISCOUNT) + " ";
			}
			// Same offer summary as the cancellation event but without a coupon part, since no
			// parsed order is available here.
			offers = offers.trim();
			newDetails.put("Offers", offers.equals("") ? "NA" : offers);
			NewEventManager.tagNewEvent("Create Order", newDetails);


		}
		catch (Exception e)
		{
			Crashlytics.logException(new Throwable("tag create order fail event" + e.getMessage()));
		}
	}

	/**
	 * Tags success under two EventManager names and a "Create Order" event with state "Success".
	 * ltvTotal is the parsed order's ltv total and is sent both as "Order INR Total" and as "Order
	 * Amount".
	 */
	private void tageCreateOrderSuccessEvent(Response response, Double ltvTotal)
	{

		HashMap<String, String> details = new HashMap<>();
		details.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());

		details.put("Order Currency Total", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.ORDER_TOTAL));
		details.put("Order INR Total", String.valueOf(ltvTotal));
		details.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);
		details.put("Synera Money Used", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFUND_MONEY));
		details.put("Referral Money Used", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFERRAL_DISCOUNT));
		details.put("Wallet Discount", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.WALLET_DISCOUNT));
		details.put("Response", response.getBody());
		details.put("Response Code", "" + response.getResponseCode());
		details.put("Pay Type", PaymentActivity.PAY_TYPE);
		details.put("Number Of milliseconds Taken", String.valueOf(mEndTime - mStartTime));

		EventManager.tagEvent(EventManager.getCreateOrderSuccessEventTag(), details);

		EventManager.tagEvent("Create Order Success", details);

		HashMap<String, String> newDetails = new HashMap<>();
		newDetails.put("Event State", "Success");
		newDetails.put("Pay Type", PaymentActivity.PAY_TYPE);
		OrderPlaceResponse orderPlaceResponse;
		// A body that does not parse, or one without a number, only leaves out "Order Number"; the
		// exception is swallowed.
		try
		{
			orderPlaceResponse = new Gson().fromJson(response.getBody(), OrderPlaceResponse.class);
			newDetails.put("Order Number", orderPlaceResponse.getNumber());
		}
		catch (Exception e)
		{}
		newDetails.put("Email Id", NewEventManager.getEmailId());
		if (mAppSharedPrefs.getFbLoggedIn())
		{
			newDetails.put("Login Info", "Facebook");
		}
		else if (mAppSharedPrefs.getGoogleLoggedIn())
		{
			newDetails.put("Login Info", "Google");
		}
		else if (mAppSharedPrefs.getEmailLoggedIn())
		{
			newDetails.put("Login Info", "Email");
		}
		else
		{
			newDetails.put("Login Info", "Could not Identify");
		}
		if (mAppSharedPrefs.getUserName() != null && !mAppSharedPrefs.getUserName().trim().equalsIgnoreCase(""))
		{
			newDetails.put("User Name", mAppSharedPrefs.getUserName());
		}
		else
		{
			newDetails.put("User Name", mAppSharedPrefs.getUserEmail());
		}
		newDetails.put("Order Amount", String.valueOf(ltvTotal));
		newDetails.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);
		newDetails.put("Response", response.getBody());
		newDetails.put("Response Code", String.valueOf(response.getResponseCode()));
		newDetails.put("Number of milliseconds Taken", String.valueOf(mEndTime - mStartTime));

		String offers = "";
		if (!StringUtils.isStringZero(PaymentRelatedInfo.REFUND_MONEY))
		{
			offers = offers + "mir:" + PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFUND_MONEY) + " ";
		}
		if (!StringUtils.isStringZero(PaymentRelatedInfo.REFERRAL_DISCOUNT))
		{
			offers = offers + "ref:" + PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFERRAL_DISCOUNT) + " ";
		}
		if (!StringUtils.isStringZero(PaymentRelatedInfo.WALLET_DISCOUNT))
		{
			offers = offers + "wal:" + PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.WALLET_DISCOUNT) + " ";
		}
		// The coupon comes from mCreateOrderPayu, which createPayuOrderSuccessful parsed just
		// before calling this method.
		if (mCreateOrderPayu != null && mCreateOrderPayu.getOrderDetails().getCouponCode() != null)
		{
			offers = offers + "cpn:" + mCreateOrderPayu.getOrderDetails().getCouponCode();
		}
		offers = offers.trim();
		newDetails.put("Offers", offers.equals("") ? "NA" : offers);
		NewEventManager.tagNewEvent("Create Order", newDetails);
	}

	/**
	 * Prepares the payment once an order exists. It fixes the return URLs, copies the order's PayU
	 * parameters into the activity's intent extras and into mPaymentParams with the server hash,
	 * and then pays with the selected card or opens the new-card form. The three parameters are
	 * not read; every value comes from mCreateOrderPayu. Any exception logs and shows a snackbar
	 * without starting a payment.
	 */
	private void connectToPayu(int payuId, double amount, String payType)
	{
		if (payuOrderCreated)
		{
			try
			{
				HashMap<String, String> mMapKeys = new HashMap<>();

				// Success and failure return to the same endpoint.
				successUrl = "https://api.shop.example/api/v1/orders/payu_response";
				failureUrl = "https://api.shop.example/api/v1/orders/payu_response";

				// Only in staging-test builds: the base is swapped for the staging URL, or a
				// stored server IP is replaced with the production base. replaceAll treats its
				// first argument as a regular expression, so dots in it match any character.
				if (AppConfig.testForStaging())
				{
					if (new SharedPreferencesManager(Synera.getAppContext()).getStagingApkTest())
					{
						successUrl = successUrl.replaceAll("https://api.shop.example/api/v1/", ApiUrls.BASE_URL_STAGING);
						failureUrl = failureUrl.replaceAll("https://api.shop.example/api/v1/", ApiUrls.BASE_URL_STAGING);
					}
					else
					{
						successUrl = successUrl.replaceAll(mAppSharedPrefs.getServerIp(), "https://api.shop.example/api/v1/");
						failureUrl = failureUrl.replaceAll(mAppSharedPrefs.getServerIp(), "https://api.shop.example/api/v1/");
					}
				}

				productInfo = mCreateOrderPayu.getPayuMobileCreateParams().getProductinfo();
				txnId = mCreateOrderPayu.getPayuMobileCreateParams().getTxnid();
				email = mCreateOrderPayu.getPayuMobileCreateParams().getEmail() == null ? "" : mCreateOrderPayu.getPayuMobileCreateParams().getEmail();
				firstName = mCreateOrderPayu.getPayuMobileCreateParams().getFirstname();

				mMapKeys.put("surl", successUrl);
				mMapKeys.put("furl", failureUrl);
				mMapKeys.put("productinfo", mCreateOrderPayu.getPayuMobileCreateParams().getProductinfo());
				mMapKeys.put("txnid", mCreateOrderPayu.getPayuMobileCreateParams().getTxnid());
				mMapKeys.put("email", mCreateOrderPayu.getPayuMobileCreateParams().getEmail() != null ? mCreateOrderPayu.getPayuMobileCreateParams().getEmail() : "");
				mMapKeys.put("firstname", mCreateOrderPayu.getPayuMobileCreateParams().getFirstname());
				// user_credentials is added only when an accountable id exists; there is no email
				// fallback here as in initPayuPaymentParams.
				if (Utils.getAccountableId() != null)
				{
					mMapKeys.put("user_credentials", mPaymentParams.getKey() + ":" + Utils.getAccountableId());
				}
				mMapKeys.put("address1", mCreateOrderPayu.getPayuMobileCreateParams().getAddress1());
				mMapKeys.put("address2", mCreateOrderPayu.getPayuMobileCreateParams().getAddress2());
				mMapKeys.put("city", mCreateOrderPayu.getPayuMobileCreateParams().getCity());
				mMapKeys.put("state", mCreateOrderPayu.getPayuMobileCreateParams().getState());
				mMapKeys.put("country", mCreateOrderPayu.getPayuMobileCreateParams().getCountry());
				mMapKeys.put("zipcode", mCreateOrderPayu.getPayuMobileCreateParams().getZipcode());
				mMapKeys.put("phone", mCreateOrderPayu.getPayuMobileCreateParams().getPhone());

				mMapKeys.put("shipping_address1", mCreateOrderPayu.getPayuMobileCreateParams().getShippingAddress1());
				mMapKeys.put("shipping_address2", mCreateOrderPayu.getPayuMobileCreateParams().getShippingAddress2());
				mMapKeys.put("shipping_city", mCreateOrderPayu.getPayuMobileCreateParams().getShippingCity());
				mMapKeys.put("shipping_state", mCreateOrderPayu.getPayuMobileCreateParams().getShippingState());
				mMapKeys.put("shipping_country", mCreateOrderPayu.getPayuMobileCreateParams().getShippingCountry());
				mMapKeys.put("shipping_zipcode", mCreateOrderPayu.getPayuMobileCreateParams().getShippingZipcode());
				mMapKeys.put("shipping_phone", mCreateOrderPayu.getPayuMobileCreateParams().getShippingPhone());

				mProgressDialog.setMessage("Connecting to Payu");

				// The order total is truncated toward zero, so 1499.75 becomes 1499 and is sent as
				// the amount "1499".
				int totalInt = (int)mCreateOrderPayu.getOrderDetails().getTotal().doubleValue();

				mPaymentHash = mCreateOrderPayu.getPayuMobileCreateParams().getHash();
				// Replaces the argument hash so CardDetailFragment receives the value issued with
				// this order.
				mVasForMobileSdkHash = mCreateOrderPayu.getPayuMobileCreateParams().getVasForMobileSdk();

				Logger.v("payu4.4.1", "StoredCardFrag : connectToPayu : merchant_ibibo_hash : " + mCreateOrderPayu.getPayuMobileCreateParams().getMerchantIbiboCodes());
				Logger.v("payu4.4.1", "StoredCardFrag : connectToPayu : payment_hash : " + mCreateOrderPayu.getPayuMobileCreateParams().getHash());
				Logger.v("payu4.4.1", "StoredCardFrag : connectToPayu : vas_for_mobile_sdk : " + mCreateOrderPayu.getPayuMobileCreateParams().getVasForMobileSdk());
				Logger.v("payu4.4.1", "StoredCardFrag : connectToPayu : payment_related_details_for_mobile_sdk : " + mCreateOrderPayu.getPayuMobileCreateParams().getPaymentRelatedDetailsForMobileSdk());
				Logger.d("payu4.4.1", "StoredCardFrag : connectToPayu : delete_user_card_hash : " + mCreateOrderPayu.getPayuMobileCreateParams().getDeleteUserCard());

				// Saves the order's payment-related-details hash in preferences.
				mAppSharedPrefs.setIbibiHash(mCreateOrderPayu.getPayuMobileCreateParams().getPaymentRelatedDetailsForMobileSdk());
				hideProgressDialog();

				amountString = String.valueOf(totalInt);

				// Each value is also put into the hosting activity's intent extras, keeping the
				// order parameters available from that intent.
				for (String key : mMapKeys.keySet())
				{
					getActivity().getIntent().putExtra(key, mMapKeys.get(key));
				}
				mPaymentParams.setAmount(amountString);
				mPaymentParams.setProductInfo(productInfo);
				mPaymentParams.setTxnId(txnId);
				mPaymentParams.setSurl(successUrl);
				mPaymentParams.setFurl(failureUrl);
				mPaymentParams.setFirstName(firstName);
				mPaymentParams.setEmail(email);

				mPaymentParams.setAddress1(mCreateOrderPayu.getPayuMobileCreateParams().getAddress1());
				mPaymentParams.setAddress2(mCreateOrderPayu.getPayuMobileCreateParams().getAddress2());
				mPaymentParams.setCity(mCreateOrderPayu.getPayuMobileCreateParams().getCity());
				mPaymentParams.setState(mCreateOrderPayu.getPayuMobileCreateParams().getState());
				mPaymentParams.setCountry(mCreateOrderPayu.getPayuMobileCreateParams().getCountry());
				mPaymentParams.setZipCode(mCreateOrderPayu.getPayuMobileCreateParams().getZipcode());
				mPaymentParams.setPhone(mCreateOrderPayu.getPayuMobileCreateParams().getPhone());

				mPaymentParams.setShippingAddress1(mCreateOrderPayu.getPayuMobileCreateParams().getShippingAddress1());
				mPaymentParams.setShippingAddress2(mCreateOrderPayu.getPayuMobileCreateParams().getShippingAddress2());
				mPaymentParams.setShippingCity(mCreateOrderPayu.getPayuMobileCreateParams().getShippingCity());
				mPaymentParams.setShippingState(mCreateOrderPayu.getPayuMobileCreateParams().getShippingState());
				mPaymentParams.setShippingCounty(mCreateOrderPayu.getPayuMobileCreateParams().getShippingCountry());
				mPaymentParams.setShippingZipCode(mCreateOrderPayu.getPayuMobileCreateParams().getShippingZipcode());
				mPaymentParams.setShippingPhone(mCreateOrderPayu.getPayuMobileCreateParams().getShippingPhone());

				// The hash comes from the order response and is set after the amount, transaction
				// id and customer fields it is sent with.
				mPaymentParams.setHash(mPaymentHash);

				hideProgressDialog();

				// isCardClicked and cvvString were set by the card tap or cleared by the new-card
				// button before the order was created.
				if (isCardClicked)
				{
					makePayment(mSelectedCard, cvvString);
				}
				else
				{
					showCardDetailFragment();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Crashlytics.logException(new Throwable(TAG + " Issue Connecting to PayU issue\n" + e.toString()));

				Utils.showSnackbar("Issue connecting to Payu", getActivity());
			}
		}
	}

	/**
	 * Always writes a fixed entry into the bundle before calling super, so the saved state is
	 * never empty.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(outState);
	}
}

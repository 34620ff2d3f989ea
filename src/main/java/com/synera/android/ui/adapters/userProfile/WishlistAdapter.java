/*
 * Drives a staggered-grid RecyclerView that shows a wishlist. Position 0 is a full-span header
 * with a share icon. Positions 1..n show mProductListing entries at index position-1. While more
 * pages may load, a full-span footer follows, holding a progress wheel or a no-internet retry
 * block. Remote config flags read in the constructor choose the rating style and the image size.
 * Taps go to a WishlistProductClickListener: product taps via a ripple, heart taps animate and
 * then request deletion, plus share and retry. The host calls showProgress, hideProgress and
 * lastPage to drive the footer; lastPage drops it from the count.
 */
package com.synera.android.ui.adapters.userProfile;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.synera.android.Synera;
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.DensityUtils;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.models.Wishlist.Design;
import com.synera.android.models.Wishlist.ProductOffer;
import com.synera.android.network.FirebaseRemoteConfigSingleton;
import com.synera.android.ui.fragments.userProfileFragments.WishlistFragment;
import com.synera.android.ui.widgets.MaterialProgressBar;
import com.synera.android.ui.widgets.MaterialProgressDrawable;
import com.synera.android.ui.widgets.WrapContentDraweeView;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements the ripple listener so the footer's retry button, wired in onCreateViewHolder,
 * reports its taps back to the adapter.
 */
public class WishlistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
		implements RippleView.OnRippleCompleteListener {
	private static final String TAG = WishlistAdapter.class.getSimpleName();
	/**
	 * The three footer view references are taken from the most recently created or bound footer.
	 * They stay null until one exists, and until then the progress methods do nothing.
	 */
	MaterialProgressBar mProgressWheelBottom;
	LinearLayout mProgressWheelBottomLL;
	LinearLayout mNoInternetBottom;
	/**
	 * Once true, getItemCount stops counting the footer row.
	 */
	Boolean mAllPagesShown = false;
	List<Design>    mProductListing;
	/**
	 * A single set reused by the progress methods, which reset and refill it on each call.
	 */
	AnimationSet    mAnimationSet;
	String          strCurrencyHexCode;
	HitBuilders.EventBuilder mHitBuilder;
	Tracker mTracker;
	/**
	 * Makes lastPage trigger notifyDataSetChanged only on its first call.
	 */
	Boolean mLastPageNotified = false;
	RippleView retryButtonRippleView;
	/**
	 * The highest data index whose impression has been built. It starts at -1 so index 0 counts
	 * the first time, and scrolling back to lower rows adds no repeat impressions.
	 */
	int mHighestPosition = -1;
	private Context mContext;
	private boolean mDisplayRatings = false;
	private Boolean mDisplayNewRatings = true;

	private FirebaseRemoteConfig mFirebaseRemoteConfig;
	String strSymbol;
	private WishlistProductClickListener mWishlistProductClickListener;
	ArrayList<String> shareStrings;
	Product mProduct;

	public WishlistAdapter(Context context, List<Design> productListing,
	                       String currencyHexCode, WishlistProductClickListener wishlistProductClickListener,
	                       String country, String currencyLocale) {
		mContext = context;
		mProductListing = productListing;
		strCurrencyHexCode = currencyHexCode;
		strSymbol = Utils.getCurrencySymbol(strCurrencyHexCode, country, currencyLocale);
		mAnimationSet = new AnimationSet(false);
		mWishlistProductClickListener = wishlistProductClickListener;
		// The cast requires the listener to be a WishlistFragment attached to an activity; any
		// other listener throws a ClassCastException here.
		Synera application = (Synera) ((WishlistFragment) wishlistProductClickListener).getActivity().getApplication();
		mProduct = new Product();
		mFirebaseRemoteConfig = FirebaseRemoteConfigSingleton.getInstance();
		// The fetch is asynchronous and activates new values only on success. The two getBoolean
		// reads below run before this callback fires, so they see previously activated values.
		mFirebaseRemoteConfig.fetch(new
				SharedPreferencesManager(Synera.getAppContext()).getFirebaseRemoteConfigCacheExpiry()).addOnCompleteListener(new OnCompleteListener<Void>() {
			@Override
			public void onComplete(@NonNull Task<Void> task) {
				if (task.isSuccessful()) {
					mFirebaseRemoteConfig.activateFetched();
				}
			}
		});
		// mDisplayRatings gates ratings as a whole. mDisplayNewRatings picks the badge container
		// (true) or the classic RatingBar (false).
		mDisplayRatings = mFirebaseRemoteConfig.getBoolean(Utils.getFirebaseRemoteConfigKey("display_ratings"));
		mDisplayNewRatings = mFirebaseRemoteConfig.getBoolean(Utils.getFirebaseRemoteConfigKey("display_new_rating"));
	}

	@Override
	public void onComplete(RippleView rippleView) {
		mWishlistProductClickListener.onRetryButton();
	}

	/**
	 * These values must match what getItemViewType returns and what the switch in
	 * onCreateViewHolder handles.
	 */
	private class VIEW_TYPES {
		public static final int Header = 1;
		public static final int Normal = 2;
		public static final int Footer = 3;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder vh;

		View v;

		switch (viewType) {
			case VIEW_TYPES.Header:
				v = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.list_item_wishlist_header, parent, false);

				vh = new ShareViewHolder(v);
				break;
			case VIEW_TYPES.Normal:
				v = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.grid_item_wishlist_result, parent, false);
				vh = new ProductViewHolder(v);

				break;
			case VIEW_TYPES.Footer:
				v = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.include_no_internet, parent, false);

				// Footer views are also stored on the adapter so the progress methods can animate
				// them; the no-internet block starts hidden.
				mNoInternetBottom = (LinearLayout) v.findViewById(R.id.noInternetLL);

				mNoInternetBottom.setVisibility(View.GONE);

				mProgressWheelBottomLL = (LinearLayout) v.findViewById(R.id.progressWheelLL);

				mProgressWheelBottom = (MaterialProgressBar) v.findViewById(R.id.progressWheel);
				mProgressWheelBottom.setColorSchemeResources(R.color.progress_wheel_color);

				retryButtonRippleView = (RippleView) v.findViewById(R.id.retry_button_ripple_container);
				retryButtonRippleView.setOnRippleCompleteListener(this);

				// The cast assumes a StaggeredGridLayoutManager, since inflating with the parent
				// gives layout params from its layout manager. Full span stretches the footer
				// across all columns.
				StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) v.getLayoutParams();
				layoutParams.setFullSpan(true);
				v.setLayoutParams(layoutParams);

				vh = new ProgressViewHolder(v);
				break;
			// Any unknown view type falls back to a product cell.
			default:
				v = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.grid_item_wishlist_result, parent, false);
				vh = new ProductViewHolder(v);

		}
		return vh;

	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

		if (holder instanceof ProductViewHolder) {
			try {
				// Skips the header row, so adapter position 1 maps to list index 0.
				final int holderPosition = position - 1;

				// Guards against a product row whose index runs past the list, leaving that holder
				// unbound.
				if (holderPosition <= mProductListing.size() - 1) {
					Design productListing = mProductListing.get(holderPosition);

					final ProductOffer productOffer = productListing.getProductOffer();
					if (productOffer != null && productOffer.getMsg() != null && !productOffer.getMsg().equals("")) {
						((ProductViewHolder) holder).mProductOfferTextView.setText(productOffer.getMsg());
						((ProductViewHolder) holder).mProductOfferTextView.setVisibility(View.VISIBLE);
					} else {
						((ProductViewHolder) holder).mProductOfferTextView.setVisibility(View.GONE);
					}

					// Shows one rating widget and hides the other. The later setDisplayRating
					// calls can only hide a widget, never show one.
					if (mDisplayNewRatings) {
						((ProductViewHolder) holder).mProductRatingContainer.setVisibility(View.VISIBLE);
						((ProductViewHolder) holder).mRatingBar.setVisibility(View.GONE);
					} else {
						((ProductViewHolder) holder).mRatingBar.setVisibility(View.VISIBLE);
						((ProductViewHolder) holder).mProductRatingContainer.setVisibility(View.GONE);
					}

					showRatings(productListing.getRating(), (ProductViewHolder) holder, productListing.getTotalReview());
					// The RatingBar stays hidden when there is no rating, a zero rating, or the
					// new badge style is on.
					if (productListing.getRating() == null || productListing.getRating() == 0 || mDisplayNewRatings) {
						((ProductViewHolder) holder).mRatingBar.setVisibility(View.GONE);
					} else {
						((ProductViewHolder) holder).mRatingBar.setVisibility(View.VISIBLE);
						((ProductViewHolder) holder).mRatingBar.setRating(Float.parseFloat(productListing.getRating().toString()));
					}
					// setDisplayRating keeps a view visible only if it is already visible and the
					// flag is true. For example, with mDisplayRatings false both the badge and the
					// bar end up GONE, whatever the branches above did.
					if (mDisplayRatings && mDisplayNewRatings) {
						setDisplayRating(true, ((ProductViewHolder) holder).mProductRatingContainer);
					} else {
						setDisplayRating(false, ((ProductViewHolder) holder).mProductRatingContainer);
					}

					if (mDisplayRatings && !mDisplayNewRatings) {
						setDisplayRating(true, ((ProductViewHolder) holder).mRatingBar);
					} else {
						setDisplayRating(false, ((ProductViewHolder) holder).mRatingBar);
					}
					// Ready-to-ship items replace the rating badge with the RTS logo.
					if (productListing.getReadyToShip() != null && productListing.getReadyToShip()) {
						((ProductViewHolder) holder).mProductRatingContainer.setVisibility(View.GONE);
						((ProductViewHolder) holder).mRtslogoRL.setVisibility(View.VISIBLE);
					} else {
						((ProductViewHolder) holder).mRtslogoRL.setVisibility(View.GONE);
					}

					// The URL's size variant comes from remote config, and an empty string comes
					// back if the sizes cannot be read.
					String strImageUrl = getImageUrl(holderPosition);
					final String productImageUrl = Utils
							.addHttpSchemeIfMissing(Utils.addHttpSchemeIfMissing(strImageUrl));

					final String strBlockText = productListing.getTitle(); // Title of the products
					String strDesignerText = productListing.getDesigner(); // Designer name of the product
					Double strPrice = productListing.getPrice(); // Price of the product
					Double strDiscountedPrice = productListing.getDiscountPrice();

					((ProductViewHolder) holder).imageViewHeart.getDrawable().setColorFilter(((ProductViewHolder) holder).imageViewHeart.getContext().getResources().getColor(R.color.red_wishlist), PorterDuff.Mode.MULTIPLY);
					// Passing this Uri makes the drawee view load the image asynchronously.
					final Uri imageUri = Uri.parse(Utils.addHttpSchemeIfMissing(productImageUrl));
					((ProductViewHolder) holder).blockImageview.setCallingClass(TAG);
					((ProductViewHolder) holder).blockImageview.setImageURI(imageUri);

					if (productListing.getSyneraCertified()) {
						((ProductViewHolder) holder).mSyneraCertifiedImageView.setVisibility(View.VISIBLE);
						((ProductViewHolder) holder).mSyneraCertifiedImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.synera_certified));
					} else {
						((ProductViewHolder) holder).mSyneraCertifiedImageView.setVisibility(View.GONE);
					}
					((ProductViewHolder) holder).mCountDownTimerTextViewCounter.setVisibility(View.GONE);
					((ProductViewHolder) holder).mCountDownTimerTextView.setVisibility(View.GONE);

					// Builds the analytics impression only the first time a row at a new, higher
					// index binds.
					if (holderPosition > mHighestPosition) {
						sendProductImpressionDataToGA(holderPosition);
						mHighestPosition = holderPosition;
					}

					if (!TextUtils.isEmpty(strBlockText)) {
						((ProductViewHolder) holder).blockTextView.setText(strBlockText);
					} else {
						((ProductViewHolder) holder).blockTextView.setText("");
					}

					if (!TextUtils.isEmpty(strDesignerText)) {
						((ProductViewHolder) holder).blockDesignerTextView.setText(
								"By " + strDesignerText);
					} else {
						((ProductViewHolder) holder).blockDesignerTextView.setText("");
					}

					// txtPrice shows the discounted price as the current price. When the currency
					// hex code equals "20B9", the value is truncated to an int, e.g. 1499.75 shows
					// as "1499"; other currencies print the Double as is, e.g. "12.5".
					if (!TextUtils.isEmpty(strPrice.toString())) {

						if (strCurrencyHexCode
								.equalsIgnoreCase("20B9")) {
							((ProductViewHolder) holder).txtPrice.setText(strSymbol + " "
									+ String.valueOf(strDiscountedPrice.intValue()));
						} else {
							((ProductViewHolder) holder).txtPrice
									.setText(strSymbol + " " + strDiscountedPrice);
						}

						Double strDiscount = productListing.getDiscountPercent();

						// A price that differs from the discounted price shows the original struck
						// through, plus a truncated percentage, e.g. 33.7 becomes "33% Off".
						if (Double.compare(strPrice, strDiscountedPrice) != 0 && !TextUtils
								.isEmpty(String.valueOf(strDiscountedPrice))) {
							((ProductViewHolder) holder).txtDiscount.setVisibility(View.VISIBLE);
							((ProductViewHolder) holder).txtPriceDiscounted
									.setVisibility(View.VISIBLE);

							if (strCurrencyHexCode
									.equalsIgnoreCase("20B9")) {
								((ProductViewHolder) holder).txtPriceDiscounted
										.setText(strSymbol + " " + String.valueOf(strPrice.intValue()));
							} else {
								((ProductViewHolder) holder).txtPriceDiscounted
										.setText(strSymbol + " " + strPrice);
							}

							((ProductViewHolder) holder).txtDiscount
									.setText(String.valueOf(strDiscount.intValue()) + "% Off");
							((ProductViewHolder) holder).txtPriceDiscounted
									.setPaintFlags(((ProductViewHolder) holder).txtPriceDiscounted.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

							RelativeLayout.LayoutParams layoutParams =
									new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
											ViewGroup.LayoutParams.WRAP_CONTENT);
							// The heart sits to the right below the ripple view, and this value is
							// passed as its top margin in dp. A negative margin pulls it upward,
							// by 30 dp or by 55 dp when the RatingBar is visible, to clear the
							// extra rows.
							int bottomMargin = -30;
							if(productListing.getRating() != null && productListing.getRating() != 0.0f
									&& ((ProductViewHolder) holder).mRatingBar.getVisibility() == View.VISIBLE) {
								bottomMargin = -55;
							}

							layoutParams.setMargins(0, DensityUtils.getPxFromDp(bottomMargin),
									DensityUtils.getPxFromDp(3), 0);
							layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							layoutParams.addRule(RelativeLayout.BELOW, R.id.rippleView);

							((ProductViewHolder) holder).imageViewHeart.setLayoutParams(layoutParams);
						} else {
							((ProductViewHolder) holder).txtDiscount.setVisibility(View.GONE);

							((ProductViewHolder) holder).txtPriceDiscounted.setVisibility(View.GONE);

							RelativeLayout.LayoutParams layoutParams =
									new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
											ViewGroup.LayoutParams.WRAP_CONTENT);
							// With no discount row the heart needs less lift: 10 dp, or 35 dp when
							// the RatingBar shows.
							int bottomMargin = -10;
							if(productListing.getRating() != null && productListing.getRating() != 0.0f
									&& ((ProductViewHolder) holder).mRatingBar.getVisibility() == View.VISIBLE) {
								bottomMargin = -35;
							}

							layoutParams.setMargins(0, DensityUtils.getPxFromDp(bottomMargin),
									DensityUtils.getPxFromDp(3), 0);
							layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							layoutParams.addRule(RelativeLayout.BELOW, R.id.rippleView);

							((ProductViewHolder) holder).imageViewHeart.setLayoutParams(layoutParams);
						}
					} else {
						((ProductViewHolder) holder).txtPrice.setText("");
					}

					// The position is captured at bind time. A heart tap animates and then asks to
					// delete data index position-1.
					final int position1 = position;
					((ProductViewHolder) holder).imageViewHeart.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							animateButton(holder, position1 - 1);
						}

					});
				}
			} catch (Exception ex) {
				// Any exception while binding is logged and swallowed, so the cell keeps whatever
				// views were set before the failure.
				ex.printStackTrace();
				Crashlytics.logException(new Throwable(TAG + " \n" + ex.toString()));
			}

		}

		else if (holder instanceof ProgressViewHolder) {
			// Rebinding the footer repoints the adapter's references at this holder's views, so
			// the progress methods act on the footer now on screen. Each bind also gets a fresh
			// progress drawable.
			mProgressWheelBottomLL = ((ProgressViewHolder) holder).progressWheelBottomLL;
			mProgressWheelBottom = ((ProgressViewHolder) holder).progressWheelBottom;
			StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
			layoutParams.setFullSpan(true);
			holder.itemView.setLayoutParams(layoutParams);

			final MaterialProgressDrawable progressDrawable =
					new MaterialProgressDrawable(
							mProgressWheelBottomLL.getContext(),
							mProgressWheelBottomLL);

			mProgressWheelBottom.setImageDrawable(progressDrawable);

			retryButtonRippleView = ((ProgressViewHolder) holder).retryButtonRippleView;
		} else if (holder instanceof ShareViewHolder) {
			// The header spans all grid columns, like the footer.
			StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
			layoutParams.setFullSpan(true);
			holder.itemView.setLayoutParams(layoutParams);
		}

	}

	/**
	 * Can only keep a visible view or hide it; a GONE view stays GONE even when displayRating is
	 * true.
	 */
	private void setDisplayRating(Boolean displayRating, View ratingView) {
		if (ratingView.getVisibility() == View.VISIBLE && displayRating) {
			ratingView.setVisibility(View.VISIBLE);
		} else {
			ratingView.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows "New" with no star and a green tint when there are no reviews or no rating. Otherwise
	 * the rating is rounded to one decimal using US symbols so Float.valueOf can parse it in any
	 * locale. For example, 3.46 becomes 3.5 and is tinted orange. The bands are (0,2] red, (2,3.5]
	 * orange and (3.5,5] green; a rating outside these keeps the background's current tint.
	 */
	private void showRatings(Float rating, ProductViewHolder viewHolder, Integer totalReviews) {

		if (totalReviews == null || totalReviews == 0 || rating == null) {
			viewHolder.mProductRating.setText("New");
			viewHolder.mStarImageView.setVisibility(View.GONE);
			Drawable strokeDrawable = viewHolder.mProductRatingContainer.getBackground();
			strokeDrawable.setColorFilter(mContext.getResources().getColor(R.color.rating_green), PorterDuff.Mode.SRC_ATOP);
		} else {
			viewHolder.mStarImageView.setVisibility(View.VISIBLE);
			Float roundedRating = Float.valueOf(new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US)).format(rating));
			viewHolder.mProductRating.setText(String.valueOf(roundedRating));
			Drawable strokeDrawable = viewHolder.mProductRatingContainer.getBackground();
			if (roundedRating > 0 && roundedRating <= 2.0) {
				strokeDrawable.setColorFilter(mContext.getResources().getColor(R.color.rating_red), PorterDuff.Mode.SRC_ATOP);
			} else if (roundedRating > 2.0 && roundedRating <= 3.5) {
				strokeDrawable.setColorFilter(mContext.getResources().getColor(R.color.rating_orange), PorterDuff.Mode.SRC_ATOP);
			} else if (roundedRating > 3.5 && roundedRating <= 5.0) {
				strokeDrawable.setColorFilter(mContext.getResources().getColor(R.color.rating_green), PorterDuff.Mode.SRC_ATOP);
			}
		}
	}

	/**
	 * Reuses the single mProduct, overwriting its id and name, and puts it in a new event builder
	 * as both a product and a "Wishlist Listing" impression, with custom dimension 3.
	 */
	private void sendProductImpressionDataToGA(int holderPosition) {
		mProduct.setId(String.valueOf(mProductListing.get(holderPosition).getId()))
				.setName(mProductListing.get(holderPosition).getTitle())
				.setCustomDimension(3, "Wishlist Listing");
		mHitBuilder = new HitBuilders.EventBuilder();
		mHitBuilder.addProduct(mProduct);
		mHitBuilder.addImpression(mProduct, "Wishlist Listing");
	}

	/**
	 * The remote config key picks the large, small or original size. "medium" and any other value
	 * both use getSmallM. If anything fails, for example missing sizes, the design is logged as
	 * JSON to both crash reporters and "" is returned.
	 */
	private String getImageUrl(int i) {
		String imageUrl = "";
		try {
			if (mFirebaseRemoteConfig.getString(EventManager.IMAGE_QUALITY_LISTING).equalsIgnoreCase("large")) {
				imageUrl = mProductListing.get(i).getSizes().getLarge();
			} else if (mFirebaseRemoteConfig.getString(EventManager.IMAGE_QUALITY_LISTING).equalsIgnoreCase("small")) {
				imageUrl = mProductListing.get(i).getSizes().getSmall();
			} else if (mFirebaseRemoteConfig.getString(EventManager.IMAGE_QUALITY_LISTING).equalsIgnoreCase("original")) {
				imageUrl = mProductListing.get(i).getSizes().getOriginal();
			} else if (mFirebaseRemoteConfig.getString(EventManager.IMAGE_QUALITY_LISTING).equalsIgnoreCase("medium")) {
				imageUrl = mProductListing.get(i).getSizes().getSmallM();
			} else {
				imageUrl = mProductListing.get(i).getSizes().getSmallM();
			}
		} catch (Exception ex) {
			Design design = mProductListing.get(i);
			Gson gson = new Gson();
			String productListingGSON = gson.toJson(design);
			CrashReportManager.logException(Integer.valueOf(1), TAG, productListingGSON, ex);
			Crashlytics.logException(new Throwable(TAG + " Image url issue\n" + productListingGSON + "\n" + ex.toString()));
			imageUrl = "";
		}
		return imageUrl;
	}

	/**
	 * Swaps the footer to the no-internet state by fading in the retry block and fading out the
	 * progress wheel.
	 */
	public void hideProgress() {
		if (mProgressWheelBottomLL != null && mNoInternetBottom != null) {
			mAnimationSet.reset();

			mAnimationSet.addAnimation(
					AnimationUtil.createFadeInAnimation(mNoInternetBottom));

			mAnimationSet.addAnimation(
					AnimationUtil.createFadeOutAnimation(mProgressWheelBottomLL));
		}
	}

	/**
	 * Gives the wheel a fresh drawable and fades it in. The no-internet block fades out only if it
	 * is currently visible.
	 */
	public void showProgress() {
		if (mProgressWheelBottomLL != null && mNoInternetBottom != null) {
			mAnimationSet.reset();
			final MaterialProgressDrawable progressDrawable =
					new MaterialProgressDrawable(
							mProgressWheelBottomLL.getContext(),
							mProgressWheelBottomLL);
			mProgressWheelBottom.setImageDrawable(progressDrawable);

			mAnimationSet.addAnimation(
					AnimationUtil.createFadeInAnimation(mProgressWheelBottomLL));

			if (mNoInternetBottom.getVisibility() == View.VISIBLE) {
				mAnimationSet.addAnimation(
						AnimationUtil.createFadeOutAnimation(mNoInternetBottom));
			}
		}
	}

	/**
	 * Marks the list complete so getItemCount drops the footer. The layout refresh happens once,
	 * and any visible footer parts fade out.
	 */
	public void lastPage() {
		mAllPagesShown = true;

		if (!mLastPageNotified) {
			notifyDataSetChanged();
			mLastPageNotified = true;
		}

		if (mProgressWheelBottomLL != null && mNoInternetBottom != null) {
			mAnimationSet.reset();

			mAnimationSet.addAnimation(
					AnimationUtil.createFadeOutAnimation(mProgressWheelBottomLL));

			if (mNoInternetBottom.getVisibility() == View.VISIBLE) {
				mAnimationSet.addAnimation(
						AnimationUtil.createFadeOutAnimation(mNoInternetBottom));
			}
		}
	}

	/**
	 * Header plus items, plus a footer until the last page. For example, 5 items give 7 rows, or 6
	 * after lastPage.
	 */
	@Override
	public int getItemCount() {
		if (!mAllPagesShown) {
			return mProductListing.size() + 2;
		} else {
			return mProductListing.size() + 1;
		}
	}

	/**
	 * With 5 items, position 0 is the header, 1 to 5 are products, and 6 is the footer; anything
	 * at 6 or above counts as a footer.
	 */
	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return VIEW_TYPES.Header;
		} else if (position >= mProductListing.size() + 1) {
			return VIEW_TYPES.Footer;
		} else {
			return VIEW_TYPES.Normal;
		}
	}

	/**
	 * Static holder for the footer; it looks up the progress views and the retry ripple when it is
	 * created.
	 */
	public static class ProgressViewHolder extends RecyclerView.ViewHolder {
		public MaterialProgressBar progressWheelBottom;
		public LinearLayout        progressWheelBottomLL;
		public RippleView retryButtonRippleView;

		public ProgressViewHolder(View itemView) {
			super(itemView);
			progressWheelBottomLL = (LinearLayout) itemView.findViewById(R.id.progressWheelLL);
			progressWheelBottom = (MaterialProgressBar) itemView.findViewById(R.id.progressWheel);
			progressWheelBottom.setColorSchemeResources(R.color.progress_wheel_color);
			retryButtonRippleView = (RippleView) itemView.findViewById(R.id.retry_button_ripple_container);
		}

	}

	/**
	 * Inner rather than static, so ripple taps can reach the adapter's listener.
	 */
	public class ProductViewHolder extends RecyclerView.ViewHolder implements RippleView.OnRippleCompleteListener {
		public TextView            blockTextView;
		public TextView            blockDesignerTextView;
		public TextView            txtPrice;
		public TextView            txtPriceDiscounted;
		public TextView            txtDiscount;
		public WrapContentDraweeView blockImageview;
		public LinearLayout mProductRatingContainer;
		public TextView mProductRating, mProductOfferTextView;
		public RippleView rippleView;
		public ImageView imageViewHeart, mRtsLogoPLP, mStarImageView;
		public LinearLayout deleteLL;
		public TextView mCountDownTimerTextViewCounter;
		public TextView mCountDownTimerTextView;
		public ImageView mSyneraCertifiedImageView;
		public RelativeLayout mRtslogoRL;
		RatingBar mRatingBar;

		public ProductViewHolder(View itemView) {

			super(itemView);
			mProductOfferTextView = (TextView) itemView.findViewById(R.id.productOfferTextView);
			blockTextView = (TextView) itemView.findViewById(R.id.searchResultTextView);
			blockImageview = (WrapContentDraweeView) itemView.findViewById(R.id.searchResultImageView);
			blockDesignerTextView = (TextView) itemView.findViewById(R.id.searchResultDesignerTextView);
			txtPrice = (TextView) itemView.findViewById(R.id.currentPriceTextView);
			txtPriceDiscounted = (TextView) itemView.findViewById(R.id.originalPriceTextView);
			txtDiscount = (TextView) itemView.findViewById(R.id.discountTextView);
			mProductRatingContainer = (LinearLayout) itemView.findViewById(R.id.productRatingContainer);
			mProductRating = (TextView) itemView.findViewById(R.id.productRating);
			rippleView = (RippleView) itemView.findViewById(R.id.rippleView);
			imageViewHeart = (ImageView) itemView.findViewById(R.id.imageViewHeart);
			mRatingBar = (RatingBar) itemView.findViewById(R.id.product_rating);

			// Tints the heart red at creation; onBindViewHolder reapplies it because animateButton
			// changes the filter.
			Context context = imageViewHeart.getContext();
			imageViewHeart.getDrawable()
					.setColorFilter(context.getResources().getColor(R.color.red_wishlist), PorterDuff.Mode.MULTIPLY);
			mCountDownTimerTextViewCounter = (TextView) itemView.findViewById(R.id.countDownTimerTextViewCounter);
			mCountDownTimerTextView = (TextView) itemView.findViewById(R.id.countDownTimerTextView);
			mSyneraCertifiedImageView = (ImageView) itemView.findViewById(R.id.syneraCertifiedImageView);
			mStarImageView = (ImageView) itemView.findViewById(R.id.starImageView);
			mRtslogoRL = (RelativeLayout) itemView.findViewById(R.id.rtslogoRL);
			mRtsLogoPLP = (ImageView) itemView.findViewById(R.id.rtsLogoPLP);
			if (rippleView != null) {
				rippleView.setOnRippleCompleteListener(this);
			}
		}

		@Override
		public void onComplete(RippleView rippleView) {
			// Converts the adapter position to a data index. If the holder has no position
			// (NO_POSITION, -1), this becomes -2 and is passed on unchanged.
			int rcviewPosition = getAdapterPosition() - 1;
			switch (rippleView.getId()) {
				case R.id.rippleView:
					mWishlistProductClickListener.onWishlistProductClicked(rcviewPosition);
					break;
			}
		}
	}

	/**
	 * Header holder; only the overflow icon gets a listener, which forwards to onShareButton.
	 */
	public class ShareViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		LinearLayout mShowShareDialogLL;
		ImageView    mShareOverflow;

		public ShareViewHolder(View itemView) {
			super(itemView);
			mShowShareDialogLL = (LinearLayout) itemView.findViewById(R.id.showShareDialogLL);
			mShareOverflow = (ImageView) itemView.findViewById(R.id.shareOverflow);
			mShareOverflow.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			mWishlistProductClickListener.onShareButton();
		}
	}

	/**
	 * Positions passed to these callbacks are data indices into the product list, not adapter
	 * positions.
	 */
	public interface WishlistProductClickListener {
		public void onWishlistProductClicked(int position);

		public void onWishlistProductDeleteClicked(int position);

		public void onShareButton();

		public void onRetryButton();
	}

	/**
	 * Runs two 1000 ms animations together. The heart's tint fades from opaque red to transparent
	 * under SRC_ATOP, while the heart scales 1 to 1.3 to 1 on both axes. The scale set's end
	 * triggers the delete request for the position.
	 */
	private void animateButton(final RecyclerView.ViewHolder holder, final int position) {

		final ProductViewHolder viewHolder = (ProductViewHolder) holder;

		Context context = viewHolder.imageViewHeart.getContext();
		final int red = context.getResources().getColor(R.color.red_wishlist);

		ValueAnimator valueAnimator = ObjectAnimator.ofFloat(1, 0);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(final ValueAnimator animator) {
				final float alphaValue = (float) animator.getAnimatedValue();
				final int color = Utils.adjustAlpha(red,alphaValue);
				viewHolder.imageViewHeart.getDrawable().setColorFilter(color,
						PorterDuff.Mode.SRC_ATOP);
				// The animator finishes on its end value of 0, so this branch runs on the last
				// frame. It restores the MULTIPLY red tint one second later.
				if (alphaValue == 0) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							((ProductViewHolder) holder).imageViewHeart.getDrawable()
									.setColorFilter(((ProductViewHolder) holder)
													.imageViewHeart.getContext().getResources().getColor(R.color.red_wishlist),
											PorterDuff.Mode.MULTIPLY);
						}
					}, 1000);
				}
			}
		});
		valueAnimator.setDuration(1000);
		valueAnimator.start();

		AnimatorSet animatorSet = new AnimatorSet();

		android.animation.ObjectAnimator bounceAnimY = android.animation.ObjectAnimator
				.ofFloat(viewHolder.imageViewHeart, "scaleY", 1, 1.3f, 1);
		bounceAnimY.setDuration(1000);

		android.animation.ObjectAnimator bounceAnimX = android.animation.ObjectAnimator
				.ofFloat(viewHolder.imageViewHeart, "scaleX", 1, 1.3f, 1);
		bounceAnimX.setDuration(1000);

		animatorSet.playTogether(bounceAnimY, bounceAnimX);
		animatorSet.start();
		// The listener is added after start, which still works because the end callback fires
		// after the current frame.
		animatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(final Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				mWishlistProductClickListener.onWishlistProductDeleteClicked(position);
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
	}

	/**
	 * Drops the adapter's reference to the host fragment's listener; the host calls this when it
	 * is destroyed.
	 */
	public void onFragmentdestroy() {
		if(mWishlistProductClickListener !=null ) {
			mWishlistProductClickListener = null;
		}
	}
}

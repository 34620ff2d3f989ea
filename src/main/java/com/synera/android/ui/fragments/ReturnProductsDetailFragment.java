/*
 * Shows one returnable order line as a page of a multi-page return flow, and collects a return
 * quantity, a reason, a comment and, when the hosting activity says the reason needs one, a photo
 * from the gallery or camera. onCreate reads the arguments and the image size bound, and
 * onViewCreated runs initViews, which takes the item from the activity by position and wires each
 * section. Spinner listeners and activity results store the user's choices in fields, and pictures
 * are kept as a Base64 JPEG string plus a filename. Next validates those fields, writes them onto
 * the item, hands it back to the activity and moves on if another page exists. Prev goes back a
 * page, or leaves the screen from the first page.
 */
package com.synera.android.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.andexert.library.RippleView;
import com.synera.android.R;
import com.synera.android.Utils.DensityUtils;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.managers.EventManager;
import com.synera.android.models.orders.LineItem;
import com.synera.android.models.orders.ReturnImage;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.ReturnProductsDetailActivity;
import com.synera.android.ui.widgets.WrapContentDraweeView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Must be hosted by ReturnProductsDetailActivity, because several methods cast getActivity() to
 * it. Any other host makes those casts throw ClassCastException.
 */
public class ReturnProductsDetailFragment extends Fragment {

    private static final String TAG = ReturnProductsDetailFragment.class.getSimpleName();
    /**
     * The two request codes for activity results and the two for permission requests are distinct,
     * so onActivityResult and onRequestPermissionsResult can tell the gallery, camera and
     * permission flows apart.
     */
    private static final int IMAGE_REQUEST = 1001;
    private static final int CAMERA_REQUEST = 1002;
    private static final int STORAGE_PERMISSION_REQUEST = 1003;
    private static final int CAMERA_PERMISSION_REQUEST = 1004;
    /**
     * Static, so all instances share the bound; onCreate overwrites both with the same stored
     * size, which makes the scaling bound square, and 1000 applies only before the first onCreate.
     */
    private static int maxWidth = 1000;
    private static int maxHeight = 1000;
    /**
     * Static and public, so one value is shared by every page; onCreate, initViews and the Next
     * handler each overwrite it, leaving it on the item of whichever page did so last.
     */
    public static LineItem mSelectedReturnableProduct;
    /**
     * Recreated in every onCreate with the current context and used there only to read the return
     * image size.
     */
    private static SharedPreferencesManager mSharedPreferencesManager;
    private Context mContext;
    private ScrollView mReturnProductDetailScrollView;
    private WrapContentDraweeView mProductImage;
    private LinearLayout mVariantsLinearLayout;
    private TextView mTitleTextView;
    private TextView mDesignerTextView;
    private TextView mSubtotalTextView;
    private TextView mQuantityTextView;
    private TextView mAddonsTextView;
    private LinearLayout mLineItemAddons;
    private TextView mTotalTextView;
    private EditText mReturnCommentEditText;
    private RelativeLayout mReturnQuantityLayout;
    private Spinner mReturnQuantitySpinner;
    private Spinner mReturnReasonSpinner;
    private ArrayList<String> mReturnReasons;
    /**
     * Defaults to 1 because the quantity spinner is hidden, and never fires, for items with a
     * quantity of 1 or less; those items are therefore returned with quantity 1.
     */
    private int mReturnQuantity = 1;
    /**
     * Starts empty so valid() rejects it until the reason spinner reports a selection.
     */
    private String mReturnReason = "";
    private RelativeLayout mImproperProductImageLayout;
    private WrapContentDraweeView mImproperProductImage;
    private RippleView mUploadRippleView;
    private RippleView mCaptureRippleView;
    private Bitmap mImproperProductImageBitmap;
    /**
     * mFilename and mImageBase64String together describe the picture to send; both must be
     * non-blank for valid() to pass and for Next to attach a ReturnImage when the reason needs an
     * image.
     */
    private String mFilename = "";
    private String mImageBase64String = "";

    private String[] mRefundTypes;
    private boolean showBank;

    private RippleView mPrevRippleView;
    private RippleView mNextRippleView;
    /**
     * Index of this page's item in the activity, used both to fetch the item and to save it back.
     */
    private int mPosition;
    private View mView;
    /**
     * Written by valid() and read by the Next handler to choose the toast text.
     */
    private String mErrorToastMessage = "";

    public ReturnProductsDetailFragment() {

    }

    @Override
    public void onAttach(Context context) {
        // Kept for onCreate, which builds the preferences manager, and for the toasts in
        // onActivityResult.
        mContext = context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Logger.d("debuglogging", TAG + " : onCreate()");
        super.onCreate(savedInstanceState);

        // Arguments must be present with these exact keys; without a Bundle, getArguments()
        // returns null and this line throws.
        mSelectedReturnableProduct = getArguments().getParcelable("Selected Returnable Product");
        mPosition = getArguments().getInt("Position");

        mSharedPreferencesManager = new SharedPreferencesManager(mContext);
        // Both bounds come from one stored value, so getScaledBitmap keeps the longer side of a
        // large picture at this size.
        maxHeight = maxWidth = mSharedPreferencesManager.getReturnImageSize();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_return_products_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every init method finds its views through mView, so it has to be assigned before
        // initViews runs.
        mView = view;
        initViews();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initViews() {
        // The displayed item is the activity's copy for mPosition rather than the argument parcel,
        // so anything the activity already holds for this position, such as a saved return image,
        // is what gets shown.
        mSelectedReturnableProduct = ((ReturnProductsDetailActivity) getActivity()).getSelectedReturnableProduct(mPosition);

        initScrollView();
        initProductDetails();
        // Runs before initReturnReasonSpinner so that mImproperProductImageLayout is already
        // assigned when the reason listener shows or hides it.
        initImproperProductImage();
        initReturnQuantitySpinner();
        initReturnReasonSpinner();
        initCommentEditText();
        initPrevButton();
        initNextButton();
    }


    private void initScrollView() {
        mReturnProductDetailScrollView = mView.findViewById(R.id.returnReasonsScrollView);
        mReturnProductDetailScrollView.setSmoothScrollingEnabled(true);
        // Puts each page at the top when it is created.
        mReturnProductDetailScrollView.fullScroll(View.FOCUS_UP);
    }

    private void initProductDetails() {

        // The small image URL gets an HTTP scheme added if it has none, so Uri.parse yields a
        // loadable absolute URI.
        String smallM_img_url = Utils.addHttpSchemeIfMissing(mSelectedReturnableProduct.getSizes().getSmallM());
        Uri smallMImageUri = Uri.parse(smallM_img_url);
        mProductImage = mView.findViewById(R.id.imgProduct);
        mProductImage.setCallingClass("RETURNS");
        mProductImage.setImageURI(smallMImageUri);

        // The symbol is chosen from the item's three currency fields by Utils and reused for both
        // the price and the total lines.
        String strCurrencySymbol = Utils.getCurrencySymbol(mSelectedReturnableProduct.getHexSymbol(),
                mSelectedReturnableProduct.getStrCurrencySymbol(), mSelectedReturnableProduct.getCurrencySymbol());

        mTitleTextView = mView.findViewById(R.id.txtTitle);
        mTitleTextView.setText("Title: " + mSelectedReturnableProduct.getTitle());
        mDesignerTextView = mView.findViewById(R.id.txtDesigner);
        mDesignerTextView.setText("Designer: " + mSelectedReturnableProduct.getDesignerName());

        /**
         * Product variants like color and size are not shown for returns
         */
        mVariantsLinearLayout = mView.findViewById(R.id.variantsLL);
        mVariantsLinearLayout.setVisibility(View.GONE);

        mSubtotalTextView = mView.findViewById(R.id.currentPriceTextView);
        mSubtotalTextView.setText("Price: " + strCurrencySymbol + mSelectedReturnableProduct.getPrice());

        mQuantityTextView = mView.findViewById(R.id.txtQuantity);
        // The ordered quantity shown here is also the upper limit of the return quantity spinner.
        mQuantityTextView.setText("Quantity: " + mSelectedReturnableProduct.getQuantity());

        mAddonsTextView = mView.findViewById(R.id.txtAddons);
        mAddonsTextView.setVisibility(View.GONE);
        mLineItemAddons = mView.findViewById(R.id.lineItemAddonsLL);
        mLineItemAddons.setVisibility(View.GONE);

        mTotalTextView = mView.findViewById(R.id.txtTotal);
        mTotalTextView.setText("Total: " + strCurrencySymbol + mSelectedReturnableProduct.getTotal());
    }

    private void initReturnQuantitySpinner() {
        mReturnQuantityLayout = mView.findViewById(R.id.returnQuantityLayout);

        mReturnQuantitySpinner = mView.findViewById(R.id.returnQuantitySpinner);
        int maxQuantity = mSelectedReturnableProduct.getQuantity();
        // Offers every quantity from 1 up to the ordered amount; for a quantity of 3 the list is
        // [1, 2, 3].
        if (maxQuantity > 1) {
            mReturnQuantityLayout.setVisibility(View.VISIBLE);
            ArrayList<Integer> quantities = new ArrayList<>();
            for (int i = 0; i < maxQuantity; ++i) {
                quantities.add(i + 1);
            }
            ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(this.getContext(), android.R.layout.simple_spinner_item, quantities);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            mReturnQuantitySpinner.setAdapter(adapter);
            mReturnQuantitySpinner.setPrompt("Select Quantity");
            mReturnQuantitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Positions are zero-based and the list starts at 1, so picking position 2 of
                    // [1, 2, 3] stores 3.
                    mReturnQuantity = position + 1;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // Falls back to a single unit when the spinner reports no selection.
                    mReturnQuantity = 1;
                }
            });
        }
        else {
            // The section is hidden and no listener is set, so mReturnQuantity stays at its
            // default of 1.
            mReturnQuantityLayout.setVisibility(View.GONE);
        }
    }

    private void initReturnReasonSpinner() {
        mReturnReasonSpinner = mView.findViewById(R.id.orderCancelReasonSpinner);
        // The listener indexes this same list with the spinner position, so the adapter and the
        // stored reason always refer to the same entry.
        mReturnReasons = ((ReturnProductsDetailActivity) getActivity()).getReturnReasons();

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getContext(), android.R.layout.simple_spinner_item, mReturnReasons);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mReturnReasonSpinner.setAdapter(adapter);
        mReturnReasonSpinner.setPrompt("Reason for Return");
        mReturnReasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mReturnReason = mReturnReasons.get(position);

                // Whether a reason needs a picture is decided by the activity; the same call is
                // repeated in valid() and in the Next handler, so all three agree.
                if (((ReturnProductsDetailActivity) getActivity()).isImageRequired(mReturnReason)) {
                    mImproperProductImageLayout.setVisibility(View.VISIBLE);

                    // The 150 ms delay gives the newly visible image section time to be laid out
                    // before scrolling, so the scroll range includes it.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            // Skips the scroll if the fragment has been removed during the delay,
                            // since its views may no longer be usable.
                            if (isAdded()) {

                                // 1000 dp is converted to pixels; ScrollView clamps the target to
                                // its scroll range, so on shorter content this simply scrolls as
                                // far down as it can.
                                int y = DensityUtils.getPxFromDp(1000);
                                mReturnProductDetailScrollView.smoothScrollTo(0, y);
                            }
                        }
                    }, 150);

                }
                else
                    mImproperProductImageLayout.setVisibility(View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Sets a placeholder that valid() treats, ignoring case, as no reason chosen.
                mReturnReason = "Select a Reason";
                mImproperProductImageLayout.setVisibility(View.GONE);
            }
        });
    }

    private void initCommentEditText() {
        mReturnCommentEditText = mView.findViewById(R.id.orderCancelCommentEditText);
        // The Done action is combined with a plain text input type without the multi-line flag, so
        // the keyboard shows Done instead of a newline key.
        mReturnCommentEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mReturnCommentEditText.setRawInputType(InputType.TYPE_CLASS_TEXT);
        // Turning off horizontal scrolling lets the single-line input wrap across the three
        // visible lines.
        mReturnCommentEditText.setHorizontallyScrolling(false);
        mReturnCommentEditText.setLines(3);
    }

    private void initImproperProductImage() {
        mImproperProductImageLayout = mView.findViewById(R.id.improperProductImageLayout);

        mImproperProductImage = mView.findViewById(R.id.improperProductImageView);

        // Restores a picture already stored on the item, so a revisited page keeps its image and
        // passes the image check without a new upload.
        if (mSelectedReturnableProduct.getReturnImage() != null && mSelectedReturnableProduct.getReturnImage().getContent() != null) {
            mImageBase64String = mSelectedReturnableProduct.getReturnImage().getContent();
            mFilename = mSelectedReturnableProduct.getReturnImage().getFilename();
            // NO_WRAP matches the flag used by getBase64StringImage when the content was encoded.
            byte[] bytePic = Base64.decode(mImageBase64String, Base64.NO_WRAP);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytePic, 0, bytePic.length);
            mImproperProductImage.setImageBitmap(bitmap);
        }
        else
            mImageBase64String = "";

        mUploadRippleView = mView.findViewById(R.id.improperProductImageUploadRippleView);
        mUploadRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // Before Android M, permissions are granted at install time, so the chooser opens
                // directly; from M on, a missing permission is requested first and the flow
                // continues in onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        // The result comes back through onRequestPermissionsResult with
                        // STORAGE_PERMISSION_REQUEST, which opens the chooser once the permission
                        // is granted.
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_REQUEST);
                    }
                    else
                        showFileChooser();
                }
                else
                {
                    showFileChooser();
                }
            }
        });

        mCaptureRippleView = (RippleView) mView.findViewById(R.id.improperProductImageCaptureRippleView);
        mCaptureRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
                    }
                    else
                        openCamera();
                }
                else {
                    openCamera();
                }
            }
        });

        // Hidden by default, even when a stored picture was restored; the reason listener shows it
        // only for reasons that need an image.
        mImproperProductImageLayout.setVisibility(View.GONE);
    }

    private void showFileChooser() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The picked image returns through onActivityResult with IMAGE_REQUEST.
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), IMAGE_REQUEST);
    }

    private void openCamera() {
        // No output URI is passed, so the camera app returns only a small bitmap in the "data"
        // extra, which onActivityResult reads.
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_REQUEST);
    }

    /**
     * Explains why the camera is needed; granting requests the permission again with the camera
     * request code, and denying only shows a toast.
     */
    private void showCameraPermissionDailog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.take_picture_permission_text)
                .setPositiveButton(R.string.grant_permissions, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Logger.d("debuglogging", TAG + " : showCameraPermissionDailog() : on positive button clicked");
                        // Uses CAMERA_PERMISSION_REQUEST, so the outcome is handled by the camera
                        // branch of onRequestPermissionsResult.
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
                    }
                })
                .setNegativeButton("Deny", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Toast.makeText(getContext(), "Need Camera Permission to capture photo", Toast.LENGTH_LONG).show();
                    }
                });
        // Create the AlertDialog and show it
        builder.create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case STORAGE_PERMISSION_REQUEST: {
                // This branch checks the current permission state rather than grantResults, so it
                // opens the chooser whenever storage access is granted at this point.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                    showFileChooser();
                else
                    Toast.makeText(getContext(), "Need Storage Permission to upload image", Toast.LENGTH_LONG).show();
                break;
            }
            case CAMERA_PERMISSION_REQUEST: {
                // grantResults can be empty if the request was interrupted, so the length is
                // checked before reading the first entry.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    openCamera();
                else
                    Toast.makeText(getContext(), "Need Camera Permission to capture image", Toast.LENGTH_LONG).show();
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The gallery branch runs only for an OK result that carries a content URI; cancelled
        // picks leave the current picture unchanged.
        if (requestCode == IMAGE_REQUEST && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            Uri path = data.getData();

            String filePath = path.toString();
            Logger.d("debuglogging", TAG + " : onActivityResult() : image from gallery : file path : " + filePath);

            // The filename is the last segment of the URI string; for example, a URI ending in
            // "/media/42" gives "42", which the next check turns into "42.jpg".
            String filename[] = filePath.split("/");
            String pickedFilename = filename[filename.length - 1].trim();

            // Only four exact suffix spellings count, so a name like "a.Jpg" becomes "a.Jpg.jpg".
            if (!(pickedFilename.endsWith(".jpg") || pickedFilename.endsWith(".jpeg") || pickedFilename.endsWith(".JPG") || pickedFilename.endsWith(".JPEG")))
                pickedFilename = pickedFilename + ".jpg";

            Logger.d("debuglogging", TAG + " : onActivityResult() : image file name : " + pickedFilename);
            try {
                mImproperProductImageBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), path);

                // The size is the JPEG-encoded byte count at quality 100, not the pixel count;
                // pictures over 1,000,000 bytes are scaled once to the square bound, and the
                // result is not checked again.
                if (getImageSize(mImproperProductImageBitmap) > (1 * 1000 * 1000))
                    mImproperProductImageBitmap = getScaledBitmap(mImproperProductImageBitmap, maxWidth, maxHeight);

                mImproperProductImage.setImageBitmap(mImproperProductImageBitmap);
                mImageBase64String = getBase64StringImage(mImproperProductImageBitmap);
                // mFilename is assigned only after the bitmap is read and encoded, so an
                // IOException from getBitmap leaves both the previous filename and the previous
                // encoded picture in place.
                mFilename = pickedFilename;
            } catch (IOException e) {
                Logger.d("debuglogging", TAG + " : OnActivityResult() : IOException : " + e.toString());
                e.printStackTrace();
                Toast.makeText(mContext, "Could not read the selected image", Toast.LENGTH_LONG).show();
            }
        }
        else if (requestCode == CAMERA_REQUEST) {
            Logger.d("debuglogging", TAG + " : onActivityResult() : CAMERA REQUEST : result code : " + resultCode);

            if (resultCode == Activity.RESULT_OK) {
                // The filename is set before the bitmap is read, so if reading fails the filename
                // changes while mImageBase64String keeps its previous value.
                mFilename = EventManager.getEmailIdValue() + "cameraimage.jpg";

                try {
                    // If the result has no data or extras, the exception thrown here is caught
                    // below and only a toast is shown.
                    mImproperProductImageBitmap = (Bitmap) data.getExtras().get("data");

                    if (getImageSize(mImproperProductImageBitmap) > (1 * 1000 * 1000))
                        mImproperProductImageBitmap = getScaledBitmap(mImproperProductImageBitmap, maxWidth, maxHeight);

                    mImproperProductImage.setImageBitmap(mImproperProductImageBitmap);
                    mImageBase64String = getBase64StringImage(mImproperProductImageBitmap);
                }
                catch (Exception e) {
                    Logger.d("debuglogging", TAG + " : OnActivityResult() : CAMERA REQUEST : Exception : " + e.toString());
                    e.printStackTrace();
                    Toast.makeText(mContext, "Oops! Try using default camera app", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Compresses the whole bitmap at full quality on every call, so its cost grows with the
     * picture size.
     */
    private long getImageSize(Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Quality 100 matches the encoding in getBase64StringImage, so the measured size matches
        // what is sent before any scaling.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

        return getByteArraySize(bytes);
    }

    /**
     * Returns the number of bytes written to the stream so far.
     */
    private long getByteArraySize(ByteArrayOutputStream bytes) {
        byte[] imageBytes = bytes.toByteArray();

        return imageBytes.length;
    }

    /**
     * Before the bounds are checked, width and height are swapped so that width is always the
     * shorter side, and the result is swapped back at the end. Each side is scaled in proportion to
     * the other. For example, 2500x4000 with a bound of 1000 gives 1000x1600 from the width check.
     * Height is still over the bound, so the height check gives 2500*1000/4000 = 625, and the
     * result is 625x1000.
     */
    private Bitmap getScaledBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // After this swap, width is never larger than height, so each check below works on a known
        // side.
        boolean swapped = false;
        if (width > height) {
            int temp = height;
            height = width;
            width = temp;
            swapped = true;
        }

        int newWidth;
        int newHeight;

        int widthRatio;
        // The other side is scaled by the exact proportion, so the aspect ratio is kept. If the
        // height is still over the bound, the second check brings it down.
        if (width > maxWidth && (widthRatio = width / maxWidth) > 0) {
            // Scale according to width
            newWidth = maxWidth;
            // The product is computed in long so that height times the bound cannot overflow int
            // before the division, and the division truncates toward zero.
            newHeight = (int) ((long) height * maxWidth / width);
        } else {
            newWidth = width;
            newHeight = height;
        }

        int heightRatio;
        // Because width is the shorter side, the width check leaves newHeight at or above the
        // bound, so with a square bound this check sets the final size unless the sides are equal;
        // 2000x2000 stops at 1000x1000 after the width check.
        if (newHeight > maxHeight && (heightRatio = height / maxHeight) > 0) {
            // Height still too large, scale according to height
            newWidth = (int) ((long) width * maxHeight / height);
            newHeight = maxHeight;
        }

        // Restores the original orientation, so a 4000x2500 landscape picture ends as 1000x625.
        if (swapped) {
            int temp = newHeight;
            newHeight = newWidth;
            newWidth = temp;
        }

        Logger.d("debuglogging", TAG + " : getScaledBitmap() : width : " + newWidth + ", height : " + newHeight);
        // The true flag asks for filtered scaling, which smooths the downscaled picture.
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    private String getBase64StringImage(Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Encodes at full quality, so the Base64 string is the same byte size that getImageSize
        // measured.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

        Logger.d("imagesize", "Compressed 100% : " + 0L);

        // NO_WRAP leaves out line breaks, which keeps the string on one line for the ReturnImage
        // content and matches the decode flag used when restoring it.
        String encodedImage = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);

        Logger.d("debuglogging", TAG + " : getBase64StringImage() : encodedImage string : " + encodedImage);
        return encodedImage;
    }

    private void initPrevButton() {
        mPrevRippleView = mView.findViewById(R.id.prev_ripple_view);
        mPrevRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // Page 0 is the first page, so Prev there leaves the screen through the activity's
                // back handling instead of paging.
                if (((ReturnProductsDetailActivity) getActivity()).getCurrentPage() > 0) {
                    ((ReturnProductsDetailActivity) getActivity()).onPrevButtonClicked();
                }
                else {
                    // Leaves through the activity's back handling without saving this page's
                    // entries.
                    getActivity().onBackPressed();
                }
            }
        });
    }

    private void initNextButton() {
        mNextRippleView = mView.findViewById(R.id.next_ripple_view);
        mNextRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // On failure, valid() has already written the message shown in the else branch.
                if(valid()) {
                    // The item is fetched again so the edits land on the activity's current object
                    // for this position and not on the shared static copy another page may have
                    // replaced.
                    mSelectedReturnableProduct = ((ReturnProductsDetailActivity) getActivity()).getSelectedReturnableProduct(mPosition);

                    mSelectedReturnableProduct.setReturnQuantity(mReturnQuantity);
                    mSelectedReturnableProduct.setReturnReason(mReturnReason);
                    String returnComment = mReturnCommentEditText.getText().toString().trim();
                    mSelectedReturnableProduct.setReturnComment(returnComment);

                    // The picture is attached only when the reason needs one and both its parts
                    // are non-blank; otherwise setReturnImage is not called and whatever image the
                    // item already held stays on it.
                    if (((ReturnProductsDetailActivity) getActivity()).isImageRequired(mReturnReason)
                            && mFilename != null && !mFilename.trim().equals("")
                            && mImageBase64String != null && !mImageBase64String.trim().equals("")) {
                        ReturnImage returnImage = new ReturnImage();
                        returnImage.setFilename(mFilename);
                        returnImage.setContent(mImageBase64String);
                        returnImage.setContent_type("image/jpeg");

                        Logger.d("debuglogging", TAG + " : initNextButton() : filename : " + mFilename);
                        mSelectedReturnableProduct.setReturnImage(returnImage);
                    }
                    ((ReturnProductsDetailActivity) getActivity()).saveSelectedReturnableProductsList(mSelectedReturnableProduct, mPosition);

                    // The activity advances only when another page exists; on the last page, Next
                    // saves the item without navigating away from this code.
                    if (((ReturnProductsDetailActivity) getActivity()).getCurrentPage() + 1 < ((ReturnProductsDetailActivity) getActivity()).getTotalPages()) {
                        ((ReturnProductsDetailActivity) getActivity()).onNextButtonClicked();
                    }
                }
                else {
                    // Falls back to a general message if valid() left no specific text.
                    if (mErrorToastMessage != null && !mErrorToastMessage.trim().equals(""))
                        Toast.makeText(getActivity(), mErrorToastMessage, Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(getActivity(), "All fields are mandatory", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Checks run in order (quantity, then reason, then image), and the first failure sets the only
     * message shown; success clears the message.
     */
    private boolean valid() {
        if (mReturnQuantity <= 0) {
            mErrorToastMessage = "Return Quantity is Mandatory";
            return false;
        }
        // Rejects a blank reason and the placeholder set when the spinner has no selection.
        if (mReturnReason == null || mReturnReason.trim().equals("") || mReturnReason.trim().equalsIgnoreCase("select a reason")) {
            mErrorToastMessage = "Return Reason is mandatory";
            return false;
        }
        // Uses the same activity rule and the same non-blank tests as the Next handler, so
        // whenever this passes for a reason that needs an image, Next attaches that picture.
        if(((ReturnProductsDetailActivity) getActivity()).isImageRequired(mReturnReason)
                && (mFilename == null || mFilename.trim().equals("") || mImageBase64String == null || mImageBase64String.trim().equals(""))) {
            mErrorToastMessage = "Please upload proper image";
            return false;
        }
        // Clears the old message so a later failure cannot show stale text.
        mErrorToastMessage = "";
        return true;
    }
}

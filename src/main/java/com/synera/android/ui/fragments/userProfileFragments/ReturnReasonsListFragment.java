/*
 * Loads the list of return reasons from a server and builds a list adapter in which the user picks
 * a reason for each line item and can attach a photo. On view creation, getReasons sends a GET
 * request. setReasonsData turns the response into two parallel arrays, setRecyclerViewContent
 * combines them with the fragment arguments into a ReturnReasonsListAdapter, and the host activity
 * is told to show its button. A failed or unreadable response shows a toast or the no-internet
 * panel and tags an analytics event, and the retry ripple sends the request again. The adapter
 * calls back into showFileChooser or openCamera, and onActivityResult shrinks, Base64-encodes and
 * returns the chosen picture to the adapter.
 */
package com.synera.android.ui.fragments.userProfileFragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.models.orders.LineItem;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.VolleySingleton;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.ReturnReasonsActivity;
import com.synera.android.ui.adapters.ReturnReasonsListAdapter;
import com.synera.android.ui.widgets.MaterialProgressBar;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the retry button's ripple listener and as the adapter's ImageChooserListener, so the
 * adapter reaches the gallery, the camera and permissions through this fragment.
 */
public class ReturnReasonsListFragment extends Fragment implements RippleView.OnRippleCompleteListener,ReturnReasonsListAdapter.ImageChooserListener{
    private static final String TAG=ReturnReasonsListFragment.class.getSimpleName();
    private RelativeLayout mConnectionContainer;
    private MaterialProgressBar mProgressWheel;
    private LinearLayout mProgressWheelLL,mNoInternetLL;
    private RelativeLayout mMainRLL;
    AnimationSet mAnimationSet;
    private RecyclerView mReturnReasonRecyclerView;
    private ReturnReasonsListAdapter mReturnReasonsListAdapter;
    private SharedPreferencesManager mSharedPreferencesManager;
    ArrayList<String> successMessages=new ArrayList<>();
    private String strId;
    private String strChoice = "";
    private int selectedPosition = 0;
    /**
     * Parallel to mReasonsShowImageArray: index i of both arrays describes the same reason, and
     * index 0 is a placeholder.
     */
    JSONArray mReasonsArray;
    JSONArray mReasonsShowImageArray;
    String orderId;
    String designerId;
    String source;
    LineItem mLineItem;
    int totalItems = 0;
    private ProgressDialog mProgressDialog;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing false means the set does not share one interpolator, so each fade added later
        // keeps its own. The same set is reset and refilled on every state change.
        mAnimationSet = new AnimationSet(false);
    }

    /**
     * The bundle must carry lineItemsArray, imageUrlArray, count, designerId, orderId, source,
     * successMessages and showBank. They are read only after reasons arrive, and a missing key
     * reaches the adapter as null, 0 or false.
     */
    public static ReturnReasonsListFragment newInstance(Bundle bundle) {
        ReturnReasonsListFragment returnReasonsListFragment = new ReturnReasonsListFragment();
        returnReasonsListFragment.setArguments(bundle);
        return returnReasonsListFragment;
    }
    private ArrayList<String> lineItemArray;
    private ArrayList<String>imageUrlArray;
    Bundle bundle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_return_reasons_list,container,false);
        return  view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
         // Created before initViews because initViews starts the request, and the adapter built
         // from its response needs this manager.
         mSharedPreferencesManager=new SharedPreferencesManager(getActivity());
        // The request starts before the no-internet and progress views are looked up. Volley
        // delivers its callbacks later on the main thread, so those views exist by the time a
        // callback runs.
        initViews(view);
        initNoInternetView(view);
        initProgressWheel(view);
    }


    /**
     * Builds a new adapter every time reasons load, so a retry replaces the old adapter and its
     * state rather than merging into it.
     */
    private void setRecyclerViewContent(JSONArray reasonsArray, JSONArray showImageArray) {
        bundle=getArguments();
        lineItemArray=bundle.getStringArrayList("lineItemsArray");
        imageUrlArray=bundle.getStringArrayList("imageUrlArray");
        totalItems=bundle.getInt("count");
        designerId=bundle.getString("designerId");
        orderId=bundle.getString("orderId");
        source=bundle.getString("source");
        successMessages=bundle.getStringArrayList("successMessages");
        boolean showBankDetails=bundle.getBoolean("showBank");
        mReturnReasonsListAdapter = new ReturnReasonsListAdapter(getContext(), totalItems,lineItemArray,imageUrlArray,reasonsArray,showImageArray,mSharedPreferencesManager,designerId,orderId,source,this,showBankDetails,successMessages,mReturnReasonRecyclerView);
        mReturnReasonRecyclerView.setAdapter(mReturnReasonsListAdapter);
        mReturnReasonsListAdapter.notifyDataSetChanged();
    }
    private void initViews(View view) {
        mReturnReasonRecyclerView = (RecyclerView) view.findViewById(R.id.ReturnReasonRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mReturnReasonRecyclerView.setLayoutManager(layoutManager);
        mMainRLL=(RelativeLayout) view.findViewById(R.id.mainRLL);
        // Stays hidden until reasons have loaded. The progress wheel is what shows meanwhile.
        mMainRLL.setVisibility(View.GONE);
        getReasons();
    }

    public void onReturnProductClicked() {
        // The adapter exists only after a successful load, so a click before that does nothing.
        if (null != mReturnReasonsListAdapter) {
            mReturnReasonsListAdapter.onReturnProductClicked();
        }
    }
    private void initNoInternetView(View view) {
        mConnectionContainer = (RelativeLayout) view.findViewById(R.id.connectionContainerReturnReasons);
        mNoInternetLL  = (LinearLayout) view.findViewById(R.id.noInternetLL);
        mNoInternetLL.setVisibility(View.GONE);
        RippleView retryRippleView = (RippleView) view.findViewById(R.id.retry_button_ripple_container);
        retryRippleView.setOnRippleCompleteListener(this);
    }
    private void initProgressWheel(View view) {
        mProgressWheelLL = (LinearLayout) view.findViewById(R.id.progressWheelLL);
        mProgressWheel = (MaterialProgressBar) view.findViewById(R.id.progressWheel);
        mProgressWheel.setColorSchemeResources(R.color.progress_wheel_color);
    }
    private void getReasons() {
        RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();

        String url;

        // The staging flag chooses both the base URL here and the token in getHeaders, so a
        // staging server is always sent the staging token.
        if (new SharedPreferencesManager(getActivity()).getStagingApkTest()) {
            url = new SharedPreferencesManager(getActivity()).getServerIp()+"return_reason";
        } else {
            url = "https://api.shop.example/api/v1/return_reason";
        }

        StringRequest getReasonRequest = new StringRequest(StringRequest.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // An empty body is skipped. Neither the success path nor the failure path runs, so
                // no event is tagged and the screen keeps its loading state.
                if (!response.equalsIgnoreCase("")) {
                    setReasonsData(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onReasonLoadFailed(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<>();
                SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(getActivity());
                headers.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
                if (sharedPreferencesManager.getStagingApkTest()) {
                    headers.put("Token", getString(R.string.staging_token));
                } else {
                    headers.put("Token", getString(R.string.token));
                }
                headers.put("app_source", NetworkUtil.getSource());
                headers.put("app_version", NetworkUtil.getAppVersion());
                headers.put("Sub-App", EventManager.SUB_APP);

                return headers;
            }
        };
        // 15000 ms timeout, zero retries and a backoff multiplier of 1. A timeout goes straight to
        // onReasonLoadFailed.
        getReasonRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1));
        requestQueue.add(getReasonRequest);

    }
    /**
     * Any exception in this method leads to the failure path and the no-internet panel. That
     * includes a missing "reasons" object and a host that is not a ReturnReasonsActivity, since
     * the cast below throws.
     */
    private void setReasonsData(String response) {
        try {
            JSONObject responseJSONObject = new JSONObject(response);
            mReasonsArray = new JSONArray();
            // Slot 0 is the prompt row, and its show-image flag is false. Real reasons start at
            // index 1.
            mReasonsArray.put(0, "Select a Reason");
           JSONObject jsonObject=responseJSONObject.getJSONObject("reasons");
           Iterator<String> itr=jsonObject.keys();
            mReasonsShowImageArray = new JSONArray();
            mReasonsShowImageArray.put(0,false);
            Logger.d("Keys",String.valueOf(itr));
            Logger.d("length",String.valueOf(jsonObject.length()));
            // Keys follow the order of the JSONObject iterator. For example {"Damaged":true,"Wrong
            // size":false} gives ["Select a Reason","Damaged","Wrong size"] and [false,true,false]
            // when the keys come in that order.
            while(itr.hasNext()){
                String key=itr.next();
                mReasonsArray.put(key);
                mReasonsShowImageArray.put(jsonObject.get(key));
            }

            setRecyclerViewContent(mReasonsArray, mReasonsShowImageArray);
            ((ReturnReasonsActivity) getActivity()).showButton();

            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mMainRLL));
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
            // The wheel is hidden directly, without waiting for any animation.
            mProgressWheelLL.setVisibility(View.GONE);

            tagReasonsLoadedSuccessfully();
        } catch (Exception e) {
            e.printStackTrace();
            // The raw response text goes into the crash report, so a body that cannot be parsed
            // can be seen there.
            CrashReportManager.logException(0, TAG, "Setting reasons issue", e);

            Crashlytics.logException(new Throwable(TAG+" Response issue "+response+"\n"+e.toString()));
            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetLL));
        }
    }

    /**
     * Looks up selectedPosition in the show-image flags. Index 0 is the placeholder with false. An
     * index out of range or a value that is not a boolean throws JSONException, which is caught,
     * so the result is false.
     */
    private boolean isImproperProductImageRequired() {
        try {
            if (mReasonsShowImageArray.getBoolean(selectedPosition)) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }


    private void onReasonLoadFailed(VolleyError error) {
        // Once the fragment is detached getActivity() can be null, so the toast and view changes
        // are skipped. The failure event is still tagged below.
        if (isAdded()) {
            // NoConnectionError means the device could not connect at all. Every other error,
            // timeouts included, shows the server-error message.
            if (error instanceof NoConnectionError) {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.check_connection), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.internal_server_error), Toast.LENGTH_SHORT).show();

            }
            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetLL));
        }
        tagReturnReasonsLoadingFailed(error);
    }


    private void tagReturnReasonsLoadingFailed(VolleyError error) {
        HashMap<String, String> options = new HashMap<>();

        options.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        if (error != null) {
            // A Volley error with no HTTP response, such as a timeout or no connection, has a null
            // networkResponse, so only the email entry is sent.
            if (error.networkResponse != null) {
                options.put("Response Code", String.valueOf(error.networkResponse.statusCode));
                // Decodes the body with the platform default charset.
                options.put("Response", new String(error.networkResponse.data));
            }
        }


        EventManager.tagEvent("Return Reasons Loading Failed", options);
    }

    private void tagReasonsLoadedSuccessfully() {
        HashMap<String, String> options = new HashMap<>();

        options.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());


        EventManager.tagEvent("Return Reasons Loaded Successfully", options);
    }


    @Override
    public void onComplete(RippleView rippleView) {
        // Only the retry ripple is registered with this listener. It swaps the panel for the wheel
        // and sends the same request again.
        switch (rippleView.getId()) {
            case R.id.retry_button_ripple_container:
                mAnimationSet.reset();
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetLL));
                mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));
                getReasons();
                break;
        }
    }

    private int PICK_IMAGE_REQUEST = 1;
    private Integer positionid;
    @Override
    public void showFileChooser(Integer position) {
        // Saved because the result comes back in onActivityResult, and the adapter needs to know
        // which row the picture belongs to.
        positionid=position;
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
    }

    private ReturnReasonsListAdapter.ProductDetailsViewHolder selectedHolder;
    private static final int CAMERA_PERMISSION_REQUEST = 1001;

    @Override
    public void openCamera(ReturnReasonsListAdapter.ProductDetailsViewHolder selectedHolder) {
        // Saved so that onRequestPermissionsResult can call this method again with the same holder
        // once permission is granted.
        this.selectedHolder=selectedHolder;
        // Before API 23, camera permission is granted at install time, so the camera intent is
        // launched directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(cameraIntent, CAMERA_REQUEST);
            }
            else if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                showCameraPermissionDailog();
            } else {
                requestPermissions(new String[]{Manifest.permission.CAMERA},
                        CAMERA_PERMISSION_REQUEST);
            }
        }
        else {
            Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(cameraIntent, CAMERA_REQUEST);
        }
    }
    private void showCameraPermissionDailog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Tapping the positive button sends the same permission request as the direct path, so its
        // result reaches onRequestPermissionsResult too.
        builder.setMessage(R.string.take_picture_permission_text).setPositiveButton(R.string.grant_permissions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestPermissions(new String[]{Manifest.permission.CAMERA},
                        CAMERA_PERMISSION_REQUEST);
            }
        }).setNegativeButton("Deny", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(getContext(), "Need Camera Permission to capture photo", Toast.LENGTH_LONG).show();
            }
        });


        AlertDialog dialog = builder.create();
        dialog.show();

    }
    private long getImageSize(Bitmap bitmap) {
        // Measures the bitmap by its quality-100 JPEG size, the same encoding later sent as
        // Base64, so the 1000000-byte check matches what is uploaded.
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bao);
        return getByteArraySize(bao);
    }
    private long getByteArraySize(ByteArrayOutputStream bao) {
        byte[] b = bao.toByteArray();
        return b.length;
    }
    // Both ratios are taken from the original dimensions of the bitmap
    private Bitmap getScaledBitmap(Bitmap bitmap,int maxWidth,int maxHeight){
        int width=bitmap.getWidth();
        int height=bitmap.getHeight();
        int newWidth=width;
        int newHeight=height;
        // Example: for 1000x2000 within 250x350, the width is over, so the height becomes
        // 2000*250/1000=500 and the width 250. Then 500>350, so the width becomes
        // 1000*350/2000=175 and the height 350, giving 175x350 with the aspect ratio kept.
        if(width>maxWidth && width/maxWidth>0){
            // The cast to long keeps height*maxWidth from overflowing int on large images before
            // the division.
            newHeight=(int)((long)height*maxWidth/width);
            newWidth=maxWidth;
        }
        if(newHeight>maxHeight && height/maxHeight>0){
            newWidth=(int)((long)width*maxHeight/height);
            newHeight=maxHeight;
        }
        Bitmap scaledBmp=Bitmap.createScaledBitmap(bitmap,newWidth,newHeight,true);
        return scaledBmp;
    }
    private String getBase64StringImage(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        Logger.d("imagesize","Compressed 100% : "+0);
        byte[] imageBytes = baos.toByteArray();
        // Base64.DEFAULT breaks the output into lines with newline characters, so the receiver
        // must accept wrapped Base64.
        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        return encodedImage;


    }
    private static final int CAMERA_REQUEST = 1888;
    private Bitmap mImproperProductImageBitmap;
    private String mFilename = "", mImageBase64String = "";
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A gallery pick is handled only when a URI came back. A cancelled chooser gives a result
        // other than RESULT_OK and is ignored.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            String imageSourceUrl=uri.toString();
            String[] imageUrlSegments=imageSourceUrl.split("/");
            int totalSegments=imageUrlSegments.length;
            mFilename=imageUrlSegments[totalSegments-1];
            Logger.d("ReturnReasonsFragment","image file name : "+mFilename);

            try {
                mImproperProductImageBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
                // Only images whose JPEG size is over 1000000 bytes are scaled to fit within
                // 250x350. Smaller ones are encoded at their full size.
                if(getImageSize(mImproperProductImageBitmap)>1000000){
                    mImproperProductImageBitmap=getScaledBitmap(mImproperProductImageBitmap,250,350);
                }
                mImageBase64String = getBase64StringImage(mImproperProductImageBitmap);

                // Passes the bitmap, name and Base64 text together to the adapter, which files
                // them under the row that showFileChooser saved.
                mReturnReasonsListAdapter.onImageSelected(mImproperProductImageBitmap, mFilename, mImageBase64String,positionid);

            } catch (IOException e) {
                Logger.d("ReturnReasonsFragment", "OnActivityResults : IOException caught : " + e.toString());
                e.printStackTrace();
            }
        }else if(requestCode == CAMERA_REQUEST  && resultCode == Activity.RESULT_OK){
            mFilename="cameraimage";
            try {
                // Without EXTRA_OUTPUT, the camera app returns its picture as a bitmap under the
                // "data" extra. A null intent or a missing extra throws, and the catch below logs
                // it.
                mImproperProductImageBitmap = (Bitmap) data.getExtras().get("data");
                if(getImageSize(mImproperProductImageBitmap)>1000000){
                    mImproperProductImageBitmap=getScaledBitmap(mImproperProductImageBitmap,250,350);
                }
                mImageBase64String = getBase64StringImage(mImproperProductImageBitmap);

                // This uses positionid, the last value stored by showFileChooser. openCamera
                // records only the holder.
                mReturnReasonsListAdapter.onImageSelected(mImproperProductImageBitmap, mFilename, mImageBase64String,positionid);

            } catch (Exception e) {
                Logger.d("ReturnReasonsFragment", "OnActivityResults : Camera Exception caught : " + e.toString());
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode==CAMERA_PERMISSION_REQUEST){
            // An empty grantResults array means the request was interrupted, and that is treated
            // like a denial.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                // Calls openCamera again, and now the granted check passes and the camera opens
                // for the saved holder.
                openCamera(selectedHolder);
            }
            else{
                Toast.makeText(getContext(), "Need Camera Permission to capture photo", Toast.LENGTH_LONG).show();
            }
        }
    }
}

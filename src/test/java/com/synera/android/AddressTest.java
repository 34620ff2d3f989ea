/*
 * Drives the address screens end to end under Robolectric. Each test signs in, seeds addresses
 * over HTTP with call, opens activities, types into fields, fires ripple listeners and clicks,
 * then checks both the screens and what the server returns. Screens are chained by reading the
 * intent one activity started (started), building that activity from the intent (open) and handing
 * its result back to the starter (answer). setUp gives every test its own backend and points the
 * app's preferences at it; tearDown stops it. The main looper is advanced together with real
 * sleeps, so work on other threads can finish and post back.
 */
package com.synera.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.google.android.material.tabs.TabLayout;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.network.ApiClient;
import com.synera.android.network.Headers;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.ui.activities.AddAddressActivity;
import com.synera.android.ui.activities.AddBillingShippingActivity;
import com.synera.android.ui.activities.ChangeAddressActivity;
import com.synera.android.ui.activities.EditAddressActivity;
import com.synera.android.ui.activities.PaymentActivity;
import com.synera.android.ui.activities.SelectCountryActivity;
import com.synera.android.ui.activities.SelectStateActivity;
import com.synera.android.ui.activities.UserProfile_AddAddressActivity;
import com.synera.android.ui.activities.UserProfile_AddBillingShippingActivity;
import com.synera.android.ui.activities.UserProfile_EditAddressActivity;
import com.synera.android.ui.activities.UserProfile_ViewAddressActivity;
import com.synera.android.ui.activities.ViewAddressActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import backend.Backend;

/** Addresses: the checkout list and forms, the pickers, place search, and My Addresses, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    /**
     * Base URL that call prefixes to every path; it uses the same /api/v1/ path layout as the
     * server address written in setUp.
     */
    private static final String API = "https://api.store.example/api/v1/";
    private Backend mBackend;
    private SharedPreferencesManager mPreferences;

    @Before
    public void setUp() throws Exception {
        // Port 0 is passed to start, and the port the backend actually reports through port() is
        // the one written into the server address below.
        mBackend = Backend.start(0);
        mPreferences = new SharedPreferencesManager(RuntimeEnvironment.getApplication());
        // Both settings must be in place before any screen or request runs, because every test
        // reads them when it signs in or opens an activity.
        mPreferences.setStagingApkTest(true);
        mPreferences.setServerIp("http://127.0.0.1:" + mBackend.port() + "/api/v1/");
    }

    @After
    public void tearDown() {
        // Runs after each test, so no backend outlives the test that started it.
        mBackend.stop();
    }

    // ---------------------------------------------------------------- helpers

    private static Response call(String path, Request.RequestTypeEnum method, JSONObject body) throws Exception {
        // Headers are fetched on every call rather than once, so they reflect whatever login state
        // the app holds at that moment, including after signIn or a sign-out.
        Request.RequestBuilder request = new Request.RequestBuilder(API + path, method).setHeaders(Headers.getRequestHeaders());
        // A null body sends the request with no JSON body; GET and DELETE calls pass null here.
        return new ApiClient().execute(body == null ? request.build() : request.setBodyJson(body).build());
    }

    /** Signs in as the demo user and keeps the login as the login sheet does. */
    private void signIn() throws Exception {
        StartTest.signIn("demo@example.com");
    }

    /** An address saved earlier (from another device): name, first street line, Mumbai 400050. */
    private static void saved(String name, String street) throws Exception {
        JSONObject address = new JSONObject().put("name", name).put("street_address_line_1", street).put("street_address_line_2", "Bandra West")
                .put("city", "Mumbai").put("state", "Maharashtra").put("country", "India").put("pincode", "400050").put("phone", "+919876543210");
        // The address goes under an "address" key; asserting 201 stops the test before any screen
        // opens if seeding fails.
        assertEquals(201, call("user/addresses", Request.RequestTypeEnum.POST, new JSONObject().put("address", address)).getResponseCode());
    }

    private static JSONArray serverAddresses() throws Exception {
        // A 204 reply means the account has no addresses and becomes an empty array, so a caller
        // can check length() == 0 instead of parsing an empty body. Tests index the array in the
        // order the server lists it, the first saved address at 0.
        Response list = call("user/addresses", Request.RequestTypeEnum.GET, null);
        return list.getResponseCode() == 204 ? new JSONArray() : new JSONObject(list.getBody()).getJSONArray("addresses");
    }

    private static void idle(int rounds) throws InterruptedException {
        // Each round moves the main looper's clock on 50 ms and runs what is due, then sleeps 50
        // ms of real time for other threads; idle(10) is thus about half a second of both.
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private static String texts(Activity activity) {
        // Collects every text shown in the window; tests use it both for contains checks and as
        // the failure message, so a failed check prints the screen.
        return StartTest.texts(activity.getWindow().getDecorView());
    }

    /** What a finished ripple does: its completion listener runs. */
    private static void ripple(View view) throws Exception {
        // The completion listener is a private field of RippleView, read by reflection; if none
        // was set the cast gives null and onComplete throws a NullPointerException.
        Field listener = RippleView.class.getDeclaredField("onCompletionListener");
        listener.setAccessible(true);
        ((RippleView.OnRippleCompleteListener) listener.get(view)).onComplete((RippleView) view);
    }

    private static void ripple(Activity activity, int id) throws Exception {
        // Finds the ripple view by id in the activity and fires its listener.
        ripple(activity.findViewById(id));
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String field(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private static Intent started(Activity from, Class<?> expected) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each launch can be
        // checked only once; the class names are compared so a wrong screen fails showing both
        // names.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static Activity open(Intent intent) throws InterruptedException {
        // The activity class is read from the intent itself; setup() takes the activity through
        // create, start and resume, then idle lets its first loads run.
        Activity activity = Robolectric.buildActivity(shadowOf(intent).getIntentClass().asSubclass(Activity.class), intent).setup().get();
        idle(4);
        return activity;
    }

    /** Hands the finished screen's result back to the screen that started it for a result. */
    private static void answer(Activity host, Intent request, Activity finished) throws InterruptedException {
        // The finished screen must be finishing, or its result may not be final yet; receiveResult
        // then delivers its result code and data to the host's onActivityResult for that request.
        assertTrue(finished.isFinishing());
        shadowOf(host).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle(4);
    }

    /** In a country or state picker started from the host: types a filter and picks the named entry. */
    private static void pick(Activity host, Class<?> picker, String typed, String name) throws Exception {
        // Assumes the host has just started the picker, for instance after a click on the country
        // field.
        Intent request = started(host, picker);
        Activity list = open(request);
        type(list, R.id.searchEditText, typed);
        idle(4);
        ListView view = (ListView) list.findViewById(R.id.listView);
        int position = -1;
        // Scans every entry and keeps the last exact match; position stays -1 if the name is not
        // offered.
        for (int i = 0; i < view.getAdapter().getCount(); i++) if (name.equals(view.getAdapter().getItem(i))) position = i;
        // Besides finding the name, requires fewer than 10 entries, so the typed filter must have
        // narrowed the list: "ind" has to leave India among at most nine countries.
        assertTrue(name + " not offered for " + typed, position >= 0 && view.getAdapter().getCount() < 10);
        // No row view is passed; the click listener gets the position as both position and id.
        view.performItemClick(null, position, position);
        answer(host, request, list);
    }

    /** The rows of an address list, all laid out (a phone screen shows about one). */
    private static RecyclerView rows(Activity activity) {
        // Measured and laid out at 1080 by 4000 px with exact specs, so every row gets a bound
        // view holder; laid out only as tall as a phone, rows past the first would have no holder
        // and row() would fail.
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        // Done again on each call, so the rows reflect any change the adapter made since the last
        // one.
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private static String listed(Activity activity) {
        // Texts of the laid-out rows only, not of the whole window.
        return StartTest.texts(rows(activity));
    }

    /** A row of an address list; row 0 is the "add" header. */
    private static View row(Activity activity, int position) {
        // Throws a NullPointerException when no row is bound at that position, for example one
        // past the last address.
        return rows(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean checked(View row, int id) {
        // Reads the check state of the checkbox or radio button with that id in the row, such as
        // the default or ship-here marks.
        return ((CompoundButton) row.findViewById(id)).isChecked();
    }

    /** Answers the pincode dialog the form shows for India. */
    private static void pincode(String pin) throws InterruptedException {
        // The latest dialog must be the pincode prompt; its message is asserted first so any other
        // dialog fails here rather than at the missing field.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Please, enter your pincode below", shadowOf(dialog).getMessage().toString());
        ((EditText) dialog.findViewById(R.id.edit1)).setText(pin);
        // The positive button submits the pin; idle(10) then gives the lookup time to fill the
        // form.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
    }

    /** Home, Account tab, My Account page, My Addresses. */
    private Activity myAddresses() throws Exception {
        signIn();
        // Home is opened with a launcher intent; tab index 3 is the Account tab.
        Activity home = StartTest.start(new Intent(Intent.ACTION_MAIN));
        ((TabLayout) home.findViewById(R.id.bottomTabLayout)).getTabAt(3).select();
        idle(4);
        ripple(home, R.id.myAccountMyAddressesTextView);
        idle(10);
        // Home is returned, not the address screen, because the next screen is the one started
        // from home and is read with started().
        return home;
    }

    /** The checkout's address list, opened from the payment screen's "change address" as the app opens it. */
    private Activity checkoutAddresses() throws Exception {
        signIn();
        // The home screen is started and discarded; only the address list built from the stored
        // addresses is returned.
        StartTest.start(new Intent(Intent.ACTION_MAIN));
        Activity list = open(new Intent(RuntimeEnvironment.getApplication(), ViewAddressActivity.class)
                .putExtra("getAddress", mPreferences.getAddresses()));
        idle(10);
        return list;
    }

    // ---------------------------------------------------------------- checkout address list

    @Test
    public void checkoutListMarksDefaultAndShipToAndReturnsTheChoice() throws Exception {
        signIn();
        // Two addresses are seeded; they appear as rows 1 and 2 after the header.
        saved("Amina Khan", "12 Hill Road");
        saved("Sara Ali", "7 Pali Hill");
        Activity list = checkoutAddresses();
        assertTrue(listed(list), listed(list).contains("Amina Khan") && listed(list).contains("Sara Ali"));
        // The first saved address is both the default and the ship-to address; the second is
        // neither.
        assertTrue(checked(row(list, 1), R.id.markDefault) && checked(row(list, 1), R.id.shipHereRadioButton));
        assertFalse(checked(row(list, 2), R.id.markDefault) || checked(row(list, 2), R.id.shipHereRadioButton));

        // Marking row 2 as default must move the flag on the server: index 0 drops to 0 and index
        // 1 rises to 1.
        row(list, 2).findViewById(R.id.markDefault).performClick();
        idle(10);
        assertEquals(0, serverAddresses().getJSONObject(0).getInt("default"));
        assertEquals(1, serverAddresses().getJSONObject(1).getInt("default"));
        assertTrue(checked(row(list, 2), R.id.markDefault));

        // Ship-here finishes the list at once with RESULT_OK, no idle needed.
        row(list, 2).findViewById(R.id.shipHereRadioButton).performClick();
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // The result carries every address under "addresses", array index being row position minus
        // one; only the picked one, index 1 for row 2, has ship_address_status true.
        JSONArray chosen = new JSONObject(shadowOf(list).getResultIntent().getStringExtra("addressJson")).getJSONArray("addresses");
        assertTrue(chosen.getJSONObject(1).getBoolean("ship_address_status"));
        assertFalse(chosen.getJSONObject(0).getBoolean("ship_address_status"));
    }

    // ---------------------------------------------------------------- add an address

    @Test
    public void addAddressAtCheckoutWithCountryPickerPincodeAndServerFieldErrors() throws Exception {
        signIn();
        saved("Amina Khan", "12 Hill Road");
        Activity list = checkoutAddresses();
        ripple(row(list, 0).findViewById(R.id.viewAddressAddAddressRippleView));
        Intent request = started(list, AddAddressActivity.class);
        Activity form = open(request);

        form.findViewById(R.id.country).performClick();
        // Picking India sets the dial code to +91 and brings up the pincode dialog answered next.
        pick(form, SelectCountryActivity.class, "ind", "India");
        assertEquals("India", field(form, R.id.country));
        assertEquals("+91", field(form, R.id.dialMobileEditText));
        // Pincode 400050 fills state and city, checked right after.
        pincode("400050");
        assertEquals("Maharashtra", field(form, R.id.state));
        assertEquals("Mumbai", field(form, R.id.cityEditText));

        type(form, R.id.nameEditText, "Rehana");
        type(form, R.id.lastNameEditText, "Begum");
        type(form, R.id.addressEditText, "Flat 4, Sea View");
        type(form, R.id.address2EditText, "Carter Road");
        // A 17-digit phone is sent and rejected: the server's field error "Phone is invalid" is
        // shown and the server still holds only the seeded address.
        type(form, R.id.mobileEditText, "98765432101234567");
        ripple(form, R.id.save_ripple_view);
        idle(10);
        assertTrue(texts(form), texts(form).contains("Phone is invalid"));
        assertEquals(1, serverAddresses().length());

        // With a 10-digit phone the save goes through and the form closes.
        type(form, R.id.mobileEditText, "9876501234");
        ripple(form, R.id.save_ripple_view);
        idle(10);
        assertTrue(form.isFinishing());
        JSONObject added = serverAddresses().getJSONObject(1);
        // The server joins first and last name with a space and the two street lines with ",\r\n";
        // the phone is the dial code plus the typed number, +91 and 9876501234 giving
        // +919876501234.
        assertEquals("Rehana Begum", added.getString("name"));
        assertEquals("Flat 4, Sea View,\r\nCarter Road", added.getString("street_address"));
        assertEquals("+919876501234", added.getString("phone"));
        // The stored address list is updated as well as the server.
        assertTrue(mPreferences.getAddresses().contains("Rehana Begum"));
    }

    @Test
    public void firstAddressAtCheckoutGoesOnToPayment() throws Exception {
        signIn();
        StartTest.start(new Intent(Intent.ACTION_MAIN));
        String lineItems = "[{\"design_id\":1001,\"quantity\":1}]";
        // Opened as the checkout opens it for a user with no address yet: isEnabled false and the
        // line items under PRODUCT_DETAILS.
        Activity form = open(new Intent(RuntimeEnvironment.getApplication(), AddBillingShippingActivity.class)
                .putExtra("isEnabled", false).putExtra("PRODUCT_DETAILS", lineItems));
        saveInLondon(form, "Layla", "Hassan");

        // The United Kingdom dial code +44 is prefixed to the typed 7700900123 in the stored
        // phone.
        assertEquals("+44", field(form, R.id.dialMobileEditText));
        assertEquals("+447700900123", serverAddresses().getJSONObject(0).getString("phone"));
        // Saving goes on to payment carrying the same line items unchanged.
        assertEquals(lineItems, started(form, PaymentActivity.class).getStringExtra("PRODUCT_DETAILS"));
        // The stored addresses mark the new address as the ship-to address.
        assertTrue(mPreferences.getAddresses().contains("\"ship_address_status\":true"));
    }

    /** Two-letter names (Al Ng, Li Xu) are saved from My Addresses' add form and from the checkout list's add form. */
    @Test
    public void twoLetterNamesAreSavedFromBothAddForms() throws Exception {
        signIn();
        saved("Amina Khan", "12 Hill Road");
        // My Addresses opens its list here because one address is already saved.
        Activity addresses = open(started(myAddresses(), UserProfile_ViewAddressActivity.class));
        ripple(row(addresses, 0).findViewById(R.id.viewAddressAddAddressRippleView));
        saveInLondon(open(started(addresses, UserProfile_AddAddressActivity.class)), "Al", "Ng");
        // The second address on the server is the one just added, at index 1 after the seeded one.
        assertEquals("Al Ng", serverAddresses().getJSONObject(1).getString("name"));

        // The checkout list is then opened with the updated stored addresses, so the third address
        // lands at index 2.
        Activity list = open(new Intent(RuntimeEnvironment.getApplication(), ViewAddressActivity.class).putExtra("getAddress", mPreferences.getAddresses()));
        idle(10);
        ripple(row(list, 0).findViewById(R.id.viewAddressAddAddressRippleView));
        saveInLondon(open(started(list, AddAddressActivity.class)), "Li", "Xu");
        assertEquals("Li Xu", serverAddresses().getJSONObject(2).getString("name"));
    }

    /** Fills an add form with a London address under the names given and saves it: the form closes. */
    private static void saveInLondon(Activity form, String name, String lastName) throws Exception {
        // The country comes from the picker; state, city and postcode are typed, and no pincode
        // dialog is answered for this country.
        form.findViewById(R.id.country).performClick();
        pick(form, SelectCountryActivity.class, "kingdom", "United Kingdom");
        type(form, R.id.state, "Greater London");
        type(form, R.id.nameEditText, name);
        type(form, R.id.lastNameEditText, lastName);
        type(form, R.id.cityEditText, "London");
        type(form, R.id.pinEditText, "NW1 8AB");
        type(form, R.id.addressEditText, "22 Regent Park Road");
        type(form, R.id.address2EditText, "Primrose Hill");
        type(form, R.id.mobileEditText, "7700900123");
        ripple(form, R.id.save_ripple_view);
        idle(10);
        // The screen text is the failure message, so a validation error that kept the form open
        // shows in the report.
        assertTrue(texts(form), form.isFinishing());
    }

    // ---------------------------------------------------------------- search a place

    @Test
    public void placeSearchSuggestsFromTypedTextAndFillsTheFormFromThePickedPlace() throws Exception {
        signIn();
        saved("Amina Khan", "12 Hill Road");
        Activity list = checkoutAddresses();
        ripple(row(list, 0).findViewById(R.id.viewAddressAddAddressRippleView));
        Activity form = open(started(list, AddAddressActivity.class));
        // The coarse location permission is granted before the search opens, so that screen is not
        // held up asking for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ripple(form, R.id.changeAddressRippleView);
        Intent request = started(form, ChangeAddressActivity.class);
        Activity search = open(request);

        // Typed words are matched as prefixes of the place name parts: "band mum" offers the
        // Bandra West place and leaves out Colaba.
        type(search, R.id.locationEditText, "band mum");
        idle(10);
        assertTrue(texts(search), texts(search).contains("Bandra West, Mumbai, Maharashtra, India"));
        assertFalse(texts(search).contains("Colaba"));
        RecyclerView suggestions = (RecyclerView) search.findViewById(R.id.recyclerView);
        // Measure specs of 0 are UNSPECIFIED; the layout then gives a holder for the first
        // suggestion.
        suggestions.measure(0, 0);
        suggestions.layout(0, 0, 1080, 1000);
        ripple(suggestions.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.addressRippleView));
        assertTrue(search.isFinishing());
        // The search returns only a place id; the form fetches the details itself after the result
        // arrives.
        assertEquals("pl-bandra-west", shadowOf(search).getResultIntent().getStringExtra("place_id"));
        answer(form, request, search);
        // Waits for the pincode to appear, since the place details fill in after answer returns.
        StartTest.waitForText(form, "400050");
        assertEquals("Bandra West, Mumbai, Maharashtra, India", field(form, R.id.addressEditText));
        assertEquals("Mumbai", field(form, R.id.cityEditText));
        assertEquals("Maharashtra", field(form, R.id.state));
        assertEquals("India", field(form, R.id.country));
    }

    // ---------------------------------------------------------------- My Addresses

    @Test
    public void firstAddressFromMyAccountIsBillingAndShippingWithTheStatePicker() throws Exception {
        Activity home = myAddresses();
        // With no saved address, My Addresses starts the billing and shipping form directly
        // instead of the list.
        Activity form = open(started(home, UserProfile_AddBillingShippingActivity.class));
        form.findViewById(R.id.country).performClick();
        pick(form, SelectCountryActivity.class, "united", "United States");
        // For the United States the state comes from a picker started by the form, filtered by
        // "new".
        pick(form, SelectStateActivity.class, "new", "New York");
        assertEquals("New York", field(form, R.id.state));
        type(form, R.id.nameEditText, "Maryam");
        type(form, R.id.lastNameEditText, "Yusuf");
        type(form, R.id.cityEditText, "Brooklyn");
        type(form, R.id.pinEditText, "11201");
        type(form, R.id.addressEditText, "45 Court Street");
        type(form, R.id.address2EditText, "Apt 3");
        type(form, R.id.mobileEditText, "7185550100");
        ripple(form, R.id.save_ripple_view);
        idle(10);

        JSONObject added = serverAddresses().getJSONObject(0);
        assertEquals("United States", added.getString("country"));
        // The first address is saved as the default.
        assertEquals(1, added.getInt("default"));
        // After saving, the form starts the address list, where the new address is row 1 and
        // marked default.
        Activity addresses = open(started(form, UserProfile_ViewAddressActivity.class));
        assertTrue(listed(addresses), listed(addresses).contains("Maryam Yusuf"));
        assertTrue(checked(row(addresses, 1), R.id.markDefault));
    }

    @Test
    public void myAddressesSetDefaultEditAndDelete() throws Exception {
        signIn();
        saved("Amina Khan", "12 Hill Road");
        saved("Sara Ali", "7 Pali Hill");
        Activity home = myAddresses();
        Activity addresses = open(started(home, UserProfile_ViewAddressActivity.class));
        assertTrue(listed(addresses), listed(addresses).contains("Sara Ali"));

        // Row 2 is the second saved address, so the default moves to server index 1 and row 1
        // loses its mark.
        row(addresses, 2).findViewById(R.id.markDefault).performClick();
        idle(10);
        assertEquals(1, serverAddresses().getJSONObject(1).getInt("default"));
        assertTrue(checked(row(addresses, 2), R.id.markDefault) && !checked(row(addresses, 1), R.id.markDefault));

        // Row 1 maps to server index 0; the edit form is filled with its two street lines.
        ripple(row(addresses, 1).findViewById(R.id.editBtn));
        Activity edit = open(started(addresses, UserProfile_EditAddressActivity.class));
        assertEquals("12 Hill Road", field(edit, R.id.addressEditText));
        assertEquals("Bandra West", field(edit, R.id.address2EditText));
        type(edit, R.id.address2EditText, "Khar West");
        ripple(edit, R.id.save_ripple_view);
        idle(10);
        assertTrue(edit.isFinishing());
        // Only the second line changed; the stored street joins both lines with ",\r\n".
        assertEquals("12 Hill Road,\r\nKhar West", serverAddresses().getJSONObject(0).getString("street_address"));

        // Removal asks for confirmation first; the positive button confirms it.
        row(addresses, 1).findViewById(R.id.removeBtn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        // After deletion one address remains, the second one saved, and the list no longer shows
        // the removed row.
        assertEquals(1, serverAddresses().length());
        assertEquals("Sara Ali", serverAddresses().getJSONObject(0).getString("name"));
        assertFalse(listed(addresses).contains("Amina Khan"));
    }

    @Test
    public void unknownPincodeInTheFirstAddressFormOpensTheStatePicker() throws Exception {
        Activity home = myAddresses();
        Activity form = open(started(home, UserProfile_AddBillingShippingActivity.class));
        form.findViewById(R.id.country).performClick();
        pick(form, SelectCountryActivity.class, "ind", "India");
        // A pincode the lookup does not know keeps the typed pin, leaves the city empty and starts
        // the state picker instead.
        pincode("999999");
        assertEquals("999999", field(form, R.id.pinEditText));
        assertEquals("", field(form, R.id.cityEditText));
        // The picker is answered with "go" narrowing to Goa.
        pick(form, SelectStateActivity.class, "go", "Goa");
        assertEquals("Goa", field(form, R.id.state));
    }

    // ---------------------------------------------------------------- error paths

    @Test
    public void checkoutListWithoutAddressesThenWithoutNetwork() throws Exception {
        // The user is signed in with no addresses, so the list shows its problem message in the
        // no-internet panel.
        Activity list = checkoutAddresses();
        assertTrue(texts(list), texts(list).contains("Problem loading data"));
        assertTrue(list.findViewById(R.id.noInternetLL).isShown());

        // With the backend stopped, retry must turn the same panel into the no-connection message.
        mBackend.stop();
        ripple(list, R.id.retry_button_ripple_container);
        StartTest.waitForText(list, "No internet connection");
        assertTrue(list.findViewById(R.id.noInternetLL).isShown());
    }

    @Test
    public void myAddressesWhenTheAddressOrTheSessionIsGoneOnTheServer() throws Exception {
        signIn();
        saved("Amina Khan", "12 Hill Road");
        Activity home = myAddresses();
        Activity addresses = open(started(home, UserProfile_ViewAddressActivity.class));
        int id = serverAddresses().getJSONObject(0).getInt("id");
        // The address is deleted behind the screen's back, so removing its row gets "Address not
        // found" from the server.
        assertEquals(200, call("user/addresses/" + id, Request.RequestTypeEnum.DELETE, null).getResponseCode());
        row(addresses, 1).findViewById(R.id.removeBtn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartTest.waitForText(addresses, "Address not found");

        // Signing out on the server makes the next load of My Addresses fail: home shows the
        // problem message and starts no screen.
        assertEquals(200, call("account/sign_out", Request.RequestTypeEnum.DELETE, null).getResponseCode());
        ripple(home, R.id.myAccountMyAddressesTextView);
        StartTest.waitForText(home, "Problem loading data");
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    // ---------------------------------------------------------------- edit at checkout

    @Test
    public void editAddressFromTheCheckoutList() throws Exception {
        signIn();
        saved("Amina Khan", "12 Hill Road");
        Activity list = checkoutAddresses();
        ripple(row(list, 1).findViewById(R.id.editBtn));
        Activity edit = open(started(list, EditAddressActivity.class));
        // The edit form opens filled with the address's name.
        assertEquals("Amina Khan", field(edit, R.id.nameEditText));
        type(edit, R.id.cityEditText, "Navi Mumbai");
        ripple(edit, R.id.save_ripple_view);
        idle(10);
        assertTrue(edit.isFinishing());
        // The changed city reaches both the server and the stored addresses.
        assertEquals("Navi Mumbai", serverAddresses().getJSONObject(0).getString("city"));
        assertTrue(mPreferences.getAddresses().contains("Navi Mumbai"));
    }

    // Saving a two-line address at checkout without changing it says so and sends nothing.
    @Test
    public void unchangedAddressAtCheckoutIsNotSent() throws Exception {
        signIn();
        saved("Amina Khan", "12 Hill Road");
        Activity list = checkoutAddresses();
        ripple(row(list, 1).findViewById(R.id.editBtn));
        Activity edit = open(started(list, EditAddressActivity.class));
        // Confirms the address really has a second line before saving it unchanged.
        assertEquals("Bandra West", field(edit, R.id.address2EditText));
        ripple(edit, R.id.save_ripple_view);
        idle(10);
        assertEquals("No change in address", ShadowToast.getTextOfLatestToast());
        // The form closes even though no change was made.
        assertTrue(edit.isFinishing());
    }
}

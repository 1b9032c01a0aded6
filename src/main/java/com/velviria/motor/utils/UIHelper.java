/*
 * Starts the app's screens from any Activity, each through a new explicit Intent except the
 * address map, which uses an implicit geo: view. Most screens need nothing from the caller and go
 * through show; the rest carry extras or flags. The coupon, unlock and nearby-bikes screens start
 * for a result, and the result returns to the given activity's onActivityResult under request
 * codes defined on MapsActivity, so the caller must handle those codes. The class holds no state,
 * so calls can come in any order from the main thread.
 */
package com.velviria.motor.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.velviria.motor.activity.CouponActivity;
import com.velviria.motor.activity.CreditsActivity;
import com.velviria.motor.activity.DepositActivity;
import com.velviria.motor.activity.GuideActivity;
import com.velviria.motor.activity.HtmlActivity;
import com.velviria.motor.activity.IdentityActivity;
import com.velviria.motor.activity.LoginActivity;
import com.velviria.motor.activity.MallActivity;
import com.velviria.motor.activity.MapsActivity;
import com.velviria.motor.activity.MarkerClusteringActivity;
import com.velviria.motor.activity.MedalActivity;
import com.velviria.motor.activity.NearbyBikesActivity;
import com.velviria.motor.activity.NickActivity;
import com.velviria.motor.activity.PersonalActivity;
import com.velviria.motor.activity.PointsActivity;
import com.velviria.motor.activity.PutDepositActivity;
import com.velviria.motor.activity.RechargeActivity;
import com.velviria.motor.activity.RefundActivity;
import com.velviria.motor.activity.RefundResonActivity;
import com.velviria.motor.activity.RideResultActivity;
import com.velviria.motor.activity.SettingsActivity;
import com.velviria.motor.activity.SummerAddressActivity;
import com.velviria.motor.activity.SummerRechargeActivity;
import com.velviria.motor.activity.SummerReserveActivity;
import com.velviria.motor.activity.TransactionActivity;
import com.velviria.motor.activity.TripActivity;
import com.velviria.motor.activity.TripDetailActivity;
import com.velviria.motor.activity.UnlockActivity;
import com.velviria.motor.activity.UserActivity;
import com.velviria.motor.activity.WalletActivity;
import com.velviria.motor.db.Ride;
import com.velviria.motor.db.SummerAddress;

/**
 * Opens the app's screens with the extras and request codes they read.
 */
public class UIHelper {

    /**
     * A plain start with no extras, flags or request code, for screens that read nothing from the
     * caller; a screen that needs data or a result must build its own Intent instead.
     */
    private static void show(Activity activity, Class<?> target) {
        activity.startActivity(new Intent(activity, target));
    }

    public static void showMarkerCluster(Activity activity) {
        Intent intent = new Intent(activity, MarkerClusteringActivity.class);
        // If a map-cluster screen is already in the task, the screens above it are finished and
        // that one gets the intent through onNewIntent, so repeated calls do not stack new map
        // screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    public static void showGuide(Activity activity) {
        show(activity, GuideActivity.class);
    }

    public static void showLogin(Activity activity) {
        show(activity, LoginActivity.class);
    }

    public static void showHtml(Activity activity, String title, String url) {
        Intent intent = new Intent(activity, HtmlActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    public static void showCoupon(Activity activity, boolean selectCoupon, boolean checkRide) {
        Intent intent = new Intent(activity, CouponActivity.class);
        intent.putExtra("selectCoupon", selectCoupon);
        intent.putExtra("check_ride", checkRide);
        // The result comes back under SELECT_COUPON_REQUEST; the two extra keys use different
        // spellings ("selectCoupon" and "check_ride"), and each must be kept exactly as written.
        activity.startActivityForResult(intent, MapsActivity.SELECT_COUPON_REQUEST);
    }

    public static void showUnlock(Activity activity) {
        // The outcome of the scan-and-unlock screen returns under SCAN_UNLOCK_REQUEST, just as the
        // nearby-bikes screen below returns under NEARBY_BIKES_REQUEST.
        activity.startActivityForResult(new Intent(activity, UnlockActivity.class), MapsActivity.SCAN_UNLOCK_REQUEST);
    }

    public static void showNearbyBikes(Activity activity) {
        activity.startActivityForResult(new Intent(activity, NearbyBikesActivity.class), MapsActivity.NEARBY_BIKES_REQUEST);
    }

    public static void showIdentity(Activity activity, boolean addIdentity) {
        Intent intent = new Intent(activity, IdentityActivity.class);
        intent.putExtra("addIdentity", addIdentity);
        activity.startActivity(intent);
    }

    public static void showRideDetail(Activity activity, boolean fromList, int position) {
        Intent intent = new Intent(activity, TripDetailActivity.class);
        intent.putExtra("fromList", fromList);
        intent.putExtra("position", position);
        activity.startActivity(intent);
    }

    public static void showRideResult(Activity activity, Ride ride) {
        Intent intent = new Intent(activity, RideResultActivity.class);
        // This putExtra overload only compiles because Ride is Parcelable or Serializable; the
        // whole ride object travels in the intent rather than an id.
        intent.putExtra("ride", ride);
        activity.startActivity(intent);
    }

    public static void showRide(Activity activity, int type) {
        show(activity, TripActivity.class);
    }

    public static void showAddressMap(Activity activity, SummerAddress address) {
        // For lat 31.2, lng 121.5 and name "Main Gate" this gives
        // "geo:31.2,121.5?q=31.2%2C121.5(Main%20Gate)": Uri.encode escapes the comma and the space
        // but leaves the parentheses, which carry the label the map app shows on the pin.
        Uri uri = Uri.parse("geo:" + address.getLat() + "," + address.getLng()
                + "?q=" + Uri.encode(address.getLat() + "," + address.getLng() + "(" + address.getName() + ")"));
        // Any installed app that handles geo: URIs opens it, and no chooser is forced; with no
        // such app, startActivity throws ActivityNotFoundException to the caller.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    public static void showCredits(Activity activity) {
        show(activity, CreditsActivity.class);
    }

    public static void showDeposit(Activity activity) {
        show(activity, DepositActivity.class);
    }

    public static void showMall(Activity activity) {
        show(activity, MallActivity.class);
    }

    public static void showMedal(Activity activity) {
        show(activity, MedalActivity.class);
    }

    public static void showNick(Activity activity) {
        show(activity, NickActivity.class);
    }

    public static void showPersonal(Activity activity) {
        show(activity, PersonalActivity.class);
    }

    public static void showPoints(Activity activity) {
        show(activity, PointsActivity.class);
    }

    public static void showPutDeposit(Activity activity) {
        show(activity, PutDepositActivity.class);
    }

    public static void showRecharge(Activity activity) {
        show(activity, RechargeActivity.class);
    }

    public static void showRechargeList(Activity activity) {
        show(activity, TransactionActivity.class);
    }

    public static void showRefund(Activity activity) {
        show(activity, RefundActivity.class);
    }

    public static void showRefundReason(Activity activity) {
        show(activity, RefundResonActivity.class);
    }

    public static void showSetting(Activity activity) {
        show(activity, SettingsActivity.class);
    }

    public static void showSummerAddress(Activity activity) {
        show(activity, SummerAddressActivity.class);
    }

    public static void showSummerRecharge(Activity activity) {
        show(activity, SummerRechargeActivity.class);
    }

    public static void showSummerReserve(Activity activity) {
        show(activity, SummerReserveActivity.class);
    }

    public static void showUser(Activity activity) {
        show(activity, UserActivity.class);
    }

    public static void showWallet(Activity activity) {
        show(activity, WalletActivity.class);
    }
}

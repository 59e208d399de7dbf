/*
 * Static helpers shared by the screens: unit conversion from dp, dialogs, the keyboard, opening
 * links, text spans, the wind unit label and bar, and the details bottom sheet. The wind label
 * depends on the current user's saved unit through UserManager. populateDetailsBottomSheet fills
 * each line through setSheetText, which hides any line whose text is null or empty.
 */
package com.fenvivio.dronebuddy.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.Spannable;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.fenvivio.dronebuddy.R;
import com.fenvivio.dronebuddy.managers.UserManager;
import com.fenvivio.dronebuddy.models.User;
import com.mapbox.mapboxsdk.geometry.LatLng;

/**
 * ProgressDialog is deprecated in the platform; this silences the warnings its use raises.
 */
@SuppressWarnings("deprecation")
public class UiUtils {

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel for positive values. For example,
        // 10 dp at density 2.625 gives 26.25 + 0.5 = 26.75, which becomes 26.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenHeight() {
        // Uses system resources, so no Context is needed.
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static ProgressDialog createProgressDialog(Context context, String message) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        // Not cancelable, so back does not close it; the caller must dismiss it, for instance
        // through dismissDialog.
        progressDialog.setCancelable(false);
        return progressDialog;
    }

    public static void dismissDialog(Dialog dialog) {
        // Does nothing for a null dialog or one that is not showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void hideKeyboard(Activity activity) {
        // The window token comes from the focused view, so with no focus there is nothing to hide.
        if (activity == null || activity.getCurrentFocus() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }

    public static void openLink(Context context, String url) {
        // An ActivityNotFoundException propagates when no app handles the URL, and a null url
        // throws in Uri.parse.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void openLink(Fragment fragment, String url) {
        fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * The name of the user's wind unit; activity is the screen asking.
     */
    public static String getWindUnit(Context context, Activity activity) {
        // The default branch covers mph and any value not listed.
        switch (UserManager.getInstance().getCurrentUser(context).getDefaultWindSpeed()) {
            case User.WIND_KMH:
                return context.getString(R.string.wind_unit_kmh);
            case User.WIND_MS:
                return context.getString(R.string.wind_unit_ms);
            case User.WIND_KNOTS:
                return context.getString(R.string.wind_unit_knots);
            default:
                return context.getString(R.string.wind_unit_mph);
        }
    }

    /**
     * Once laid out, sets the bar's width to speed / maxSpeed of its parent's inner width.
     */
    public static void setWindProgressWidth(final View view, double speed, double maxSpeed) {
        // The ratio is clamped to 0..1. Speed 15 with max 30 gives 0.5; speed 40 with max 30 gives
        // 1; a max of 0 or less gives 0, avoiding a division by zero.
        final double ratio = maxSpeed > 0 ? Math.min(speed / maxSpeed, 1) : 0;
        // Posted so that it runs after layout. Read right away, the parent's width can still be 0.
        view.post(new Runnable() {
            @Override
            public void run() {
                View parent = (View) view.getParent();
                ViewGroup.LayoutParams params = view.getLayoutParams();
                // For example, a 400 px parent with 16 px padding on each side and a ratio of 0.5
                // gives (400 - 32) × 0.5 = 184 px. The cast truncates.
                params.width = (int) ((parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight()) * ratio);
                view.setLayoutParams(params);
            }
        });
    }

    public static Spannable getSpannableTextFontSize(int start, int end, Spannable spannable, int sizeDp) {
        // true makes sizeDp a dp value. EXCLUSIVE_EXCLUSIVE leaves text inserted at either edge
        // unstyled. The passed spannable itself is changed and returned.
        spannable.setSpan(new AbsoluteSizeSpan(sizeDp, true), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    public static Spannable getSpannableTextColor(int start, int end, Spannable spannable, int colorRes, Context context) {
        // Here colorRes is a resource id resolved to a colour, unlike the colour value
        // populateDetailsBottomSheet takes.
        spannable.setSpan(new ForegroundColorSpan(getColor(context, colorRes)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    public static Spannable getSpannableTextFontFamily(int start, int end, Spannable spannable, int fontRes, Context context) {
        // The font is loaded from resources on each call.
        spannable.setSpan(new TypefaceSpan(ResourcesCompat.getFont(context, fontRes)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Fills layout_details_bottom_sheet inside rootView (or rootView itself). Null or empty texts
     * hide their line; color (a colour value) backs the type label when given.
     */
    public static void populateDetailsBottomSheet(final Activity activity, String name, String distance, String info,
                                                  final String url, String type, Integer color, LatLng point, View rootView) {
        // Each line hides itself when its text is null or empty.
        setSheetText(rootView, R.id.tv_sheet_name, name);
        setSheetText(rootView, R.id.tv_sheet_distance, distance);
        setSheetText(rootView, R.id.tv_sheet_info, info);
        TextView typeView = setSheetText(rootView, R.id.tv_sheet_type, type);
        // The background is applied even when the type line is hidden.
        if (color != null) {
            typeView.setBackgroundColor(color);
        }
        // The click listener is set even when the link line is hidden for an empty url; a hidden
        // view receives no clicks.
        TextView linkView = setSheetText(rootView, R.id.tv_sheet_link, url);
        linkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity opens the link, so it must still be alive when the user taps.
                openLink(activity, url);
            }
        });
        // The coordinates line always has text, so it is always shown, with five decimals and a
        // decimal point, e.g. "51.50735, -0.12776". point must not be null.
        setSheetText(rootView, R.id.tv_sheet_coordinates, Utils.formatString("%.5f, %.5f", point.getLatitude(), point.getLongitude()));
    }

    /**
     * Returns the view so callers can style it further. The id must exist under rootView, or
     * setText throws.
     */
    private static TextView setSheetText(View rootView, int id, String text) {
        TextView textView = rootView.findViewById(id);
        textView.setText(text);
        // GONE rather than INVISIBLE, so a hidden line takes no space.
        textView.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
        return textView;
    }
}

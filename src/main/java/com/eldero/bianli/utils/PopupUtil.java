/*
 * Shows one popup at a time through a static PopupWindow. The popup is either a centred loading
 * spinner or a list of phone numbers that opens the dialler. Every show first dismisses the
 * current popup, so callers end a showLoading with closePopup.
 */
package com.eldero.bianli.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import java.util.ArrayList;

public class PopupUtil {

    /**
     * Holds only the latest popup; showing another replaces this reference.
     */
    public static PopupWindow popupWindow;

    public static void showLoading(View anchor) {
        showViewEvery(new ProgressBar(anchor.getContext()), anchor, Gravity.CENTER, false);
    }

    public static void showViewEvery(View content, View anchor, int gravity, boolean outsideTouchCloses) {
        // Without this, a popup replaced here would stay on screen with no reference left to
        // dismiss it.
        closePopup();
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // false (spinner) takes no focus and ignores outside taps; true (phone list) lets the back
        // key and outside taps dismiss it.
        popupWindow.setFocusable(outsideTouchCloses);
        popupWindow.setOutsideTouchable(outsideTouchCloses);
        // A background drawable is required for outside-tap and back dismissal; transparent keeps
        // the content's own look.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.showAtLocation(anchor, gravity, 0, 0);
    }

    public static void closePopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public static void showPhone(final Activity activity, View anchor, final ArrayList<String> numbers) {
        ListView list = new ListView(activity);
        // White, because the popup window itself is transparent.
        list.setBackgroundColor(Color.WHITE);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, numbers));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismisses first so the popup is gone on return. ACTION_DIAL only pre-fills the
                // dialler; no call is placed.
                closePopup();
                // trim drops surrounding spaces, e.g. " 13800000001 " becomes tel:13800000001.
                Uri uri = Uri.parse("tel:" + numbers.get(position).trim());
                activity.startActivity(new Intent(Intent.ACTION_DIAL, uri));
            }
        });
        showViewEvery(list, anchor, Gravity.CENTER, true);
    }
}

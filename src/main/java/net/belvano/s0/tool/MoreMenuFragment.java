/*
 * Inflates the more_menu layout and hooks its share and close texts to the hosting activity; both
 * handlers cast getActivity() to MainWeb, so the sheet must be shown from a MainWeb or a tap
 * throws ClassCastException.
 */
package net.belvano.s0.tool;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import net.belvano.app.browser.MainWeb;
import net.belvano.s0.R;

/**
 * Bottom sheet opened from the bottom navigation's "more" item: share the current page, or close.
 * Each action closes the sheet through MainWeb.closeBottomView.
 */
public class MoreMenuFragment extends BottomSheetDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.more_menu, container, false);

        TextView tvShare = view.findViewById(R.id.tvMoreShare);
        tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 현재 페이지 공유
                MainWeb mainWeb = (MainWeb) getActivity();
                // Closing comes first, and only then is MainWeb asked for the share dialog, which
                // it builds and shows itself.
                mainWeb.closeBottomView();
                mainWeb.openShareDialog();
            }
        });

        TextView tvClose = view.findViewById(R.id.tvMoreClose);
        // Dismissal is left to MainWeb.closeBottomView rather than done on the fragment itself.
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainWeb) getActivity()).closeBottomView();
            }
        });

        return view;
    }
}

/*
 * Shows a screen whose links come from the app configuration read in onCreate. The logo opens the
 * site address, the support email line opens a mail app if an address is set, and the update view
 * opens the store page for this app's own package. When no activity can handle a link, the error
 * is logged, and the update link also shows a toast.
 */
package ru.weltelor.android.auto.ui.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.utils.library.HtmlUtils;
import ru.weltelor.android.utils.library.mcc.api.info.AppConfig;

public final class UnsupportedFragment extends Fragment {

    public static UnsupportedFragment newInstance() {
        return new UnsupportedFragment();
    }

    AppConfig appInfo;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here because onCreateView and every click listener use it.
        appInfo = App.getExtraInfo();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_unsupported, container, false);

        ImageView logoView = (ImageView) view.findViewById(R.id.logo);
        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri address = Uri.parse(appInfo.getSiteUrl());
                Intent openLink = new Intent(Intent.ACTION_VIEW, address);
                try {
                    startActivity(openLink);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        TextView emailView = (TextView) view.findViewById(R.id.email);
        // TextUtils.isEmpty also covers null, so the email line is hidden when no address is set.
        if (TextUtils.isEmpty(appInfo.getSupportEmail())) {
            emailView.setVisibility(View.GONE);
        } else {
            // Wrapping the address in <u> underlines it, marking it as a link.
            emailView.setText(HtmlUtils.fromHtml("<u>" + appInfo.getSupportEmail() + "</u>"));
            emailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_SENDTO with a mailto URI matches only apps that send email.
                    Intent email = new Intent(Intent.ACTION_SENDTO,
                            Uri.parse("mailto:" + appInfo.getSupportEmail()));
                    try {
                        startActivity(email);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        View updateView = view.findViewById(R.id.update);
        updateView.setOnClickListener(new MarketClickListener());

        return view;
    }

    /**
     * As an inner class it uses the fragment's getActivity and getString. The store address is
     * formatted from a string resource with the package name as its argument.
     */
    public final class MarketClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String appPackageName = getActivity().getPackageName();
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse(getString(R.string.app_market_url, appPackageName)));
            try {
                startActivity(marketIntent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                // Only this link tells the user of the failure, since the store page is how the
                // app gets updated.
                Toast.makeText(getActivity(), R.string.start_market_for_another_app_error, Toast.LENGTH_LONG).show();
            }
        }
    }
}

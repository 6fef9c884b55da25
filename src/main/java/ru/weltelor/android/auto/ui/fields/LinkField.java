/*
 * Variant of the action button field whose layout adds a comment text showing the add_action
 * string, with its tail colored and underlined like a link. A tap on the comment opens the rules
 * page, built from add_rules_url and the config id, with an ACTION_VIEW intent. The button keeps
 * the parent's refresh behavior.
 */
package ru.weltelor.android.auto.ui.fields;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.r74.R;

public final class LinkField extends ActionButtonField {
    protected TextView commentView;

    public LinkField(Context context) {
        super(context);
    }

    @Override
    protected final void initLayout() {
        final LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.field_action_button_ext, this, true);

        commentView = (TextView) view.findViewById(R.id.control_comment);
        actionButton = (Button) view.findViewById(R.id.control_action_button);
        // Repeats the parent's button wiring, because this initLayout replaces the parent's
        // instead of calling it.
        actionButton.setOnClickListener(new ActionClickListener());
    }

    @Override
    protected final void initControl() {
        final int color = ContextCompat.getColor(getContext(), R.color.url_color);
        final String appUrl = getResources().getString(R.string.add_action);
        SpannableString content = new SpannableString(appUrl);
        // The link styling covers characters from offset 57 to the end of the string, so the
        // add_action text must be at least 57 characters long or setSpan throws.
        content.setSpan(new ForegroundColorSpan(color), 57, appUrl.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        content.setSpan(new UnderlineSpan(), 57, appUrl.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        commentView.setText(content);
        commentView.setOnClickListener(new LinkClickListener());
    }

    private final class LinkClickListener implements View.OnClickListener {

        @Override
        public final void onClick(View v) {
            // The config id is formatted into add_rules_url, and App.qualifyUrl turns the result
            // into the final address before it is parsed.
            final Uri uri = Uri.parse(App.qualifyUrl(getResources()
                    .getString(R.string.add_rules_url, App.getConfigId())));
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // When no app can handle the view intent, the exception is printed and the tap does
            // nothing else.
            try {
                getContext().startActivity(intent);
            } catch (final ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Click handler that opens the rules help page. The URL is built from the domain in App extra info
 * and passed through App.qualifyUrl. It is then sent as an ACTION_VIEW intent.
 */
package ru.weltelor.android.auto.ui.views;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import ru.weltelor.android.auto.App;

public final class RulesHelpClickListener implements View.OnClickListener {

    private Context context;

    public RulesHelpClickListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(View v) {
        Uri rulesUri = Uri.parse(
                App.qualifyUrl(String.format("http://%s/help/services/car/rules/",
                        App.getExtraInfo().getDomain())));

        Intent intent = new Intent(Intent.ACTION_VIEW, rulesUri);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }
}

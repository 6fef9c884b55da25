/*
 * Click handler for the save button of the dialog opened by SaveQueryDialog.showLocal. On click it
 * reads the current name from the dialog's text field, queues an AddQueryTask with the rubric,
 * filter and description parameters on the shared query repository, then closes the dialog. The
 * parameters are fixed when the listener is built; only the name is read at click time.
 */
package ru.weltelor.android.auto.ui;

import android.view.View;
import android.widget.TextView;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.api.auto.param.DescParams;
import ru.weltelor.android.auto.api.auto.param.Params;
import ru.weltelor.android.auto.api.auto.param.RubricParams;
import ru.weltelor.android.auto.app.queries.AddQueryTask;
import ru.weltelor.android.auto.app.queries.QueryRepository;
import ru.weltelor.android.auto.r74.R;

public final class SaveQueryClickListener implements View.OnClickListener {
    /**
     * The four fields are captured when showLocal builds the listener and are passed unchanged to
     * AddQueryTask.
     */
    final RubricParams rubricParams;
    final SaveQueryDialog saveQueryDialog;
    final Params params;
    final DescParams descParams;

    public SaveQueryClickListener(SaveQueryDialog saveQueryDialog, RubricParams rubricParams, Params params, DescParams descParams) {
        this.saveQueryDialog = saveQueryDialog;
        this.rubricParams = rubricParams;
        this.params = params;
        this.descParams = descParams;
    }

    @Override
    public final void onClick(View v) {
        // The name is read and trimmed at click time, so edits made after the prefill are used; "
        // Sedan " becomes "Sedan", and an empty name is passed as it is.
        String queryName = ((TextView) this.saveQueryDialog.view.findViewById(R.id.et_str_value)).getText().toString().trim();
        QueryRepository repository = App.getQueryRepository();
        // Runs on deleteLoader, unlike SaveQueryDialog which uses countLoader; the dialog closes
        // without waiting for the save.
        repository.deleteLoader.execute(new AddQueryTask(repository, queryName, this.rubricParams, this.params, this.descParams));
        this.saveQueryDialog.dialog.dismiss();
    }
}

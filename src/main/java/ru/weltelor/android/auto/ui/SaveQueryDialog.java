/*
 * Builds a dialog with one text field for naming a saved search query. show and showLocal prefill
 * the field with the given name, or with the subrubric title when no name is given. Each then
 * shows the dialog and replaces the positive button's click handler. show saves through the
 * repository's countLoader with a SaveQueryCallable, while showLocal hands the save to
 * SaveQueryClickListener along with description params. The view and dialog are built once in the
 * constructor and reused by every show call.
 */
package ru.weltelor.android.auto.ui;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.api.auto.param.DescParams;
import ru.weltelor.android.auto.api.auto.param.Params;
import ru.weltelor.android.auto.api.auto.param.RubricParams;
import ru.weltelor.android.auto.app.queries.QueryRepository;
import ru.weltelor.android.auto.app.queries.SaveQueryCallable;
import ru.weltelor.android.auto.model.objects.RubricRequest;
import ru.weltelor.android.auto.r74.R;

public final class SaveQueryDialog {
    public AlertDialog dialog;
    /**
     * Kept so that the click handlers can read the text field when the user confirms.
     */
    View view;

    public SaveQueryDialog(Context context) {
        this.view = LayoutInflater.from(context).inflate(R.layout.field_text_val, null);
        ((EditText) this.view.findViewById(R.id.et_str_value)).setHint(R.string.save_query_name_hint);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.save_query_title);
        builder.setView(this.view);
        // The buttons start with null listeners, and the real handler is set on the button after
        // show; a handler set that way does not close the dialog, so each handler calls dismiss
        // itself.
        builder.setPositiveButton(17039370, null);
        builder.setNegativeButton(17039360, null);
        this.dialog = builder.create();
        this.dialog.getWindow().setSoftInputMode(5);
    }

    public final void dismiss() {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
    }

    public static String resolveName(RubricParams rubricParams, String queryName) {
        if (TextUtils.isEmpty(queryName)) {
            // A null or empty name is replaced by the catalog title of the rubric and subrubric.
            return App.getCatalogDictionary().getSubrubricTitle(rubricParams.rubric, rubricParams.subrubric);
        }
        return queryName;
    }

    public final void show(final RubricParams rubricParams, final Params params, final String name) {
        fillText(resolveName(rubricParams, name));
        // The dialog must be shown before getButton, because AlertDialog creates its buttons only
        // when it is shown.
        this.dialog.show();
        Button button = this.dialog.getButton(-1);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                String queryName = ((TextView) SaveQueryDialog.this.view.findViewById(R.id.et_str_value)).getText().toString().trim();
                QueryRepository repository = App.getQueryRepository();
                // The RubricRequest carries both the name given to show and the name the user
                // typed, which may differ.
                repository.countLoader.executeWithParams(new SaveQueryCallable(repository, rubricParams, params, queryName),
                        new RubricRequest(rubricParams, name, queryName));
                SaveQueryDialog.this.dialog.dismiss();
            }
        });
    }

    /**
     * For a guest: the query is kept on the device together with its description.
     */
    public final void showLocal(RubricParams rubricParams, Params params, DescParams descParams, String name) {
        fillText(resolveName(rubricParams, name));
        this.dialog.show();
        // Replaces any handler a previous show call set on the same button.
        this.dialog.getButton(-1).setOnClickListener(new SaveQueryClickListener(this, rubricParams, params, descParams));
    }

    public final void fillText(String text) {
        EditText editView = (EditText) this.view.findViewById(R.id.et_str_value);
        editView.setText(text);
        // Selects the whole text, so typing replaces the prefilled name.
        editView.setSelection(0, editView.length());
    }
}

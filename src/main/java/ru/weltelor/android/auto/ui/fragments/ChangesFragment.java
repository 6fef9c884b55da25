/*
 * Shows the text of the app's changes since the version given in the arguments, with a button that
 * tells the host the list is closed. The text is built once, in onCreateView, from
 * App.getChangesInfo(). When that info is absent, an empty text is shown.
 */
package ru.weltelor.android.auto.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.utils.library.changes.ChangesInfo;

/**
 * Список изменений приложения, вышедших после указанной версии.
 */
public final class ChangesFragment extends Fragment {

    /**
     * The host activity must implement this interface; it is told when the list is closed.
     */
    public interface ChangesListener {
        void onChangesDismissed();
    }

    private ChangesListener listener;

    public static ChangesFragment newInstance(int version) {
        Bundle args = new Bundle();
        args.putInt("version", version);
        ChangesFragment fragment = new ChangesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cast without a check, so a host that does not implement ChangesListener fails here with
        // ClassCastException.
        listener = (ChangesListener) getActivity();
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_changes, container, false);

        // Versions go newest first, each with its changes as a bulleted list.
        StringBuilder text = new StringBuilder();
        // Example: versions A with change "x" and B with change "y" give the heading for A, "• x",
        // a blank line, the heading for B and "• y", each ending in a newline.
        ChangesInfo changesInfo = App.getChangesInfo();
        if (changesInfo != null) {
            for (ChangesInfo.Version version : changesInfo.getChangesSince(getArguments().getInt("version"))) {
                // A blank line separates versions; none goes before the first.
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(getString(R.string.changes_version, version.name)).append('\n');
                for (String change : version.changes) {
                    text.append("• ").append(change).append('\n');
                }
            }
        }
        ((TextView) view.findViewById(R.id.changes_text)).setText(text);

        view.findViewById(R.id.changes_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null after onDetach, so a tap after the fragment is detached is ignored.
                if (listener != null) {
                    listener.onChangesDismissed();
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.changes_title);
    }
}

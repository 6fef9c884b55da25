/*
 * Relays callbacks from a RubricController to whichever ChatView is attached, and holds most of
 * them while no view is attached. The constructor registers four inner listeners on the
 * controller. Each listener reads the shared view field when it is called and either calls the
 * matching view method or queues a ChatPendingAction. attachView runs the queue in arrival order.
 * Progress and disconnect callbacks are never queued, so they are lost while no view is attached.
 * destroy releases the controller.
 */
package ru.weltelor.android.auto.ui.presenter;

import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.model.objects.ImageLink;
import ru.weltelor.android.auto.ui.RubricController;

public final class ChatPresenter implements Presenter<ChatPresenter.ChatView> {
    /**
     * Created on the first getFactory call and reused after that.
     */
    public static PresenterFactory<ChatPresenter> factory;
    public ChatView view;
    /**
     * Events that arrived while view was null, in arrival order. FIFO order keeps a later item or
     * rubric update after earlier ones when they are replayed.
     */
    public Queue<ChatPendingAction> pendingActions = new LinkedList<>();
    /**
     * Created with App.getContext() when the presenter is constructed and released in destroy.
     */
    public RubricController connector = new RubricController(App.getContext());

    public ChatPresenter() {
        // The listeners read the view field only when called, so registering them before any view
        // exists is fine: callbacks that come before attach are queued.
        connector.setEmptyListener(new ChatDisconnectListener());
        connector.setItemListener(new ChatMessageListener());
        connector.setSelectionListener(new ChatTextListener());
        connector.setRubricsListener(new ChatMapListener());
    }

    public static PresenterFactory<ChatPresenter> getFactory() {
        if (factory == null) {
            factory = new ChatPresenterFactory();
        }
        return factory;
    }

    @Override
    public final void destroy() {
        connector.release();
    }

    @Override
    public final void attachView(final ChatView view) {
        this.view = view;
        // poll removes each action before running it, so each action is applied once. The view
        // passed in must be non-null, because the actions call it directly.
        while (!pendingActions.isEmpty()) {
            pendingActions.poll().apply(view);
        }
    }

    @Override
    public final void clearView() {
        // Only the reference is dropped. The controller keeps running, and later events go into
        // pendingActions.
        this.view = null;
    }

    public interface ChatView extends PresenterView {
        void showItems(String rubricId, Map<String, ImageLink> rubrics);

        void showProgress(String rubricId, int percent);

        void showItem(String rubricId, ImageLink item);

        void showMessage(String rubricId);

        void showDisconnected();

        void showNotice(String message);

        void showWarning(String message);
    }

    private interface ChatPendingAction {
        void apply(ChatView view);
    }

    private final class ChatDisconnectListener implements RubricController.EmptyListener {
        @Override
        public final void onEmpty() {
            // Not queued, so a disconnect that happens while detached is not shown on attach.
            if (view != null) {
                view.showDisconnected();
            }
        }
    }

    private final class ChatTextListener implements RubricController.SelectionListener {
        @Override
        public final void onSelected(final String selection) {
            if (view != null) {
                view.showNotice(selection);
            } else {
                // The final parameter is captured, so the queued action later shows the same text.
                pendingActions.add(new ChatPendingAction() {
                    @Override
                    public void apply(ChatView view) {
                        view.showNotice(selection);
                    }
                });
            }
        }

        @Override
        public final void onDeselected(final String deselection) {
            if (view != null) {
                view.showWarning(deselection);
            } else {
                pendingActions.add(new ChatPendingAction() {
                    @Override
                    public void apply(ChatView view) {
                        view.showWarning(deselection);
                    }
                });
            }
        }
    }

    private final class ChatMessageListener implements RubricController.ItemListener {
        @Override
        public final void onItemLoaded(final String rubricId, final ImageLink item) {
            if (view != null) {
                view.showItem(rubricId, item);
            } else {
                pendingActions.add(new ChatPendingAction() {
                    @Override
                    public void apply(ChatView view) {
                        view.showItem(rubricId, item);
                    }
                });
            }
        }

        @Override
        public final void onItemStarted(final String rubricId) {
            if (view != null) {
                view.showMessage(rubricId);
            } else {
                pendingActions.add(new ChatPendingAction() {
                    @Override
                    public void apply(ChatView view) {
                        view.showMessage(rubricId);
                    }
                });
            }
        }

        @Override
        public final void onItemProgress(String rubricId, int progress) {
            // Progress is dropped rather than queued. After reattach, the view shows progress only
            // from the next callback.
            if (view != null) {
                view.showProgress(rubricId, progress);
            }
        }
    }

    private final class ChatMapListener implements RubricController.RubricsListener {
        @Override
        public final void onRubricsLoaded(final String rubricId, final Map<String, ImageLink> rubrics) {
            if (view != null) {
                view.showItems(rubricId, rubrics);
            } else {
                // The queued action keeps the map reference as passed in. The presenter does not
                // copy it.
                pendingActions.add(new ChatPendingAction() {
                    @Override
                    public void apply(ChatView view) {
                        view.showItems(rubricId, rubrics);
                    }
                });
            }
        }
    }
}

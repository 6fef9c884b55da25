/*
 * Feeds a RecyclerView with AdvShort rows and an optional trailing footer row that shows progress,
 * an offline notice or an error with a retry action. Positions 0 to n-1 bind through
 * ItemViewHolder, and position n exists only while footerVisible is true and binds through
 * FooterViewHolder. Two kinds of selection coexist: the inherited multi-selection, drawn with the
 * checked background, and a single selectedPosition and selectedItem pair used for the tablet
 * highlight. The base class calls onSelectionChanged after removals, and this class uses it to
 * find the highlighted item again by advId.
 */
package ru.weltelor.android.auto.ui.adapters;

import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collection;

import ru.weltelor.android.auto.model.objects.AdvShort;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.views.AdvertisementShortView;
import ru.weltelor.android.auto.ui.views.LoadingStateFooter;
import ru.weltelor.android.auto.ui.views.NoteView;

public final class AdvShortAdapter extends RecyclerSelectableAdapter<AdvShort, RecyclerView.ViewHolder> {
    /**
     * When true, getItemCount reports one extra row at index items.size(), and getItemViewType
     * maps that row to the footer type 1.
     */
    public boolean footerVisible;
    private View.OnClickListener footerClickListener;
    /**
     * Background for rows that are neither checked nor highlighted; a value of 0 makes
     * setBackgroundResource remove the background.
     */
    private int defaultBackground;
    /**
     * False makes the footer show progress; true makes it show the offline or error form wired to
     * footerClickListener.
     */
    public boolean hasRepeatFooter;
    public String footerMessage;
    /**
     * The item behind selectedPosition, kept so that the highlight can be located again by advId
     * after the list changes.
     */
    private AdvShort selectedItem;
    private String searchText = "";
    private String searchTitle = "";
    private View.OnLongClickListener itemLongClickListener;
    private View.OnClickListener itemClickListener;
    public boolean tabletMode = false;
    /**
     * Index of the single highlighted row, with -1 meaning none; hasSelection treats any index
     * outside the list as no selection.
     */
    public int selectedPosition = -1;

    public final class FooterViewHolder extends RecyclerView.ViewHolder {
        /**
         * The constructor casts the view, so the footer layout's root must be a
         * LoadingStateFooter.
         */
        LoadingStateFooter footer;

        public FooterViewHolder(View view) {
            super(view);
            this.footer = (LoadingStateFooter) view;
        }
    }

    public final class ItemViewHolder extends RecyclerView.ViewHolder {
        public AdvertisementShortView item;
        NoteView note;
        View view;

        /**
         * Looks up the row's item and note children once, so binding does not search the view tree
         * again.
         */
        public ItemViewHolder(View view) {
            super(view);
            this.view = view;
            this.item = (AdvertisementShortView) this.view.findViewById(R.id.item);
            this.note = (NoteView) this.view.findViewById(R.id.note);
        }

        /**
         * A checked row gets item_checked even when it is also the highlighted position. The
         * tablet highlight applies only when tabletMode is set, and every other row falls back to
         * defaultBackground.
         */
        public final void updateBackground(int i) {
            int background;
            if (AdvShortAdapter.this.isSelected(i)) {
                background = R.drawable.item_checked;
            } else if (AdvShortAdapter.this.tabletMode && AdvShortAdapter.this.selectedPosition == i) {
                background = R.drawable.tablet_item_selected;
            } else {
                background = AdvShortAdapter.this.defaultBackground;
            }
            this.view.setBackgroundResource(background);
        }

        /**
         * In tablet mode every row except the highlighted one gets the note background with a
         * right divider. A null or whitespace-only remark hides the note and clears its text, so a
         * recycled view shows no stale remark.
         */
        public final void updateNote(String remark, int i) {
            int background;
            if (AdvShortAdapter.this.tabletMode && i != AdvShortAdapter.this.selectedPosition) {
                background = R.drawable.ui_right_divider_note;
            } else {
                background = R.drawable.ui_non_divider_note;
            }
            this.note.setBackgroundResource(background);
            if (remark == null || remark.trim().length() <= 0) {
                this.note.setVisibility(View.GONE);
                this.note.setText("");
                return;
            }
            this.note.setVisibility(View.VISIBLE);
            this.note.setText(remark);
        }
    }

    public AdvShortAdapter(View.OnClickListener itemClickListener, View.OnLongClickListener itemLongClickListener,
                           View.OnClickListener footerClickListener) {
        this.itemClickListener = itemClickListener;
        this.itemLongClickListener = itemLongClickListener;
        this.footerClickListener = footerClickListener;
        // Below API 11 rows use list_selector as their default background; on later versions 0 is
        // kept.
        int i = 0;
        if (Build.VERSION.SDK_INT < 11) {
            i = R.drawable.list_selector;
        }
        this.defaultBackground = i;
    }

    /**
     * Stores the strings passed to each row's bind call. Nothing is notified here, so rows that
     * are already bound keep their old text until they are rebound.
     */
    public final void setHighlight(String searchText, String searchTitle) {
        this.searchText = searchText;
        this.searchTitle = searchTitle;
    }

    @Override
    public final void setItems(Collection<AdvShort> collection) {
        this.selectedPosition = -1;
        super.setItems(collection);
    }

    @Override
    public final void clear() {
        this.selectedItem = null;
        this.selectedPosition = -1;
        this.footerVisible = false;
        super.clear();
    }

    /**
     * Scans linearly and returns the first position whose advId matches, or -1; with duplicate ids
     * the earliest position wins.
     */
    public final int indexOfId(long id) {
        for (int i = 0; i < this.items.size(); i++) {
            if (((AdvShort) this.items.get(i)).advId == id) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected final void onSelectionChanged() {
        int indexOfId;
        if (this.selectedItem == null) {
            indexOfId = -1;
        } else {
            indexOfId = indexOfId(this.selectedItem.advId);
        }
        if (indexOfId >= 0) {
            selectPosition(indexOfId);
        } else {
            selectPosition(Math.max(0, Math.min(this.items.size() - 1, this.selectedPosition)));
        }
    }

    /**
     * Stores any index as given. An index outside the list keeps the position but sets
     * selectedItem to null, so hasSelection and getSelectedItem report nothing.
     */
    public final void selectPosition(int i) {
        this.selectedPosition = i;
        if (i < 0 || i >= this.items.size()) {
            this.selectedItem = null;
        } else {
            this.selectedItem = (AdvShort) this.items.get(i);
        }
    }

    public final boolean hasSelection() {
        return this.selectedPosition >= 0 && this.selectedPosition < this.items.size();
    }

    public final AdvShort getSelectedItem() {
        if (hasSelection()) {
            return (AdvShort) this.items.get(this.selectedPosition);
        }
        return null;
    }

    @Override
    public final int getItemViewType(int i) {
        return i == this.items.size() ? 1 : 0;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        switch (i) {
            case 0:
                View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.search_list_item, viewGroup, false);
                inflate.setOnClickListener(this.itemClickListener);
                inflate.setOnLongClickListener(this.itemLongClickListener);
                return new ItemViewHolder(inflate);
            case 1:
                LoadingStateFooter footer = (LoadingStateFooter) LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.search_list_footer, viewGroup, false);
                return new FooterViewHolder(footer);
            default:
                throw new IllegalArgumentException("Unknown view type!");
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (getItemViewType(i) == 0) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;
            AdvShort advShort = (AdvShort) getItem(i);
            itemViewHolder.updateBackground(i);
            itemViewHolder.item.bind(advShort, searchText, searchTitle);
            itemViewHolder.updateNote(advShort.favRemark, i);
            return;
        }
        FooterViewHolder footerViewHolder = (FooterViewHolder) viewHolder;
        // Without the repeat flag the footer shows progress. With it, an empty message selects the
        // offline view, and any other message is shown with a retry label; both forms are wired to
        // footerClickListener.
        if (!hasRepeatFooter) {
            footerViewHolder.footer.showProgress();
        } else if (TextUtils.isEmpty(footerMessage)) {
            footerViewHolder.footer.showOffline(footerClickListener);
        } else {
            footerViewHolder.footer.showError(footerMessage, footerViewHolder.footer.getResources().getString(R.string.repeat), footerClickListener);
        }
    }

    @Override
    public final int getItemCount() {
        int itemCount = super.getItemCount();
        if (this.footerVisible) {
            return itemCount + 1;
        }
        return itemCount;
    }

    /**
     * Switches the footer to its retry form but sends no change notification, so the row or its
     * new state appears only after the adapter is refreshed.
     */
    public final void showFooter(String message) {
        this.footerVisible = true;
        this.hasRepeatFooter = true;
        this.footerMessage = message;
    }

    /**
     * Once footerVisible is cleared, getItemCount equals items.size(), which is exactly the old
     * footer index passed to notifyItemRemoved. The method does nothing when the footer is already
     * hidden.
     */
    public final void hideFooter() {
        if (this.footerVisible) {
            this.footerVisible = false;
            notifyItemRemoved(getItemCount());
        }
    }
}

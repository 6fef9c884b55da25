/*
 * Drives a RecyclerView of short ad items with an optional trailing footer row that shows loading
 * progress, an offline notice or an error with a repeat button. Item rows get the click and
 * long-click listeners given to the constructor, and the footer gets the repeat listener. Besides
 * the multi-select state of the superclass, it tracks one selected item for tablet mode by both
 * position and item, and after the list changes it finds that item again by advId or clamps the
 * old position into range.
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
import ru.weltelor.android.auto.ui.views.LoadingStateFooter;
import ru.weltelor.android.auto.ui.views.MyAdvShortView;

public final class SearchResultsAdapter extends RecyclerSelectableAdapter<AdvShort, RecyclerView.ViewHolder> {

    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;
    private View.OnClickListener repeatListener;

    /**
     * When true, getItemCount adds one row at index items.size() for the footer.
     */
    public boolean footerVisible;
    /**
     * False shows progress in the footer; true shows the message or the offline notice.
     */
    public boolean showFooterMessage;
    private int defaultBackground;

    /**
     * Kept beside selectedPosition so onSelectionChanged can find the same ad after the list
     * changes.
     */
    private AdvShort selectedItem;

    public String footerMessage;
    public boolean tabletMode = false;
    public int selectedPosition = -1;

    public SearchResultsAdapter(View.OnClickListener clickListener, View.OnLongClickListener longClickListener, View.OnClickListener repeatListener) {
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        this.repeatListener = repeatListener;

        // Before Honeycomb rows use the list selector drawable as their normal background; later
        // versions use none.
        defaultBackground = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? R.drawable.list_selector : 0;
    }

    @Override
    public void setItems(Collection<AdvShort> items) {
        // Reset so a selection from the old list does not carry over by index.
        selectedPosition = -1;
        super.setItems(items);
    }

    /**
     * Linear search returning the first index with a matching advId, or -1.
     */
    public int findPositionById(long id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).advId == id) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public void clear() {
        // Drops both forms of the single selection and the footer row along with the items.
        selectedItem = null;
        selectedPosition = -1;
        footerVisible = false;
        super.clear();
    }

    @Override
    protected void onSelectionChanged() {
        // The selected ad is looked up by advId first; if gone, the old position is clamped. E.g.
        // selectedPosition 7 with 5 items gives min(4,7)=4; -1 with items gives 0, the first item;
        // with no items min gives -1 and max gives 0, which hasSelection rejects and
        // setSelectedPosition maps to a null item.
        int pos = selectedItem == null ? -1 : findPositionById(selectedItem.advId);
        if (pos >= 0) {
            setSelectedPosition(pos);
        } else {
            pos = selectedPosition;
            pos = Math.min(items.size() - 1, pos);
            pos = Math.max(0, pos);
            setSelectedPosition(pos);
        }
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // An out-of-range position is stored as is, with a null item.
        selectedItem = position < 0 || position >= items.size() ? null : items.get(position);
    }

    public boolean hasSelection() {
        // Checked against the current size, so a stale position after the list shrinks counts as
        // no selection.
        return selectedPosition >= 0 && selectedPosition < items.size();
    }

    public AdvShort getSelectedItem() {
        return hasSelection() ? items.get(selectedPosition) : null;
    }

    @Override
    public int getItemViewType(int position) {
        // Index items.size() is reached only while footerVisible adds the extra row.
        return position == items.size() ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        switch (viewType) {
            case 0:
                MyAdvShortView advView = (MyAdvShortView)LayoutInflater.from(parent.getContext()).inflate(R.layout.my_list_item, parent, false);
                advView.setOnClickListener(clickListener);
                advView.setOnLongClickListener(longClickListener);
                holder = new AdvShortViewHolder(advView);
                break;
            case 1:
                LoadingStateFooter footer = (LoadingStateFooter)LayoutInflater.from(parent.getContext()).inflate(R.layout.search_list_footer, parent, false);
                holder = new FooterViewHolder(footer);
                break;
            default:
                throw new IllegalArgumentException("Unknown view type!");
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The view type decides the holder class, matching the one created in onCreateViewHolder.
        int itemType = getItemViewType(position);
        if (itemType == 0) {
            AdvShortViewHolder viewHolder = (AdvShortViewHolder)holder;
            AdvShort adv = getItem(position);
            viewHolder.updateBackground(position);
            viewHolder.advView.setAdvShort(adv);
        } else {
            FooterViewHolder viewHolder = (FooterViewHolder)holder;
            if (!showFooterMessage) {
                viewHolder.footer.showProgress();
            } else {
                // A null or empty message means offline; otherwise the message is shown with a
                // repeat button labelled from R.string.repeat.
                if (TextUtils.isEmpty(footerMessage)) {
                    viewHolder.footer.showOffline(repeatListener);
                } else {
                    String buttonText = viewHolder.footer.getResources().getString(R.string.repeat);
                    viewHolder.footer.showError(footerMessage, buttonText, repeatListener);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        int count = super.getItemCount();
        return count + (footerVisible ? 1 : 0);
    }

    public void showFooter(String message) {
        // Only sets state; no change notification is sent here.
        footerVisible = true;
        showFooterMessage = true;
        footerMessage = message;
    }

    public void hideFooter() {
        if (footerVisible) {
            footerVisible = false;
            // After footerVisible is cleared getItemCount equals the item count, which was the
            // footer's index: with 10 items the footer sat at 10 and position 10 is reported
            // removed.
            notifyItemRemoved(getItemCount());
        }
    }

    public final class AdvShortViewHolder extends RecyclerView.ViewHolder {
        public MyAdvShortView advView;

        public AdvShortViewHolder(View itemView) {
            super(itemView);
            advView = (MyAdvShortView)itemView;
        }

        public void updateBackground(int position) {
            // Multi-selection from isSelected wins; otherwise in tablet mode the single selected
            // position gets its own highlight, and every other row the default background.
            int background = isSelected(position) ? R.drawable.item_checked :
                    (tabletMode && selectedPosition == position ? R.drawable.tablet_item_selected : defaultBackground);
            advView.setBackgroundResource(background);
        }
    }

    public final class FooterViewHolder extends RecyclerView.ViewHolder {
        LoadingStateFooter footer;

        public FooterViewHolder(View itemView) {
            super(itemView);
            footer = (LoadingStateFooter)itemView;
        }
    }
}

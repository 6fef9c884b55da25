/*
 * Feeds a RecyclerView with short advert rows, followed by an optional footer that shows a
 * loading, offline or error state. The position equal to the advert count is the footer, which
 * exists only while footerVisible adds one to the item count. The first page replaces the list and
 * later pages append to it, each with its matching change notification, and the footer is inserted
 * and removed around them. On tablets selectedPosition highlights one row, and the query text and
 * sort order from setSearchParams are passed to each bound advert view.
 */
package ru.weltelor.android.auto.ui.adapters;

import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import ru.weltelor.android.auto.model.objects.AdvShort;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.views.AdvertisementShortView;
import ru.weltelor.android.auto.ui.views.LoadingStateFooter;
import ru.weltelor.android.auto.ui.views.NoteView;

public final class SearchAdapter extends RecyclerView.Adapter {

  public boolean tabletLayout = false;
  /**
   * -1 means no row is selected; hasSelection also treats any value past the end of the list as no
   * selection.
   */
  public int selectedPosition = -1;
  public List<AdvShort> advertisements = new ArrayList<>();
  public boolean footerVisible;
  public boolean footerHasError;
  public String footerMessage;
  /**
   * Read by the long-click listener on each row. When false, long clicks are consumed, so no
   * context menu opens.
   */
  public boolean longClickEnabled = true;

  private String queryText = "";
  private String sortOrder = "";

  /**
   * Row background: list_selector below API 11, otherwise 0, which leaves the row without a
   * background resource.
   */
  private int selectorRes;
  private View.OnClickListener clickListener;
  private View.OnClickListener footerClickListener;
  private View.OnCreateContextMenuListener contextMenuListener;

  public final class AdvertHolder extends BaseHolder<AdvShort> {

    View itemView;
    public AdvertisementShortView advertView;
    NoteView noteView;

    public AdvertHolder(View itemView) {
      super(itemView);
      this.itemView = itemView;
      advertView = (AdvertisementShortView) this.itemView.findViewById(R.id.item);
      noteView = (NoteView) this.itemView.findViewById(R.id.note);
    }

    public void updateBackground(int adapterPosition) {
      // The highlight applies only in tablet layout; every other row gets selectorRes.
      int bgRes = tabletLayout && selectedPosition == adapterPosition ? R.drawable.tablet_item_selected : selectorRes;
      itemView.setBackgroundResource(bgRes);
    }

    public void bindNote(String text, int adapterPosition) {
      // In tablet layout an unselected row's note uses the right-divider background. The selected
      // row, and every row on phones, uses the variant without a divider.
      int bgRes = tabletLayout && adapterPosition != selectedPosition
          ? R.drawable.ui_right_divider_note : R.drawable.ui_non_divider_note;
      noteView.setBackgroundResource(bgRes);
      // Null or whitespace-only text hides the note instead of showing an empty box.
      if (text != null && text.trim().length() > 0) {
        noteView.setVisibility(View.VISIBLE);
        noteView.setText(text);
      } else {
        hideNote();
      }
    }

    public void hideNote() {
      noteView.setVisibility(View.GONE);
      noteView.setText("");
    }
  }

  public final class FooterHolder extends BaseHolder<Void> {
    LoadingStateFooter progressFooter;

    public FooterHolder(View itemView) {
      super(itemView);
      this.progressFooter = (LoadingStateFooter) itemView;
    }
  }

  public abstract class BaseHolder<T> extends RecyclerView.ViewHolder {

    public BaseHolder(View itemView) {
      super(itemView);
    }
  }

  public SearchAdapter(View.OnClickListener clickListener, View.OnClickListener footerClickListener,
                       View.OnCreateContextMenuListener contextMenuListener) {
    super();
    this.clickListener = clickListener;
    this.footerClickListener = footerClickListener;
    this.contextMenuListener = contextMenuListener;
    selectorRes = Build.VERSION.SDK_INT < 11 ? R.drawable.list_selector : 0;
  }

  public void setSearchParams(String queryText, String sortOrder) {
    this.queryText = queryText;
    this.sortOrder = sortOrder;
  }

  public void clear() {
    advertisements.clear();
    selectedPosition = -1;
    footerVisible = false;
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    return advertisements.size() + (footerVisible ? 1 : 0);
  }

  @Override
  public int getItemViewType(int position) {
    // A position equal to the advert count is the footer. getItemCount includes that position only
    // while footerVisible is true.
    return position == advertisements.size() ? 1 : 0;
  }

  public AdvShort getAdvert(int position) {
    return advertisements.get(position);
  }

  public boolean hasSelection() {
    return selectedPosition >= 0 && selectedPosition < advertisements.size();
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  /**
   * Records an error footer but sends no change notification, so the new state shows when the
   * footer is next bound. An empty message gives the offline view; otherwise the message is shown
   * with a repeat action.
   */
  public void showFooter(String message) {
    footerVisible = true;
    footerHasError = true;
    footerMessage = message;
  }

  /**
   * The footer shows a spinner; a footer that was hidden is reported inserted after the adverts.
   */
  public void showLoadingFooter() {
    footerHasError = false;
    if (!footerVisible) {
      footerVisible = true;
      // The footer's position is the advert count, the slot just after the last advert.
      notifyItemInserted(advertisements.size());
    }
  }

  /**
   * Replaces the adverts with the first page.
   */
  public void setAdvertisements(List<AdvShort> items) {
    advertisements.clear();
    advertisements.addAll(items);
    notifyDataSetChanged();
  }

  /**
   * Appends a further page after the adverts already shown.
   */
  public void addItems(List<AdvShort> items) {
    int start = advertisements.size();
    advertisements.addAll(items);
    // Notifying only the new range keeps rows already shown from being rebound. Example: 20
    // adverts plus 10 new ones report positions 20 to 29 as inserted.
    notifyItemRangeInserted(start, items.size());
  }

  public void hideFooter() {
    if (footerVisible) {
      footerVisible = false;
      // With footerVisible already false, getItemCount equals the advert count, which is the
      // position the footer had. With 20 adverts, position 20 is reported removed.
      notifyItemRemoved(getItemCount());
    }
  }

  /**
   * Linear search by advId; returns -1 when no advert matches.
   */
  public int indexOfId(long advertId) {
    for (int i = 0; i < advertisements.size(); i++) {
      if (advertisements.get(i).advId == advertId) {
        return i;
      }
    }
    return -1;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder holder;
    switch (viewType) {
      case 0:
        View advertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_list_item, parent, false);
        advertView.setOnClickListener(clickListener);
        advertView.setOnCreateContextMenuListener(contextMenuListener);
        advertView.setOnLongClickListener(longClickListener);
        holder = new AdvertHolder(advertView);
        break;
      case 1:
        LoadingStateFooter progressFooter = (LoadingStateFooter)
            LayoutInflater.from(parent.getContext()).inflate(R.layout.search_list_footer, parent, false);
        holder = new FooterHolder(progressFooter);
        break;
      default:
        throw new IllegalArgumentException("Unknown view type!");
    }
    return holder;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // Both holder types extend BaseHolder, so this cast holds for every row.
    final BaseHolder baseHolder = (BaseHolder) holder;

    switch (getItemViewType(position)) {
      case 0:
        AdvertHolder advertHolder = (AdvertHolder) baseHolder;
        AdvShort advert = getAdvert(position);
        advertHolder.updateBackground(position);

        advertHolder.advertView.bind(advert, queryText, sortOrder);
        if (advert.favorite) {
          // Only favourite adverts show a note, taken from their favourite remark. All others hide
          // the note, which also clears any note left on a recycled holder.
          advertHolder.bindNote(advert.favRemark, position);
        } else {
          advertHolder.hideNote();
        }

        break;
      case 1:
        FooterHolder footerHolder = (FooterHolder) baseHolder;
        // Three footer states: a spinner while there is no error, the offline view when the error
        // has no message, and otherwise the message with a repeat button. Both error states use
        // footerClickListener.
        if (!footerHasError) {
          footerHolder.progressFooter.showProgress();
        } else if (TextUtils.isEmpty(footerMessage)) {
          footerHolder.progressFooter.showOffline(footerClickListener);
        } else {
          String repeat = footerHolder.progressFooter.getResources().getString(R.string.repeat);
          footerHolder.progressFooter.showError(footerMessage, repeat, footerClickListener);
        }
        break;
    }
  }

  /**
   * Returning true marks the long click as handled, which stops the view from showing its context
   * menu, so menus open only while longClickEnabled is true.
   */
  private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
    @Override
    public boolean onLongClick(View v) {
      return !longClickEnabled;
    }
  };
}

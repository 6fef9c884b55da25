/*
 * Lets the user pick an address: a spinner of regions sits above a list of addresses in the chosen
 * region, and an action-bar search narrows that list. Loading runs in two stages through
 * updateList. First the region list is requested from the location service. Then showAddresses
 * fills the spinner, selects the stored region, sets its code as the presenter query and calls
 * updateList again, which now loads or searches addresses. Address results come back through
 * showPendingAddresses or showSearchResults into the list adapter, and a tapped row or the
 * default-address menu item is passed to the activity's AddressSelectListener. The query text, the
 * chosen region and the search view's expanded and focused state survive recreation through saved
 * state.
 */
package ru.weltelor.android.auto.ui.fragments;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.app.format.TextFormatter;
import ru.weltelor.android.auto.app.location.Address;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.SearchViewFixer;
import ru.weltelor.android.auto.ui.presenter.AddressPresenter;
import ru.weltelor.android.auto.ui.presenter.Presenter;
import ru.weltelor.android.auto.ui.presenter.PresenterFactory;
import ru.weltelor.android.auto.ui.views.NonErasableSearchView;
import ru.weltelor.android.location.library.search.SearchType;
import ru.weltelor.android.utils.library.view.EmptyView;

/**
 * Фрагмент выбора адреса
 */
public final class AddressListFragment extends CarSelectionFragment implements AddressPresenter.AddressView {

    public interface AddressSelectListener {

        /**
         * Receives either the tapped row's Address or, from the default menu item, an Address with
         * an empty code and the default-address label.
         */
        void onAddressSelected(final Address address);
    }

    /**
     * Cast from the host activity in onAttach and set back to null in onDetach.
     */
    private AddressSelectListener listener;

    /**
     * Bundle keys. ADDRESS_QUERY and IMPORTANT are shared by newInstance arguments and saved
     * state; the rest are saved state only.
     */
    private static final String ADDRESS_QUERY = "startAddressLine";
    private static final String EXPANDED = "expanded";
    private static final String FOCUSED = "focused";
    private static final String IMPORTANT = "important";
    private static final String REGION = "region";

    private AddressRetryListener retryListener;
    private EmptyView emptyView;
    private View regionCard;
    private Spinner regionSpinner;

    private AddressAdapter addressAdapter;
    private RegionAdapter regionAdapter;

    /**
     * When true, no default-address menu item is added, so the user must pick an address from the
     * list.
     */
    private boolean important = false;
    /**
     * expanded and focused mirror the search view so that onCreateOptionsMenu can restore them
     * after recreation.
     */
    private boolean expanded = false;
    private boolean focused = false;
    /**
     * Current search text. Empty means list the region's addresses, non-empty means search; rows
     * also highlight it.
     */
    private String startAddressLine = "";

    private AddressPresenter presenter;
    /**
     * Selected region, compared with others by code only.
     */
    private Address region;

    @Override
    protected final PresenterFactory<AddressPresenter> createPresenterFactory() {
        return AddressPresenter.getFactory();
    }

    @Override
    protected final void setPresenter(final Presenter presenter) {
        this.presenter = (AddressPresenter) presenter;
    }

    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);
        listener = (AddressSelectListener) getActivity();
    }

    @Override
    public final void onDetach() {
        listener = null;
        super.onDetach();
    }

    // создание фрагмента вместе с аргументами
    public static AddressListFragment newInstance(final String currentAddress, final boolean important) {
        // Puts the initial search text and the important switch into the arguments that onCreate
        // reads.
        AddressListFragment f = new AddressListFragment();

        final Bundle args = new Bundle();

        args.putString(ADDRESS_QUERY, currentAddress);
        args.putBoolean(IMPORTANT, important);

        f.setArguments(args);

        return f;
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        retryListener = new AddressRetryListener(this);
        startAddressLine = getArguments().getString(ADDRESS_QUERY);
        important = getArguments().getBoolean(IMPORTANT);

        // Default region used until saved state or a spinner choice replaces it; showAddresses
        // looks for its code among the loaded regions.
        region = new Address("0010010220000000000000");
        region.name = "Челябинская область";

        // Saved values override the arguments, so text typed before recreation wins over the
        // original address.
        if (savedInstanceState != null) {
            startAddressLine = savedInstanceState.getString(ADDRESS_QUERY);
            region = savedInstanceState.getParcelable(REGION);
            expanded = savedInstanceState.getBoolean(EXPANDED);
            focused = savedInstanceState.getBoolean(FOCUSED);
        }

        // Needed so that onCreateOptionsMenu is called to build the search and default items.
        setHasOptionsMenu(true);
    }

    @Override
    @Nullable
    public final View onCreateView(final LayoutInflater inflater,
                                   @Nullable final ViewGroup container,
                                   @Nullable final Bundle savedInstanceState)
    {
        final View rootView = inflater.inflate(R.layout.address_list, container, false);

        emptyView = (EmptyView) rootView.findViewById(R.id.empty);
        // The empty view starts with the plain empty text until a load shows progress or an error.
        showEmptyMessage();

        regionCard = rootView.findViewById(R.id.region_card);
        regionSpinner = (Spinner) rootView.findViewById(R.id.region);
        regionAdapter = new RegionAdapter();
        regionSpinner.setAdapter(regionAdapter);
        regionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                final Address address = regionAdapter.getAddress(position);
                // The spinner also reports selections made through setSelection; comparing codes
                // keeps a reselect of the same region from reloading the list.
                if (!region.code.equals(address.code)) {
                    region = address;
                    presenter.setQuery(region.code);
                    updateList();
                }
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
                // nothing
            }
        });

        addressAdapter = new AddressAdapter(getContext());
        final ListView listView = (ListView) rootView.findViewById(R.id.list);
        listView.setEmptyView(this.emptyView);
        listView.setAdapter(addressAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent,
                                    final View view,
                                    final int position,
                                    final long id)
            {

                final Address item = addressAdapter.getAddress(position);
                // Rows map one to one to addressAdapter.addresses, so position picks the Address
                // directly.
                listener.onAddressSelected(item);
            }
        });
        listView.setDivider(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.basic_light_gray)));
        listView.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.divider_height));

        return rootView;
    }

    @Override
    public final void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.title_address);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Every resume goes through updateList, which either continues the region load or
        // refreshes the address list.
        updateList();
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(ADDRESS_QUERY, startAddressLine);
        outState.putParcelable(REGION, region);
        outState.putBoolean(EXPANDED, expanded);
        outState.putBoolean(FOCUSED, focused);
    }

    @Override
    public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Built on the action bar's themed context so the search field matches the toolbar
        // styling.
        final SearchView searchView = new NonErasableSearchView(((AppCompatActivity) getActivity()).getSupportActionBar().getThemedContext());
        searchView.setQueryHint(getString(R.string.address_hint));
        // The text is set before the listener is attached, so restoring it here starts no search.
        searchView.setQuery(startAddressLine, false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(final String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String newText) {
                // вызывается каждый раз при вызове setQuery!
                if (presenter.query != null) {
                    // Each change cancels pending requests and drops cachedAddresses before the
                    // new load starts.
                    presenter.cancelRequests();
                    presenter.cachedAddresses = null;

                    if (!newText.isEmpty()) {
                        // вызвали поиск
                        presenter.searchAddresses(newText);
                    } else {
                        // отменили поиск
                        presenter.lastQuery = null;
                        presenter.loadAddresses();
                    }
                }

                startAddressLine = newText;

                return true;
            }

        });

        SearchViewFixer.fixSearchView(searchView);

        // Id 1 is the search item; id 2 below is the default-address item handled in
        // onOptionsItemSelected.
        final MenuItem searchItem = menu.add(Menu.NONE, 1, Menu.NONE, R.string.address_hint);
        searchItem.setIcon(R.drawable.ic_search_white_24dp);
        MenuItemCompat.setActionView(searchItem, searchView);
        // With COLLAPSE_ACTION_VIEW the search view folds into its icon, which drives the expand
        // and collapse callbacks below.
        MenuItemCompat.setShowAsAction(searchItem, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        if (expanded) {
            MenuItemCompat.expandActionView(searchItem);
        }

        // The SearchView's inner text field; collapse clears it and its focus changes are tracked.
        final TextView searchText = (TextView) searchView.findViewById(android.support.design.R.id.search_src_text);

        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionExpand(final MenuItem item) {
                expanded = true;
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(final MenuItem item) {
                expanded = false;
                // очищаем строку поиска при сворачивании
                searchText.setText("");
                return true;
            }
        });

        // Focus is dropped unless the field was focused before recreation.
        if (!focused) {
            searchView.clearFocus();
        }

        searchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                focused = hasFocus;
            }
        });

        if (!important) {
            // если адрес не важный и можно показать вариант адреса по умолчанию
            final MenuItem item = menu.add(Menu.NONE, 2, Menu.NONE, R.string.address_default);
            item.setIcon(R.drawable.ic_cancel_white_24dp);
            MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        }
    }

    // обработка нажатия на кнопку "Адрес по умолчанию"
    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            // This case can only occur when important is false, since only then is item 2 added.
            case 2:
                // Anonymous subclass whose initializer sets the default-address label as its name,
                // on an empty code.
                final Address clearedAddress = new Address("") {
                    {
                        name = getString(R.string.address_default);
                    }
                };
                listener.onAddressSelected(clearedAddress);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public final void showSuccess() {
        // Clears the old rows first so that the empty view, and its progress state, is what shows.
        addressAdapter.addresses = new ArrayList<>();
        addressAdapter.notifyDataSetChanged();
        emptyView.showProgress("");
    }

    @Override
    public final void showFailure() {
        // Retry goes through AddressRetryListener, which calls updateList again.
        emptyView.showMessage(getString(R.string.error_connection),
                getString(R.string.error_button),
                retryListener);
    }

    @Override
    public final void onId(final long requestId) {
        // The request id is not used here; the message is the same for every failed request.
        emptyView.showMessage(getString(R.string.fc_load_cities_failed),
                getString(R.string.error_button),
                retryListener);
    }

    @Override
    public final void showAddresses(final ArrayList<Address> addresses) {
        // The spinner's list is replaced with the loaded regions as a whole.
        regionAdapter.addresses = addresses;
        regionAdapter.notifyDataSetChanged();

        // Selects the first region whose code matches the current one; if none matches, no
        // selection is made here.
        for (int i = 0; i < addresses.size(); i++) {
            if (addresses.get(i).code.equals(region.code)) {
                regionSpinner.setSelection(i);
                break;
            }
        }

        regionCard.setVisibility(View.VISIBLE);

        // regionAdapter now has rows, so this updateList call takes the address branch.
        presenter.setQuery(region.code);
        updateList();
    }

    @Override
    public final void showPendingAddresses(final ArrayList<Address> addresses) {
        setAddresses(addresses);
    }

    @Override
    public final void showSearchResults(final ArrayList<Address> addresses) {
        setAddresses(addresses);
    }

    private void setAddresses(final ArrayList<Address> addresses) {
        // Resets the empty view to its empty text, so an empty result reads as empty instead of
        // loading.
        showEmptyMessage();
        addressAdapter.addresses = addresses;
        addressAdapter.notifyDataSetChanged();
    }

    private void showEmptyMessage() {
        emptyView.showText(getString(R.string.empty));
    }

    /**
     * Example: on the first resume with no regions, presenter.addresses null, addressRequested
     * false and a connection, it shows progress, starts the lookup and sets addressRequested; a
     * second call before the answer only shows progress. Once the spinner has rows, or the loaded
     * region list is empty, it goes to the address branch instead.
     */
    final void updateList() {
        if (regionAdapter.getCount() == 0 && (presenter.addresses == null || !presenter.addresses.isEmpty())) {
            // список регионов еще не показан: берем загруженный или запрашиваем его
            if (presenter.addresses != null) {
                presenter.view.showAddresses(presenter.addresses);
            } else if (presenter.addressRequested) {
                presenter.view.showSuccess();
            } else if (!App.getNetworkChecker().checkConnection(false)) {
                presenter.view.showFailure();
            } else {
                presenter.view.showSuccess();
                // Requests the region list through the location service's details lookup;
                // addressRequested keeps later calls from starting another lookup.
                App.getLocationService().detailsLookup.startLookup("0010010000000000000000", "", SearchType.REGIONS, 2L, false);
                presenter.addressRequested = true;
            }
        } else {
            if (startAddressLine.length() == 0) {
                presenter.loadAddresses();
            } else if (startAddressLine.length() > 0) {
                presenter.searchAddresses(startAddressLine);
            }
        }
    }

    private final class RegionAdapter extends BaseAdapter {

        /**
         * Replaced wholesale by showAddresses; until then the empty list keeps updateList in its
         * region stage.
         */
        ArrayList<Address> addresses = new ArrayList<>();

        @Override
        public int getCount() {
            return addresses.size();
        }

        public Address getAddress(final int position) {
            return addresses.get(position);
        }

        @Override
        public Object getItem(final int position) {
            return getAddress(position);
        }

        @Override
        public long getItemId(final int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            if (convertView == null) {
                // BaseAdapter's dropdown view calls getView, so this dropdown layout is used for
                // both the closed spinner and its open list.
                convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            }

            ((TextView) convertView.findViewById(android.R.id.text1)).setText(addresses.get(position).name);

            return convertView;
        }
    }

    private final class AddressAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        ArrayList<Address> addresses;

        private AddressAdapter(final Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            addresses = new ArrayList<>();
        }

        @Override
        public int getCount() {
            return addresses.size();
        }

        public Address getAddress(final int position) {
            return addresses.get(position);
        }

        @Override
        public Object getItem(final int position) {
            return getAddress(position);
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            View result;
            AddressViewHolder holder;

            // View-holder pattern: a new row keeps its two TextViews in its tag, and a recycled
            // row reads them back.
            if (convertView == null) {
                result = inflater.inflate(R.layout.item_address, parent, false);

                holder = new AddressViewHolder();
                holder.addressMain = (TextView) result.findViewById(R.id.address_main);
                holder.addressAdd = (TextView) result.findViewById(R.id.address_add);

                result.setTag(holder);
            } else {
                result = convertView;
                holder = (AddressViewHolder) result.getTag();
            }

            final Address currentAddress = getAddress(position);

            // Matches of the trimmed search text are highlighted in the main line using the
            // selection color.
            holder.addressMain.setText(TextFormatter.highlight(currentAddress.name, startAddressLine.trim(), getContentColor()));
            // Example: parents ["A", "B"] give "A, B"; with no parents the line is fixed text
            // followed by the selected region's name.
            holder.addressAdd.setText(currentAddress.parents.size() > 0 ? joinParents(currentAddress.parents) : "Россия стр, " + region.name);

            return result;
        }

        private String joinParents(final Iterable<String> parents) {
            final StringBuilder res = new StringBuilder();

            for (final String s : parents) {
                // The separator is added only after the first part, so one parent gives just that
                // name.
                res.append(res.length() > 0 ? ", " : "").append(s);
            }

            return res.toString();
        }

        private int getContentColor() {
            return ContextCompat.getColor(AddressListFragment.this.getContext(), R.color.basic_text_selection);
        }

        private final class AddressViewHolder {

            TextView addressMain;
            TextView addressAdd;
        }
    }
}

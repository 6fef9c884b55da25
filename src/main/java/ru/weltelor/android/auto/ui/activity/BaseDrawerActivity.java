/*
 * Adds a left navigation drawer to the common activity. onCreate sizes the drawer, builds a list
 * whose header holds either a profile view or a sign-in view, and ties an ActionBarDrawerToggle to
 * the toolbar. The drawer stays locked closed until isLargeScreen is true or onLoadingFinished
 * unlocks it. Row clicks run an item action, ask the subclass to show a fragment, or start an
 * activity. refreshData swaps the header view by login state, and expanding or collapsing the
 * profile view swaps the adapter between a one-entry logout list and the cached main items.
 */
package ru.weltelor.android.auto.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.callbacks.ListController;
import ru.weltelor.android.auto.ui.fragments.AuthDialogFragment;
import ru.weltelor.android.auto.ui.fragments.BaseFragment;
import ru.weltelor.android.auto.ui.navigation.NavAdapter;
import ru.weltelor.android.auto.ui.navigation.NavItem;
import ru.weltelor.android.auto.ui.navigation.NavItemBuilder;
import ru.weltelor.android.auto.ui.views.AccountViewListener;
import ru.weltelor.android.auto.ui.views.NoAuthView;
import ru.weltelor.android.auto.ui.views.ProfileView;
import ru.weltelor.android.utils.library.KeyboardUtils;
import ru.weltelor.android.utils.library.authorization.session.AuthManager;

/**
 * Базовый класс для активити с боковым меню навигации.
 */
public abstract class BaseDrawerActivity extends BaseCommonActivity implements ListController {

    /**
     * Found in onCreate. drawerFrame is the view passed to every open, close, lock and state query
     * on drawerLayout.
     */
    protected DrawerLayout drawerLayout;
    protected ViewGroup drawerFrame;
    protected ActionBarDrawerToggle drawerToggle;

    /**
     * navHeader is the list header built in onCreate. authHeaderView is the view refreshData
     * currently keeps inside it, and it stays null until refreshData first runs.
     */
    protected ViewGroup navHeader;
    protected AccountViewListener authHeaderView;

    /**
     * navItems is filled once by buildNavItems, and navAdapter.items is pointed back at this same
     * list whenever the main menu is restored.
     */
    protected List<NavItem> navItems;
    protected NavAdapter navAdapter;

    /**
     * Уведомляется об изменении состояния бокового меню.
     */
    private ListController.RefreshListener drawerStateListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.drawerLayout = (DrawerLayout) this.findViewById(R.id.drawer_layout);
        this.drawerFrame = (ViewGroup) this.findViewById(R.id.drawer_frame);

        // ширина меню: не больше ширины экрана без высоты action bar и не больше пяти высот action bar
        final int actionBarHeight = getActionBarHeight();
        // Caps the drawer width at both the screen width minus one action bar height and five
        // action bar heights. For example, a 1080 px screen with a 168 px bar gives min(912, 840)
        // = 840.
        int width = Math.min(this.getResources().getDisplayMetrics().widthPixels - actionBarHeight, 5 * actionBarHeight);
        this.drawerFrame.getLayoutParams().width = width;

        final ListView drawerList = (ListView) this.findViewById(R.id.left_drawer);

        // set a custom shadow that overlays the main content when the drawer opens
        this.drawerLayout.setDrawerShadow(R.drawable.nd_shadow, Gravity.START);
        this.navAdapter = new NavAdapter(this);
        this.navAdapter.items = this.buildNavItems();

        // create header for nav drawer
        ViewGroup header = (ViewGroup) LayoutInflater.from(drawerList.getContext()).inflate(R.layout.nav_header,
                drawerList, false);
        // On API 21 and up, the header's top padding grows by the platform status_bar_height
        // dimension, which is looked up by name. A missing resource (id 0) adds nothing.
        if (Build.VERSION.SDK_INT >= 21) {
            int left = header.getPaddingLeft(), top = header.getPaddingTop(), right = header.getPaddingRight(), bottom =
                    header.getPaddingBottom();
            final String statusBarHeight = "status_bar_height";
            int resourceId = this.getResources().getIdentifier(statusBarHeight, "dimen", "android");
            int statusBarHeightI = resourceId > 0 ? this.getResources().getDimensionPixelSize(resourceId) : 0;
            header.setPadding(left, top + statusBarHeightI, right, bottom);
        }
        this.navHeader = header;
        // Makes the logo area exactly one action bar tall, matching the unit used for the drawer
        // width.
        this.navHeader.findViewById(R.id.logo_frame).getLayoutParams().height = this.getActionBarHeight();

        // The header is added before setAdapter, the order that older ListView versions require.
        drawerList.addHeaderView(this.navHeader);
        drawerList.setFocusable(false);
        drawerList.setAdapter(this.navAdapter);
        drawerList.setOnItemClickListener(new NavItemClickListener());

        this.setupDrawerToggle();
        // Locked closed unless isLargeScreen is already true; onLoadingFinished unlocks it later.
        this.setDrawerEnabled(this.isLargeScreen());
        // Must run during onCreate so that authHeaderView exists before the toggle's drawer-closed
        // callback can use it.
        this.refreshData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the toggle that setupDrawerToggle registered.
        this.drawerLayout.removeDrawerListener(drawerToggle);
    }

    @Override
    public void onLoadingFinished() {
        super.onLoadingFinished();
        // Unlocks the drawer that onCreate kept closed while isLargeScreen was false.
        this.setDrawerEnabled(true);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, and only when it is already closed goes to the parent
        // handler.
        if (this.drawerLayout.isDrawerOpen(this.drawerFrame)) {
            this.drawerLayout.closeDrawer(this.drawerFrame);
        } else {
            super.onBackPressed();
        }
    }

    protected void setupDrawerToggle() {
        // ActionBarDrawerToggle ties together the the proper interactions between the sliding drawer and the toolbar.
        this.drawerToggle = new ActionBarDrawerToggle(
                this, this.drawerLayout, this.toolbar, R.string.nd_open_desc, R.string.nd_close_desc
        ) {
            @Override
            public final void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                // Relies on authHeaderView having been set by refreshData, which onCreate runs
                // right after this setup.
                BaseDrawerActivity.this.authHeaderView.onToggled();
            }

            @Override
            public final void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                View focusedView = BaseDrawerActivity.this.getCurrentFocus();
                // Hides the soft keyboard when the drawer opens, but only if some view holds
                // focus.
                if (focusedView != null) KeyboardUtils.hideKeyboard(BaseDrawerActivity.this, focusedView);
            }

            @Override
            public final void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
                // Forwards every drawer state change to the listener given through setListener, if
                // one is set.
                if (BaseDrawerActivity.this.drawerStateListener != null) {
                    BaseDrawerActivity.this.drawerStateListener.onDrawerStateChanged();
                }
            }
        };
        // With the drawer indicator turned off through setRefreshing, the toolbar button acts as
        // back.
        this.drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                BaseDrawerActivity.this.onBackPressed();
            }
        });

        // set the drawer toggle as the DrawerListener
        this.drawerLayout.addDrawerListener(this.drawerToggle);
        // Matches the toolbar icon to the drawer's current open or closed state.
        this.drawerToggle.syncState();
    }

    @Override
    protected final void refreshData() {
        // Removes the previous auth view so the header holds exactly one after each refresh.
        if (this.authHeaderView != null) {
            this.navHeader.removeView((View) this.authHeaderView);
        }

        if (App.isLoggedIn()) {
            ProfileView pv = (ProfileView) inflateHeader(this.navHeader, R.layout.nav_header_auth);
            AuthManager authManager = App.getAuthManager();
            // Uses the stored avatar URL when AuthManager accepts it, otherwise draws the view's
            // default bitmap.
            if (AuthManager.hasPhotoUrl(authManager.getAvatar())) {
                pv.setAvatar(authManager.getAvatar().url);
            } else {
                pv.drawAvatar(pv.getDefaultBitmap(), false);
            }
            pv.setName(authManager.getFullName());
            pv.setEmail(authManager.store.getLastEmail());
            pv.setAccountDataVisibilityChangedListener(new ProfileView.VisibilityListener() {
                @Override
                public final void onExpanded() {
                    // Expanding the profile view replaces the menu with two items. The first is a
                    // type 0 heading, which the click handler ignores, and the second is a logout
                    // entry.
                    BaseDrawerActivity.this.navAdapter.items = new ArrayList<NavItem>() {{
                        NavItem empty = new NavItem();
                        empty.type = 0;
                        this.add(empty);

                        NavItem logout = new NavItem();
                        logout.title = BaseDrawerActivity.this.getString(R.string.profile_logout);
                        logout.type = 1;
                        logout.action = new NavItem.ItemAction() {
                            @Override
                            public final boolean perform() {
                                BaseDrawerActivity.this.navAdapter.items = BaseDrawerActivity.this.buildNavItems();
                                BaseDrawerActivity.this.navAdapter.mainMenuShown = true;
                                BaseDrawerActivity.this.navAdapter.notifyDataSetChanged();
                                // The main menu is restored before the stored auth is cleared, so
                                // the list is back to normal either way.
                                App.getAuthManager().store.clearAuth();
                                return true;
                            }
                        };
                        this.add(logout);

                    }};
                    // Tells the adapter it is showing the account list rather than the main menu.
                    BaseDrawerActivity.this.navAdapter.mainMenuShown = false;
                    BaseDrawerActivity.this.navAdapter.notifyDataSetChanged();
                }

                @Override
                public final void onCollapsed() {
                    // Collapsing puts back the cached main items, the same list object that
                    // buildNavItems returns each time.
                    BaseDrawerActivity.this.navAdapter.items = BaseDrawerActivity.this.buildNavItems();
                    BaseDrawerActivity.this.navAdapter.mainMenuShown = true;
                    BaseDrawerActivity.this.navAdapter.notifyDataSetChanged();
                }
            });
            this.authHeaderView = pv;
        } else {
            NoAuthView nav = (NoAuthView) inflateHeader(this.navHeader, R.layout.nav_header_no_auth);
            nav.setAuthButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sign-in button opens the auth dialog through showProgress.
                    BaseDrawerActivity.this.showProgress();
                }
            });
            this.authHeaderView = nav;
        }
    }

    protected final List<NavItem> buildNavItems() {
        // Built once and cached; later calls return the same instance. Passes the large_screen
        // resource value to the builder.
        if (this.navItems == null) {
            this.navItems = new NavItemBuilder(this, this.getResources().getBoolean(R.bool.large_screen));
        }
        return this.navItems;
    }

    protected abstract void onNavItemClick(NavItem navItem, int position);

    /**
     * Inflates without attaching, so the returned view is the new child itself rather than the
     * parent, then appends it to parent.
     */
    private static View inflateHeader(ViewGroup parent, @LayoutRes int layout) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        parent.addView(view);
        return view;
    }

    /**
     * Открывает фрагмент в диалоге.
     *
     * @param dialogFragment класс фрагмента
     * @param args аргументы фрагмента
     * @param width ширина диалога (в пикселях)
     * @param height высота диалога (в пикселях)
     */
    protected final void showDialog(Class<? extends BaseFragment> dialogFragment, Bundle args, int width, int height) {
        // The flag comes from showsBackButton, which subclasses override; here it is false.
        boolean backDrop = this.showsBackButton();
        Intent intent = DialogActivity.createIntent(this, dialogFragment, args, backDrop, width, height);
        // Starts DialogActivity for a result with request code 11.
        this.startActivityForResult(intent, 11);
    }

    /**
     * Флаг, передаваемый в {@link DialogActivity} при открытии диалога.
     */
    protected boolean showsBackButton() {
        return false;
    }

    protected final int getDimenPixels(int resId) {
        return this.getResources().getDimensionPixelSize(resId);
    }

    @Override
    public void setPosition(int positionInCategory) {
        // Marks the given row as selected and redraws the list.
        this.navAdapter.selectedPosition = positionInCategory;
        this.navAdapter.notifyDataSetChanged();
    }

    @Override
    public void setRefreshing(boolean arrowIndicator) {
        // True shows the drawer icon; false hands the toolbar button to the back-acting listener
        // set in setupDrawerToggle.
        this.drawerToggle.setDrawerIndicatorEnabled(arrowIndicator);
    }

    private void setDrawerEnabled(boolean enable) {
        int newLockMode = enable ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
        int oldLockMode = this.drawerLayout.getDrawerLockMode(this.drawerFrame);
        // Sets the lock mode only when it actually changes.
        if (oldLockMode != newLockMode) {
            this.drawerLayout.setDrawerLockMode(newLockMode, this.drawerFrame);
        }
    }

    @Override
    public void reload() {
        // reload only closes the drawer.
        this.drawerLayout.closeDrawer(this.drawerFrame);
    }

    @Override
    public final void setListener(ListController.RefreshListener listener) {
        // One listener at a time; a new call replaces the old one, and null stops the forwarding.
        this.drawerStateListener = listener;
    }

    @Override
    public final void showProgress() {
        // Opens the auth dialog with its width from dialog_auth_width and its height fitted to
        // content.
        int authDialogWidth = this.getDimenPixels(R.dimen.dialog_auth_width);
        this.showDialog(AuthDialogFragment.class, null, authDialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private final class NavItemClickListener implements ListView.OnItemClickListener {

        private NavItemClickListener() {
        }

        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // List positions count header views, so the header count is subtracted. With one
            // header, a tap on row 0 becomes -1 and is ignored, and row 3 maps to item 2.
            int headerOffset = ((ListView) parent).getHeaderViewsCount();
            position -= headerOffset;
            if (position >= 0) {
                NavItem navItem = BaseDrawerActivity.this.navAdapter.getNavItem(position);
                // Type 0 items are headings and do nothing on click.
                boolean heading = navItem.type == 0;
                if (!heading) {
                    // Precedence is action, then fragmentClass handed to the subclass, then
                    // activityClass; an item with none of them does nothing.
                    if (navItem.action != null) {
                        navItem.action.perform();
                    } else if (navItem.fragmentClass != null) {
                        BaseDrawerActivity.this.onNavItemClick(navItem, position);
                    } else if (navItem.activityClass != null) {
                        Intent intent = new Intent(BaseDrawerActivity.this, navItem.activityClass);
                        if (navItem.extras != null) intent.putExtras(navItem.extras);
                        // CLEAR_TOP makes an instance of the target activity already in the task
                        // come to the front, closing the activities above it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        BaseDrawerActivity.this.startActivity(intent);
                    }
                }
            }
        }
    }
}

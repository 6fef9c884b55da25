/*
 * Builds the side menu as a list of fifteen NavItem objects in a fixed order: four headings, ten
 * items that open a fragment with its arguments, and a settings item that names an activity. The
 * builder is itself the list, so it can be handed on wherever a List<NavItem> is taken, such as
 * NavAdapter.items. The context supplies the titles through getString and stays referenced for as
 * long as the list lives.
 */
package ru.weltelor.android.auto.ui.navigation;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.activity.Preferences;
import ru.weltelor.android.auto.ui.activity.PreferencesHoneycomb;
import ru.weltelor.android.auto.ui.fragments.AddAdvFragment;
import ru.weltelor.android.auto.ui.fragments.BaseFragment;
import ru.weltelor.android.auto.ui.fragments.CommonQueriesFragment;
import ru.weltelor.android.auto.ui.fragments.FavRubricsFragment;
import ru.weltelor.android.auto.ui.fragments.FeedbackFragment;
import ru.weltelor.android.auto.ui.fragments.MoreFragment;
import ru.weltelor.android.auto.ui.fragments.MyRubricsFragment;
import ru.weltelor.android.auto.ui.fragments.RubricsFragment;
import ru.weltelor.android.auto.ui.fragments.SearchFormFragment;

/**
 * Пункты бокового меню. The positions are fixed, since screens open sections by them: 1 search
 * form, 3 saved and 4 recent searches, 6 posting, 7 my adverts, 10 applications, 11 web
 * services, 13 feedback. Headings (type 0) separate the groups.
 */
public final class NavItemBuilder extends ArrayList<NavItem> {

    private final Context context;

    /**
     * @param largeScreen on a large screen the settings open with headers (two panes)
     */
    public NavItemBuilder(Context context, boolean largeScreen) {
        // Must be assigned before the first addFragment call, which reads it to resolve the title.
        this.context = context;
        // Adding or removing an entry here shifts the index of every later entry.
        addHeading();                                                                           // 0
        // The search form gets an empty Bundle, not null like the items without arguments.
        addFragment(R.string.title_search, SearchFormFragment.class, new Bundle());              // 1
        addFragment(R.string.title_rubrics, RubricsFragment.class, null);                       // 2
        // Saved and recent searches use the same fragment class and differ only in the arguments 0
        // and 1.
        addFragment(R.string.menu_saved_queries, CommonQueriesFragment.class, CommonQueriesFragment.createArguments(0)); // 3
        addFragment(R.string.menu_last_queries, CommonQueriesFragment.class, CommonQueriesFragment.createArguments(1));  // 4
        addHeading();                                                                           // 5
        addFragment(R.string.add_adv, AddAdvFragment.class, null);                              // 6
        addFragment(R.string.title_my_ads, MyRubricsFragment.class, null);                      // 7
        addFragment(R.string.title_favourites, FavRubricsFragment.class, null);                 // 8
        addHeading();                                                                           // 9
        // Applications and web services likewise share MoreFragment and differ only in the
        // argument 0 or 1.
        addFragment(R.string.menu_applications, MoreFragment.class, MoreFragment.newInstance(0)); // 10
        addFragment(R.string.menu_services, MoreFragment.class, MoreFragment.newInstance(1));   // 11
        addHeading();                                                                           // 12
        addFragment(R.string.title_feedback, FeedbackFragment.class, null);                     // 13

        // Type stays 1 and launchMode stays 0, so opensActivity() returns false for this item;
        // only activityClass is set.
        NavItem settings = new NavItem();                                                       // 14
        settings.title = context.getString(R.string.title_prefs_screen);
        settings.activityClass = largeScreen ? PreferencesHoneycomb.class : Preferences.class;
        add(settings);
    }

    private void addHeading() {
        NavItem heading = new NavItem();
        heading.type = 0;
        add(heading);
    }

    /**
     * title is a string resource id, resolved once when the item is made.
     */
    private void addFragment(int title, Class<? extends BaseFragment> fragmentClass, Bundle args) {
        NavItem item = new NavItem();
        item.title = context.getString(title);
        item.fragmentClass = fragmentClass;
        item.args = args;
        add(item);
    }
}

/*
 * Describes one side menu entry through public fields that the builder and screens fill in: a
 * title, an optional action, a fragment with arguments, an activity with extras, and search
 * parameters.
 */
package ru.weltelor.android.auto.ui.navigation;

import android.app.Activity;
import android.os.Bundle;

import ru.weltelor.android.auto.api.auto.param.DescParams;
import ru.weltelor.android.auto.api.auto.param.Params;
import ru.weltelor.android.auto.api.auto.param.RubricParams;
import ru.weltelor.android.auto.ui.fragments.BaseFragment;

/**
 * Пункт бокового меню. A click runs the action if there is one, else opens the fragment, else
 * starts the activity; a heading (type 0) ignores clicks.
 */
public final class NavItem {

    /**
     * Действие, выполняемое по нажатию вместо открытия экрана.
     */
    public interface ItemAction {
        boolean perform();
    }

    /** 0 - заголовок, 1 - пункт меню. */
    public int type = 1;
    public String title;
    public ItemAction action;

    public Class<? extends BaseFragment> fragmentClass;
    public Bundle args;

    /** Флаги интента, с которыми фрагмент открывается в отдельной активити; 0 - на месте. */
    public int launchMode;
    /**
     * Stays -1 unless a screen sets a request code.
     */
    public int requestCode = -1;

    public Class<? extends Activity> activityClass;
    public Bundle extras;

    /** Параметры поиска для пунктов, сразу открывающих результаты. */
    public RubricParams rubricParams;
    public Params searchParams;
    public DescParams descParams;
    public int searchType = 1;

    public boolean opensActivity() {
        // Only launchMode decides, so an item with an activityClass but launchMode 0 returns
        // false.
        return launchMode != 0;
    }

    public boolean isSearchItem() {
        // Only rubricParams is checked; searchParams and descParams play no part.
        return rubricParams != null;
    }
}

/*
 * Adds a toolbar-based app bar to the fragment activity base. Setting a layout looks up
 * R.id.toolbar and installs it as the support action bar, which stores it in the field and enables
 * the Up button through ensureContentFragment. Unless isLargeScreen is true, the toolbar stays
 * invisible until onLoadingFinished reveals it. Up or Home finishes the screen with its
 * transition.
 */
package ru.weltelor.android.auto.ui.activity;

import android.animation.LayoutTransition;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import ru.weltelor.android.auto.r74.R;

public abstract class BaseAppBarActivity extends BaseFragmentActivity {

  /**
   * Set only by setSupportActionBar. onCreate and onLoadingFinished dereference it, so it must be
   * set before either runs.
   */
  protected Toolbar toolbar;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Инициализируем тулбар
    final boolean useLargeScreenLayout = isLargeScreen();
    // INVISIBLE rather than GONE keeps the toolbar's space in the layout, so revealing it later
    // does not shift the content.
    toolbar.setVisibility(useLargeScreenLayout ? View.VISIBLE : View.INVISIBLE);
    // LayoutTransition exists from API 11 on. Zero start delays make app bar children appear, and
    // neighbours move, at once instead of after the default delay.
    if (Build.VERSION.SDK_INT >= 11) {
      ViewGroup appbar = (ViewGroup) findViewById(R.id.appbar);
      if (appbar != null) {
        LayoutTransition transitions = appbar.getLayoutTransition();
        if (transitions != null) {
          transitions.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);
          transitions.setStartDelay(LayoutTransition.APPEARING, 0);
        }
      }
    }
  }

  @Override
  public void setContentView(@LayoutRes int layoutResId) {
    super.setContentView(layoutResId);

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

    // Without a toolbar in the layout, setSupportActionBar and therefore ensureContentFragment are
    // skipped.
    if (toolbar != null) {
      setSupportActionBar(toolbar);
    }
  }

  @Override
  public void setSupportActionBar(Toolbar toolbar) {
    super.setSupportActionBar(toolbar);
    this.toolbar = toolbar;

    ensureContentFragment();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // Respond to the action bar's Up/Home button
      case android.R.id.home:
        supportFinishAfterTransition();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onLoadingFinished() {
    super.onLoadingFinished();
    toolbar.setVisibility(View.VISIBLE);
  }

  protected void ensureContentFragment() {
    // Throws if no support action bar is set; setSupportActionBar calls it right after installing
    // one.
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  }

  protected final int getActionBarHeight() {
    TypedValue tv = new TypedValue();
    getTheme().resolveAttribute(android.support.design.R.attr.actionBarSize, tv, true);
    // The theme attribute resolves to a dimension resource, which is then converted to whole
    // pixels.
    return getResources().getDimensionPixelSize(tv.resourceId);
  }
}

/*
 * Hosts an address list in a dialog-style screen and hands the picked address back to the caller
 * as an activity result. createIntent packs the dialog size and the list options into extras, and
 * createContentFragment reads them back to build the list. onAddressSelected finishes with a
 * result that getAddress unpacks on the caller's side. Presenters are kept in a retained worker
 * fragment, so lookups go through it.
 */
package ru.weltelor.android.auto.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import ru.weltelor.android.auto.app.location.Address;
import ru.weltelor.android.auto.ui.fragments.AddressListFragment;
import ru.weltelor.android.auto.ui.fragments.CarSelectionFragment;
import ru.weltelor.android.auto.ui.fragments.RetainedStateFragment;
import ru.weltelor.android.auto.ui.presenter.Presenter;
import ru.weltelor.android.auto.ui.presenter.PresenterFactory;

public class AddressActivity extends BaseDialogActivity
  implements AddressListFragment.AddressSelectListener, CarSelectionFragment.AddressListener {

  /**
   * canDelete is stored under the "important" key, and createContentFragment reads that same key,
   * so the two must stay in step.
   */
  public static Intent createIntent(Context context, String startAddress, boolean canDelete, int width, int height, boolean dualPane) {
    Intent i = new Intent(context, AddressActivity.class);
    Bundle args = createArgs(width, height, dualPane);
    args.putString("AddressActivity.start_address", startAddress);
    args.putBoolean("AddressActivity.important", canDelete);
    i.putExtras(args);
    return i;
  }

  public static Address getAddress(Intent intent) {
    // Returns null both when there is no intent and when the result carried no address.
    return intent != null && intent.hasExtra("address") ? (Address) intent.getParcelableExtra("address") : null;
  }

  @Override
  protected final Fragment createContentFragment() {
    String startAddress = getIntent().getStringExtra("AddressActivity.start_address");
    // Defaults to false when the extra is absent.
    boolean canDelete = getIntent().getBooleanExtra("AddressActivity.important", false);

    return AddressListFragment.newInstance(startAddress, canDelete);
  }

  @Override
  protected final Fragment createWorkerFragment() {
    return RetainedStateFragment.newInstance();
  }

  @SuppressWarnings("unchecked")
  @Override
  public final <P extends Presenter> P findPresenter(String tag, PresenterFactory<P> factory) {
    RetainedStateFragment tmpFrag = (RetainedStateFragment) getWorkerFragment();
    // Returns null while the worker fragment is not available, so callers must handle a missing
    // presenter.
    return tmpFrag != null ? tmpFrag.<P>getOrCreatePresenter(tag, factory) : null;
  }

  @Override
  public final void onAddressSelected(Address address) {
    Intent intent = new Intent();
    // A null address still ends with RESULT_OK but without the extra, which getAddress then turns
    // into null.
    if (address != null) {
      intent.putExtra("address", address);
    }

    setResult(Activity.RESULT_OK, intent);
    supportFinishAfterTransition();
  }

}

/*
 * Shared base for content screens that turns auth changes, errors, permission grants and activity
 * results into calls on the current content fragment. An AuthStore listener registered in onCreate
 * and removed in onDestroy runs refresh on login and onLoggedOut on logout. Both reload data
 * through the subclass's refreshData and then prompt the fragment. Error codes are mapped to
 * messages shown in an EmptyView or as a toast. Results and grants are routed by request code to
 * whichever callback interface the content fragment implements, and a fragment that implements
 * none of them ignores them.
 */
package ru.weltelor.android.auto.ui.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import java.util.LinkedHashMap;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.api.auto.AutoApiException;
import ru.weltelor.android.auto.app.location.Address;
import ru.weltelor.android.auto.app.guests.GuestLoaders;
import ru.weltelor.android.auto.model.objects.ColorItem;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.callbacks.AddressCallback;
import ru.weltelor.android.auto.ui.callbacks.ColorCallbacks;
import ru.weltelor.android.auto.ui.callbacks.ContentView;
import ru.weltelor.android.auto.ui.callbacks.ErrorCallbacks;
import ru.weltelor.android.auto.ui.callbacks.ProgressHost;
import ru.weltelor.android.auto.ui.callbacks.QueryCallbacks;
import ru.weltelor.android.utils.library.analytics.Analytics;
import ru.weltelor.android.utils.library.analytics.AnalyticsEvent;
import ru.weltelor.android.utils.library.api.response.ServiceUnavailableException;
import ru.weltelor.android.utils.library.authorization.session.AuthStore;
import ru.weltelor.android.utils.library.media.MediaCallbacks;
import ru.weltelor.android.utils.library.media.MediaChooser;
import ru.weltelor.android.utils.library.view.EmptyView;

public abstract class BaseCommonActivity extends BaseAppBarActivity
    implements ContentView, ErrorCallbacks {

  private AuthCallback authCallback;
  /**
   * True while an "Opened by link" analytics event is still owed. It is saved with the instance
   * state, so the event is sent only once across recreation.
   */
  private boolean openedByLink = false;

  @Override
  protected void preInit(Bundle savedInstanceState) {
    if(savedInstanceState != null) {
      // Restoring the flag keeps an event that was already sent from being sent again after
      // recreation.
      openedByLink = savedInstanceState.getBoolean("shouldLogOpenedByLink", false);
    } else {
      // Subclasses override defaultOpenedByLink to opt in on a fresh start.
      openedByLink = defaultOpenedByLink();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    authCallback = new AuthCallback();
    // Вешаем обработчик авторизации/выхода из аккаунта
    App.getAuthManager().store.addListener(authCallback);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Снимаем обработчик авторизации
    App.getAuthManager().store.removeListener(authCallback);
  }

  protected boolean defaultOpenedByLink() {
    return false;
  }

  @Override
  protected void onStart() {
    super.onStart();
    if (openedByLink && getIntent() != null && getIntent().getExtras() != null) {
      Bundle extras = getIntent().getExtras();
      String from = extras.getString("from");
      String activity = extras.getString("activity");

      boolean isLogged;
      // With both extras empty nothing is logged and openedByLink stays true, so every later
      // onStart checks again.
      if(TextUtils.isEmpty(from) && TextUtils.isEmpty(activity)) {
        isLogged = false;
      } else {
        if (TextUtils.isEmpty(from)) {
          from = "unknown";
        }
        if (TextUtils.isEmpty(activity)) {
          activity = "main";
        }

        // Missing parts get defaults. For example, from "push" with no activity gives Activity
        // "main" and Description "main_push".
        AnalyticsEvent event = new AnalyticsEvent("Opened by link")
            .putParam("From", from)
            .putParam("Activity", activity)
            .putParam("Description", activity + "_" + from);
        Analytics.getInstance().track(event);
        isLogged = true;
      }
      // Clearing the flag after a successful log stops later onStart calls and restored instances
      // from logging again.
      openedByLink = !isLogged;
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putBoolean("shouldLogOpenedByLink", openedByLink);
  }

  /**
   * Слушатель входа в аккаунт и выхода из него
   */
  private final class AuthCallback implements AuthStore.Listener {
    @Override
    public void onLogin() {
      refresh();
    }

    @Override
    public void onLogout() {
      onLoggedOut();
    }
  }

  /**
   * Runs on logout. Data is reloaded through refreshData, and a Retryable content fragment is then
   * asked to retry its load.
   */
  public final void onLoggedOut() {
    App.getApiExecutor();
    App.getChangesInfo();

    refreshData();

    Fragment fragment = getContentFragment();
    if (fragment instanceof ContentView.Retryable) {
      ((ContentView.Retryable) fragment).onRetry();
    }
  }

  protected abstract void refreshData();

  /**
   * Runs on login. It reloads data, hides the content fragment's progress if it is a
   * ProgressListener, and then queues a guest register call with the user id now held by the auth
   * store.
   */
  @Override
  public final void refresh() {
    App.getApiExecutor();
    App.getChangesInfo();

    refreshData();

    Fragment fragment = getContentFragment();
    if (fragment instanceof ContentView.ProgressListener) {
      ((ContentView.ProgressListener) fragment).hideProgress();
    }

    final GuestLoaders guestLoaders = App.getGuestLoaders();
    final String login = App.getAuthManager().store.getAuthData().userId;

    guestLoaders.registerLoader.execute(new GuestLoaders.RegisterCall(guestLoaders, login));
  }

  /**
   * Maps a throwable to an error code for showEmptyError. An AutoApiException keeps its own code
   * and message, a ServiceUnavailableException becomes -2, and anything else becomes -1, which
   * falls through to defaultString.
   */
  @Override
  public final void showThrowable(Throwable throwable, String defaultString) {
    if (throwable instanceof AutoApiException) {
      AutoApiException apiException = (AutoApiException) throwable;
      // The API message takes the place of defaultString, so it is what shows when the code has no
      // message of its own.
      showEmptyError(apiException.code, null, apiException.message);
    } else if (throwable instanceof ServiceUnavailableException) {
      showEmptyError(-2, null, defaultString);
    } else {
      showEmptyError(-1, null, defaultString);
    }
  }

  @Override
  public final void showError(long error, String defaultString) {
    showEmptyError(error, null, defaultString);
  }

  /**
   * Picks a message for the code and shows it in emptyView, or as a long toast when emptyView is
   * null. Unlisted codes, such as -1, use defaultString.
   */
  @SuppressWarnings("deprecation")
  @Override
  public final void showEmptyError(long error, EmptyView emptyView, String defaultString) {
    String message;
    if (error == -2) {
      message = getString(R.string.error_service_unavailable);
    } else if(error == 400) {
      // Code 400 opens UnsupportedActivity as the only task, clearing this one, and returns
      // without showing any message.
      Intent intent = UnsupportedActivity.createIntent(this);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      startActivity(intent);
      return;
    } else if (error == 4) {
      // For code 4 the empty view also gets an action button whose click calls showProgress.
      message = getString(R.string.error_unauthorized);
      if (emptyView != null) {
        String actionText = getString(R.string.not_logged_button);
        final View.OnClickListener clickListener = new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            showProgress();
          }
        };
        emptyView.setMessageWithAction(message, actionText, clickListener);
      }
      // The stored auth is cleared on every code-4 error, whether or not emptyView is given.
      App.getAuthManager().store.clearAuth();
    } else if (error == -3) {
      message = getString(R.string.error_connection);
    } else if (error == 3) {
      message = getString(R.string.error_adv_not_found);
    } else if (error == 6) {
      message = getString(R.string.error_access_denied);
    } else if (error == 5) {
      message = getString(R.string.error_user_banned);
    } else if(error == 1000) {
      message = getString(R.string.error_max_storage_size_reached);
    } else {
      message = defaultString;
    }

    if (emptyView == null) {
      Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    } else {
      emptyView.setMessageText(message);
    }
  }

  /**
   * Continues a media pick once a permission is granted. It acts only when the content fragment is
   * a ProgressHost with a MediaChooser, the code is 5, 6 or the chooser's own requestCode, and
   * exactly one result came back granted. An interrupted request arrives with empty arrays and is
   * ignored.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                         @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    Fragment fragment = getContentFragment();
    if (fragment instanceof ProgressHost) {
      MediaChooser mediaChooser = ((ProgressHost) fragment).getProgress();
      if (mediaChooser == null
          || (6 != requestCode
          && 5 != requestCode
          && mediaChooser.requestCode != requestCode)
          || grantResults.length != 1
          || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
        return;
      }

      // These are permission request codes. They are separate from the activity request codes
      // handled in onActivityResult, even where the numbers match.
      switch (requestCode) {
        case 5:
          mediaChooser.startPhotoCapture();
          break;
        case 6:
          // Video capture also needs the storage permission, so after the first grant the missing
          // one is requested under the same code 6 and this method runs again.
          if (!mediaChooser.hasStoragePermission()) {
            mediaChooser.requestPermission(6);
          } else if (mediaChooser.hasCamera() && MediaChooser.isCameraSupported()) {
            mediaChooser.startAction(
                MediaStore.ACTION_VIDEO_CAPTURE,
                4,
                "video/*",
                3,
                mediaChooser.context.getString(ru.weltelor.android.utils.library.R.string.choose_video));
          } else {
            mediaChooser.startPicker("video/*", 3);
          }
          break;
        default:
          // Any other granted code resets the chooser: its pending Uri is dropped and its request
          // code is set back to -1.
          if (mediaChooser.pendingUri != null) {
            mediaChooser.pendingUri = null;
          }
          mediaChooser.requestCode = -1;
          break;
      }
    }
  }

  /**
   * Routes each finished child activity to the content fragment interface that consumes its
   * result. Every code except 2 is dropped unless the result is RESULT_OK.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    Fragment fragment;
    switch (requestCode) {
      case 11:
        if (resultCode == Activity.RESULT_OK) {
          onExtraResult(data);
        }
        break;
      case 1:
        if (resultCode == Activity.RESULT_OK) {
          fragment = getContentFragment();
          if (fragment instanceof MediaCallbacks) {
            MediaCallbacks content = (MediaCallbacks) fragment;
            // From API 18 a picker may return several items in ClipData, and each non-null Uri is
            // added. The single data Uri is used only when ClipData is absent.
            if (Build.VERSION.SDK_INT >= 18 && data.getClipData() != null) {
              ClipData clipData = data.getClipData();
              for (int i = 0; i < clipData.getItemCount(); i++) {
                Uri uri = clipData.getItemAt(i).getUri();
                if (uri != null) {
                  content.addMedia(uri);
                }
              }
            } else if (data.getData() != null) {
              content.addMedia(data.getData());
            }
          }
        }
        break;
      case 2:
        // The camera result is passed on for any result code, with success false unless it is
        // RESULT_OK.
        boolean success = resultCode == Activity.RESULT_OK;
        fragment = getContentFragment();
        if (fragment instanceof MediaCallbacks) {
          MediaCallbacks content = (MediaCallbacks) fragment;
          content.onCameraResult(success);
        }
        break;
      case 3:
        if (resultCode == Activity.RESULT_OK) {
          // The address is null when the picker finished without one.
          Address address = AddressActivity.getAddress(data);
          fragment = getContentFragment();
          if (fragment instanceof AddressCallback) {
            AddressCallback content = (AddressCallback) fragment;
            content.onAddressSelected(address);
          }
        }
        break;
      case 6:
        if (resultCode == Activity.RESULT_OK) {
          // Code 6 returns one model, which goes to hideQuery; code 7 returns a map of models,
          // which goes to showFilters.
          Pair<String, String> model = ModelActivity.getSelectedModel(data);
          fragment = getContentFragment();
          if (fragment instanceof QueryCallbacks) {
            QueryCallbacks queryCallbacks = (QueryCallbacks) fragment;
            queryCallbacks.hideQuery(model);
          }
        }
        break;
      case 7:
        if (resultCode == Activity.RESULT_OK) {
          LinkedHashMap<String, String> models = ModelActivity.getSelectedModels(data);
          fragment = getContentFragment();
          if (fragment instanceof QueryCallbacks) {
            QueryCallbacks queryCallbacks = (QueryCallbacks) fragment;
            queryCallbacks.showFilters(models);
          }
        }
        break;
      case 4:
        if (resultCode == Activity.RESULT_OK) {
          Pair<String, String> brand = BrandActivity.getResultBrand(data);
          fragment = getContentFragment();
          if (fragment instanceof QueryCallbacks) {
            QueryCallbacks queryCallbacks = (QueryCallbacks) fragment;
            queryCallbacks.showQuery(brand);
          }
        }
        break;
      case 5:
        if (resultCode == Activity.RESULT_OK) {
          Pair<String, ColorItem> color = ColorActivity.getResultColor(data);
          fragment = getContentFragment();
          if (fragment instanceof ColorCallbacks) {
            ColorCallbacks contentFragment = (ColorCallbacks) fragment;
            contentFragment.showColor(color);
          }
        }
        break;
    }
  }

  /**
   * Hook for request code 11 with RESULT_OK. It is empty here and meant to be overridden by
   * subclasses.
   */
  protected void onExtraResult(Intent data) {

  }
}

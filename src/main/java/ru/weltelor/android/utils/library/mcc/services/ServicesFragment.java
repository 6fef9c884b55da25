/*
 * Shows either app services or web services from a ServicesProvider in a GridView and launches the
 * one tapped. onAttach casts the host to ServicesProvider: the parent fragment if there is one,
 * else the activity. onCreate then reads the "type" and "from" arguments and builds a
 * ServicesAdapter over the matching list, so it depends on onAttach having run first. Tapping an
 * app service opens the installed app through its launch intent, or a market details URI when it
 * isn't installed. Tapping a web service opens its URL. ServiceListener is notified only after
 * startActivity returns without ActivityNotFoundException; otherwise a toast is shown.
 */
package ru.weltelor.android.utils.library.mcc.services;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import ru.weltelor.android.utils.library.R;
import ru.weltelor.android.utils.library.mcc.api.info.AppServiceInfo;
import ru.weltelor.android.utils.library.mcc.api.info.ServiceInfo;

/**
 * Фрагмент со списком сервисов приложения.
 *
 * Предоставляет список сервисов из {@link ServicesProvider} во вью. После клика
 * на сервис фрагмент запускает соответствующий запрос: Intent в случае сервиса
 * приложения, Uri в случае веб-сервиса. После старта приложения/Google Play происходит
 * вызов соответствующего метода {@link ServiceListener}.
 */
public final class ServicesFragment extends Fragment implements AdapterView.OnItemClickListener {
    /** Тип списка - веб-сервисы */
    protected int type = TYPE_WEB;
    /**
     * These values are stored under the "type" argument and select both the list and the click
     * handling.
     */
    public static final int TYPE_APPS = 0;
    public static final int TYPE_WEB = 1;

    /** Значение extra "from" для запускаемого приложения */
    protected String from = "";

    protected GridView gridView;
    protected ServicesAdapter adapter;

    protected ServicesProvider provider;
    protected ServiceListener listener;

    /** Создаёт новый фрагмент со списком сервисов приложений. */
    public static ServicesFragment newInstance(String json) {
        // The string becomes the "from" argument, later added as the "from" extra of each launched
        // app.
        return createInstance(TYPE_APPS, json);
    }

    /** Создаёт новый фрагмент со списком веб-сервисов. */
    public static ServicesFragment newInstance() {
        // No "from" argument is stored, so onCreate reads from as null.
        return createInstance(TYPE_WEB, null);
    }

    private static ServicesFragment createInstance(int type, @Nullable String from) {
        ServicesFragment servicesFragment = new ServicesFragment();
        final Bundle args = new Bundle();
        args.putInt("type", type);
        if (from != null) {
            args.putString("from", from);
        }
        servicesFragment.setArguments(args);
        return servicesFragment;
    }

    public final void setListener(ServiceListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A parent fragment takes precedence over the activity, so a nested fragment gets its
        // services from the enclosing fragment.
        Object origin = getParentFragment();
        if (origin == null) {
            origin = getActivity();
        }
        try {
            provider = (ServicesProvider) origin;
        } catch (ClassCastException e) {
            // The exception is rethrown with a message naming the host that lacks the interface.
            throw new ClassCastException(origin.toString() + " must implement IServicesProvider");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // A missing "type" falls back to web. A missing "from" reads as null, replacing the
            // initial "".
            type = args.getInt("type", TYPE_WEB);
            from = args.getString("from");
        }
        switch (type) {
            case TYPE_APPS:
                // This relies on provider having been set in onAttach. The adapter holds the
                // provider's list as returned, once per onCreate.
                adapter = new ServicesAdapter(getActivity(), provider.getAppServices());
                break;
            case TYPE_WEB:
                adapter = new ServicesAdapter(getActivity(), provider.getWebServices());
                break;
            default:
                // Any "type" value other than the two constants is rejected here, before a view
                // exists.
                throw new IllegalStateException("Wrong type of fragment.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.services_content, container, false);
        // The inflated layout must contain a GridView with the id android.R.id.list.
        gridView = (GridView) root.findViewById(android.R.id.list);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the grid reference is dropped; the adapter survives so a recreated view can reuse
        // it.
        gridView = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (type == TYPE_APPS) {
            // The cast holds because in TYPE_APPS mode the adapter was built from getAppServices.
            AppServiceInfo appService = (AppServiceInfo) adapter.getService(position);

            if (TextUtils.isEmpty(appService.getPackageName())) {
                // An empty package name is treated as a configuration error and thrown rather than
                // reported with a toast.
                throw new IllegalStateException("Specified service \"" + appService.getTitle() + "\" has empty package name.");
            }

            // Проверяем установлено ли приложение, можно ли сделаем явный Intent.
            // Иначе - создадим неявный интент и перейдём в Google Play.
            if (findPackageInfo(appService.getPackageName()) == null) {
                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                // The market URI is built by appending the package name to the details query.
                marketIntent.setData(Uri.parse("market://details?id=" + appService.getPackageName()));

                try {
                    startActivity(marketIntent);
                    // The listener fires only when an activity accepted the market intent.
                    if (listener != null) {
                        listener.onAppSelected(appService);
                    }
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), R.string.start_market_for_another_app_error, Toast.LENGTH_LONG).show();
                }
            } else {
                Intent promoItemIntent = getActivity().getPackageManager().getLaunchIntentForPackage(appService.getPackageName());
                // The package manager returns null when an installed package has no launchable
                // activity, so the user gets a toast.
                if (promoItemIntent == null) {
                    Toast.makeText(getActivity(), R.string.start_another_app_error, Toast.LENGTH_LONG).show();
                    return;
                }
                if (from != null) {
                    promoItemIntent.putExtra("from", from);
                }
                // The activity name is passed as an extra for the launched app to read. It is
                // added even when it is null.
                promoItemIntent.putExtra("activity", appService.getActivityName());
                try {
                    startActivity(promoItemIntent);
                    if (listener != null) {
                        listener.onAppSelected(appService);
                    }
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), R.string.start_another_app_error, Toast.LENGTH_LONG).show();
                }
            }
        } else if (type == TYPE_WEB) {
            ServiceInfo webService = adapter.getService(position);

            // An empty URL is thrown as an error, matching the empty-package check above.
            if (TextUtils.isEmpty(webService.getUrl())) {
                throw new IllegalStateException("Specified service \"" + webService.getTitle() + "\" has empty url.");
            }

            Uri uri = Uri.parse(webService.getUrl());
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(i);
                if (listener != null) {
                    listener.onWebSelected(webService);
                }
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), R.string.start_web_app_error, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returns null when the package isn't installed, because NameNotFoundException is swallowed.
     * The caller uses this null to choose the market route.
     */
    private PackageInfo findPackageInfo(String packageName) {
        PackageManager pm = getActivity().getPackageManager();
        PackageInfo packageInfo = null;

        try {
            packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            // Ignoring error, packageInfo = null at this moment.
        }

        return packageInfo;
    }

    /** Адаптер списка сервисов для GridView */
    public final class ServicesAdapter extends BaseAdapter {
        protected List<? extends ServiceInfo> services;
        protected LayoutInflater inflater;

        public ServicesAdapter(Context context, List<? extends ServiceInfo> services) {
            // The inflater is taken from the given context, which is the fragment's activity.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.services = services;
        }

        @Override
        public int getCount() {
            // The count follows the provider's list directly, so changes to that list show after
            // the grid refreshes.
            return services.size();
        }

        @Override
        public Object getItem(int position) {
            return getService(position);
        }

        public ServiceInfo getService(int position) {
            return services.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id, since services carry no stable id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated and its views cached in a tag only when no recycled row is
            // offered; recycled rows reuse the cached holder.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.services_item, parent, false);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.text);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ServiceInfo service = services.get(position);

            holder.title.setText(service.getTitle());
            // Each service supplies a drawable resource id rather than an image.
            holder.icon.setImageResource(service.getIconResId());
            return convertView;
        }

        private final class ViewHolder {
            public TextView title;
            public ImageView icon;
        }
    }

    /**
     * Слушатель событий из списка сервисов.
     */
    public interface ServiceListener {
        /** Вызывается после клика на сервис приложения, после старта сервиса */
        void onAppSelected(AppServiceInfo appService);

        /** Вызывается после клика на веб-сервис, после старта сервиса */
        void onWebSelected(ServiceInfo webService);
    }

    /**
     * Предоставляет список сервисов.
     *
     * Интерфейс необходимо имплементировать для активити или фрагмента, куда
     * фрагмент будет вставлен.
     */
    public interface ServicesProvider {

        /** @return список сервисов-приложений */
        List<AppServiceInfo> getAppServices();

        /** @return список веб-сервисов */
        List<ServiceInfo> getWebServices();
    }
}

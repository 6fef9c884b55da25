/*
 * Forwards login, custom-event and content-view callbacks to the object returned by a_2.c(). Each
 * method builds its own event, copies in the fields it has, and passes it on only when that
 * object's a field is non-null; otherwise the event is dropped without error. Login and
 * content-view events go through kit.a.a, while a custom event is repacked into a z.a_2 and handed
 * to the b_3 field of kit.a.
 */
package ru.weltelor.android.auto.ui;

import android.text.TextUtils;

import com.a.a.a.a_2;
import com.a.a.a.k;
import com.a.a.a.l;
import com.a.a.a.q;
import com.a.a.a.x;
import com.a.a.a.z;

import java.util.Map;

import ru.weltelor.android.utils.library.analytics.AnalyticsEvent;
import ru.weltelor.android.utils.library.analytics.AnalyticsParamsBuilder;
import ru.weltelor.android.utils.library.analytics.AnalyticsTracker;
import ru.weltelor.android.utils.library.analytics.LoginResult;

public final class AnswersTracker implements AnalyticsTracker {

    @Override
    public final void trackLogin(LoginResult result) {
        q event = new q();
        // Success is recorded on every login as the string true or false; method is added only
        // when it is neither null nor empty.
        event.c.a("success", Boolean.toString(result.success));

        if (!TextUtils.isEmpty(result.method)) {
            event.c.a("method", result.method);
        }

        a_2 kit = a_2.c();
        if (kit.a != null) {
            kit.a.a(event);
        }
    }

    @Override
    public final void trackEvent(AnalyticsEvent analyticsEvent) {
        // The name comes from analyticsEvent.name, and each param entry is copied one to one
        // through customEvent.a.
        l customEvent = new l(analyticsEvent.name);

        for (Map.Entry<String, String> item : analyticsEvent.params.entrySet()) {
            customEvent.a(item.getKey(), item.getValue());

        }

        a_2 kit = a_2.c();
        if (kit.a != null) {
            x controller = kit.a;

            io.fabric.sdk.android.c.a();
            new StringBuilder("Logged custom event: ").append(customEvent);

            com.a.a.a.e handler = controller.b_3;
            // The builder is tagged z.b.CUSTOM and takes customEvent.c and customEvent.b.b as its
            // d and e fields before b_3.a is called with both flags false.
            z.a_2 builder = new z.a_2(z.b.CUSTOM);
            builder.d = customEvent.c;
            builder.e = customEvent.b.b;
            handler.a(builder, false, false);
        }
    }

    @Override
    public final void trackContentView(AnalyticsParamsBuilder params) {
        k event = new k();

        if (!TextUtils.isEmpty(params.contentId)) {
            event.c.a("contentId", params.contentId);
        }

        if (!TextUtils.isEmpty(params.contentName)) {
            event.c.a("contentName", params.contentName);
        }

        if (!TextUtils.isEmpty(params.contentType)) {
            event.c.a("contentType", params.contentType);
        }

        // Attributes are added through event.a, unlike the three fixed keys above, which go
        // through event.c.a.
        for (Map.Entry<String, String> item : params.attributes.entrySet()) {
            event.a(item.getKey(), item.getValue());
        }

        a_2 kit = a_2.c();
        if (kit.a != null) {
            kit.a.a(event);
        }
    }
}

package ru.weltelor.android.auto.app.search;

import android.text.TextUtils;

import java.util.concurrent.Callable;

import ru.weltelor.android.auto.api.auto.AutoSearchApi;
import ru.weltelor.android.auto.api.auto.param.Params;
import ru.weltelor.android.auto.api.auto.param.RubricParams;
import ru.weltelor.android.auto.api.auto.request.ExtraParamsRequest;
import ru.weltelor.android.utils.library.api.response.SimpleResponse;

//запрос на отправку жалобы на объявление
public final class SearchController$5
    implements Callable
{
    final SearchController controller;
    final RubricParams rubricParams;
    final long advId;
    final String text;
    final String captchaCode;

    public SearchController$5(SearchController searchcontroller, RubricParams rubricparams, long l, String s, String s1)
    {
        controller = searchcontroller;
        rubricParams = rubricparams;
        advId = l;
        text = s;
        captchaCode = s1;
    }

    @Override
    public final Object call()
        throws Exception
    {
        AutoSearchApi api = controller.api;
        RubricParams rubricparams = rubricParams;
        long l = advId;
        String s = text;
        String s1 = captchaCode;
        // Two separate parameter sets are built. Both are passed to ExtraParamsRequest: regid and
        // token in the first, the complaint itself in the second.
        Params params = new Params();
        Params params1 = rubricparams.toParams();
        params.addParam("regid", rubricparams.regId);
        // A non-empty token replaces the captcha. The captcha code is sent only when there is no
        // token.
        if (!TextUtils.isEmpty(rubricparams.token))
        {
            params.addParam("token", rubricparams.token);
        } else
        {
            params1.addParam("captcha_code", s1);
        }
        params1.addParam("rubric", rubricparams.rubric);
        params1.addParam("subrubric", rubricparams.subrubric);
        params1.addLongParam("AdvID", l);
        params1.addParam("Text", s);
        ExtraParamsRequest extraparamsrequest = new ExtraParamsRequest("Abuse", params, params1, SimpleResponse.class, "Auto_Search_Abuse");
        // The response is not read; only an exception from execute signals failure. call() always
        // returns null.
        api.getClient().execute(extraparamsrequest, SimpleResponse.class);
        return null;
    }
}

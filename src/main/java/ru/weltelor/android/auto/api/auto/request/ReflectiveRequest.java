package ru.weltelor.android.auto.api.auto.request;

import com.squareup.okhttp.ResponseBody;

import java.lang.reflect.InvocationTargetException;

import ru.weltelor.android.utils.library.api.request.Request;
import ru.weltelor.android.utils.library.api.response.ResponseMetadata;
import ru.weltelor.android.utils.library.api.response.StatusResponse;

public abstract class ReflectiveRequest extends Request {

    Class<? extends StatusResponse> responseClass;

    @Override
    protected final ResponseMetadata parseResponse(ResponseBody okHttpResponse)
            throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        Class[] paramClasses = {ResponseBody.class};
        Object[] params = {okHttpResponse};
        // The response class must declare a public constructor taking exactly one ResponseBody, because
        // getConstructor finds only public constructors and otherwise throws
        // NoSuchMethodException.
        return (ResponseMetadata) responseClass.getConstructor(paramClasses).newInstance(params);
    }

}

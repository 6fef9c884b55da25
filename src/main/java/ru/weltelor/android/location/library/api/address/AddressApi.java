package ru.weltelor.android.location.library.api.address;

import ru.weltelor.android.location.library.api.address.details.AddressDetailsRequest;
import ru.weltelor.android.location.library.api.address.response.ResponseAddressDetails;
import ru.weltelor.android.location.library.model.AddressDetails;
import ru.weltelor.android.utils.library.api.ApiExecutor;
import ru.weltelor.android.utils.library.api.BaseApi;

/**
 * API для работы с сервисом получения данных по местоположению.
 */
public final class AddressApi extends BaseApi {

    public AddressApi(final ApiExecutor executor) {
        super(executor);
    }

    /**
     * Возвращает данные по местоположению.
     * @param query Строка запроса.
     * @return Данные по месту.
     */
    public AddressDetails getAddressDetails(final String query) throws Exception {
        final AddressDetailsRequest request = new AddressDetailsRequest(query, "Location_Address_Details");
        // Any exception from the executor propagates. AddressLookupTask maps
        // ServiceUnavailableException to code 2 and all others to code 1.
        final ResponseAddressDetails response = executor.execute(request, ResponseAddressDetails.class);
        return response.details;
    }

}

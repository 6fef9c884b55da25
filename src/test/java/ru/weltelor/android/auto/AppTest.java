/*
 * Checks that App.setTestServer moves the URLs of three kinds of request between the staging and
 * production hosts, and back again. The three kinds are the car API's ApiRequest, AuthRequest and
 * ExtendedProfileRequest. Each request's url field is read straight after it is built.
 */
package ru.weltelor.android.auto;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.weltelor.android.auto.api.auto.param.Params;
import ru.weltelor.android.auto.api.auto.request.ApiRequest;
import ru.weltelor.android.auto.api.auto.response.ResponseConfig;
import ru.weltelor.android.utils.library.authorization.api.request.AuthRequest;
import ru.weltelor.android.utils.library.authorization.api.request.ExtendedProfileRequest;

/**
 * The test-server setting: App.setTestServer moves the car API, sign-in and passport calls to the
 * staging servers and back.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

	@Test
	public void testServerSwitchMovesTheCallsToStagingAndBack() {
		App.setTestServer(true);
		// The finally switches back even when a staging assert fails, so the production asserts
		// below and later tests don't run with staging URLs.
		try {
			assertEquals("http://gateway.staging.example/service/api/car/", carCallUrl());
			assertEquals("http://signin.staging.example/service/api/auth/public/1/login/", new AuthRequest("a@b.ru", "x", 1, "Signin_Auth").url);
			assertEquals("http://gateway.staging.example/service/api/passport/v1/", new ExtendedProfileRequest("t", "Passport_Profile").url);
		} finally {
			App.setTestServer(false);
		}
		// Requests built after the switch back point at the https production hosts again, so a
		// request's url follows the setting that is current when it is built.
		assertEquals("https://gateway.example/service/api/car/", carCallUrl());
		assertEquals("https://signin.example/service/api/auth/public/1/login/", new AuthRequest("a@b.ru", "x", 1, "Signin_Auth").url);
		assertEquals("https://gateway.example/service/api/passport/v1/", new ExtendedProfileRequest("t", "Passport_Profile").url);
	}

	/**
	 * Builds a Config request with empty Params and returns its url.
	 */
	private static String carCallUrl() {
		return new ApiRequest<ResponseConfig>("Config", new Params(), ResponseConfig.class, "Auto_Config").url;
	}
}

/*
 * Tests app rules that need no screen, using the local HTTP backend whose port comes from the
 * backend field inherited from AppTest. A Retrofit client built from APIService must reach the
 * control endpoint. CountryUtils lookups must match exact keys, Rate.rateListComparator must order
 * rates ascending, and two private ZemProfile formatters, reached by reflection, are checked on
 * worked inputs.
 */
package app.obrevik;

import app.obrevik.call.R;
import app.obrevik.engine.ZemProfile;
import app.obrevik.model.Rate;
import app.obrevik.requestHandler.APIService;
import app.obrevik.utils.CountryUtils;

import io.reactivex.Observable;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RulesTest extends AppTest {
    @Test
    public void retrofitClientFromApiServiceReachesTheBackend() {
        // Retrofit's baseUrl rejects a base URL that does not end in "/", so the trailing slash is
        // required.
        String server = "http://127.0.0.1:" + backend.httpPort + "/";
        // The scalars converter returns bodies as plain String, and the RxJava2 adapter lets
        // APIService methods return Observable.
        APIService api = new Retrofit.Builder().baseUrl(server)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(APIService.class);
        Observable<String> control = api.getCUrl(server + "control");
        // blockingFirst waits for the first emission. The JSON is matched as a substring rather
        // than parsed.
        assertTrue(control.blockingFirst().contains("\"result\":\"Success\""));
    }

    @Test
    public void countryLookupsMatchExactKeysOnly() {
        assertEquals(R.drawable.flag_bangladesh, CountryUtils.getFlagImage("880"));
        assertEquals(R.drawable.flag_united_kingdom, CountryUtils.getFlagImage("44"));
        // Only the bare code is a key: a "+" or "00" prefix finds nothing and gives 0, so callers
        // must strip prefixes first.
        assertEquals(0, CountryUtils.getFlagImage("+44"));
        assertEquals(0, CountryUtils.getFlagImage("0044"));
        assertEquals(R.drawable.icon_q, CountryUtils.getAlphabetImage("Q"));
    }

    @Test
    public void ratesSortByNumericRate() {
        // The fifth constructor argument is what getCountryRate returns. The input order 0.5,
        // 0.05, 0.10 must come out ascending.
        List<Rate> rates = new ArrayList<>(Arrays.asList(new Rate(0, "A", "1", "1", "0.5"),
                new Rate(1, "B", "2", "2", "0.05"), new Rate(2, "C", "3", "3", "0.10")));
        rates.sort(Rate.rateListComparator);
        assertEquals(Arrays.asList("0.05", "0.10", "0.5"),
                Arrays.asList(rates.get(0).getCountryRate(), rates.get(1).getCountryRate(), rates.get(2).getCountryRate()));
    }

    @Test
    public void durationAndSipUriFormats() throws Exception {
        ZemProfile profile = ZemProfile.getInstance();
        Method duration = ZemProfile.class.getDeclaredMethod("convertSecondsToHHMMSS", int.class);
        Method number = ZemProfile.class.getDeclaredMethod("formatPhoneNumber", String.class);
        // Without setAccessible, invoking these private methods throws IllegalAccessException.
        duration.setAccessible(true);
        number.setAccessible(true);
        // 3725 s = 1 h (3600) + 2 min (120) + 5 s.
        assertEquals("01:02:05", duration.invoke(profile, 3725));
        // 86405 s is 24 h plus 5 s, and the expected "00:00:05" shows whole days drop out of the
        // hour field.
        assertEquals("00:00:05", duration.invoke(profile, 86405));
        // The user part between "sip:" and "@" is returned, and the quoted display name is
        // ignored.
        assertEquals("1234", number.invoke(profile, "\"Desk\" <sip:1234@host>"));
        assertEquals("8801700000001", number.invoke(profile, "sip:8801700000001@127.0.0.1:5070"));
        // An empty user part falls back to the quoted display name.
        assertEquals("Desk", number.invoke(profile, "\"Desk\" <sip:@host>"));
        // Text without a SIP URI comes back unchanged.
        assertEquals("no uri", number.invoke(profile, "no uri"));
    }
}

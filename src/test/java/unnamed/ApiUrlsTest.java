/*
 * Tests that the melriria.server property replaces the CI base address for later URL calls, that
 * environment names parse case-sensitively with PROD as the fallback, and that only a trailing tag
 * is stripped.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/** The server setting and the environment rules that every server call rests on. */
public class ApiUrlsTest {

    @After
    public void reset() {
        // Both settings are static and shared by all tests, so each test must end with the
        // property unset and PROD selected.
        System.clearProperty("melriria.server");
        ApiUrls.environment = ApiUrls.ServerEnvironment.PROD;
    }

    @Test
    public void theSettingPointsEveryEnvironmentAtTheGivenServer() {
        ApiUrls.environment = ApiUrls.ServerEnvironment.CI;
        assertEquals("http://staging-ci.devhost.example/api/login", ApiUrls.loginUrl());
        System.setProperty("melriria.server", "http://127.0.0.1:8080/");
        assertEquals("http://127.0.0.1:8080/api/login", ApiUrls.loginUrl());
        assertEquals("http://127.0.0.1:8080/upload/log", ApiUrls.logUploadUrl());
    }

    @Test
    public void unknownEnvironmentNamesFallBackToProd() {
        assertEquals(ApiUrls.ServerEnvironment.RC, ApiUrls.ServerEnvironment.parse("RC"));
        // Matching is case-sensitive: "rc" is not RC and falls back to PROD, as null does.
        assertEquals(ApiUrls.ServerEnvironment.PROD, ApiUrls.ServerEnvironment.parse("rc"));
        assertEquals(ApiUrls.ServerEnvironment.PROD, ApiUrls.ServerEnvironment.parse(null));
    }

    @Test
    public void onlyATrailingEnvironmentTagIsStripped() {
        assertEquals("alice", ApiUrls.ServerEnvironment.stripEnvTag(" alice@CI "));
        assertEquals("al@CIce", ApiUrls.ServerEnvironment.stripEnvTag("al@CIce"));
    }
}

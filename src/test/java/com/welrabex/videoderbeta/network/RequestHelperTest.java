/*
 * Fetches the app config from LoopbackServer under different cache policies. The first round runs
 * while the server is up to seed the cache; the second runs after stopping it to see which
 * requests the cache alone can answer. Only the plain config URL is fetched with caching on while
 * the server runs. The query-string variant and the refused token call are the entries that must
 * stay absent.
 */
package com.welrabex.videoderbeta.network;

import com.google.gson.reflect.TypeToken;
import com.welrabex.videoderbeta.appinit.config.remote.RemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Type;

import okhttp3.Request;
import standin.server.LoopbackServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** API requests against the loopback server: the envelope parsed, and the cache policies when the server is gone. */
@RunWith(RobolectricTestRunner.class)
public class RequestHelperTest {

    /**
     * A TypeToken keeps the generic ApiResponse<RemoteConfig> type that erasure would otherwise
     * drop, so the parser can build the nested config.
     */
    private static final Type CONFIG = new TypeToken<ApiResponse<RemoteConfig>>() { }.getType();

    /**
     * Builds request options with the given policy and cache flag and casts the untyped result
     * back to the config response.
     */
    private static ApiResponse<RemoteConfig> fetch(Request request, int policy, boolean cache) {
        return (ApiResponse<RemoteConfig>) RequestHelper.fetch(new RequestHelper.RequestOptions.RequestOptionsBuilder(request)
                .policy(policy).cacheResult(cache).build(), CONFIG);
    }

    @Test
    public void parsesTheEnvelopeAndFallsBackToTheCache() throws Exception {
        LoopbackServer server = new LoopbackServer();
        String base = server.start();
        Request config = new Request.Builder().url(base + "/config/app").build();
        // The query string makes this a different URL from config, so it gets its own cache entry
        // or none.
        Request uncached = new Request.Builder().url(base + "/config/app?betaUpdate=true").build();
        ApiResponse<RemoteConfig> answer = fetch(config, RequestHelper.POLICY_NETWORK, true);
        assertTrue(fetch(uncached, RequestHelper.POLICY_NETWORK, false).getStatus());
        // the cache policy never calls the server
        assertNull(fetch(uncached, RequestHelper.POLICY_CACHE, false));
        // A refused call parses with status false and is not cached.
        Request refused = new Request.Builder().url(base + "/token/update").build();
        // Uses the builder's default policy, with caching requested.
        assertFalse(RequestHelper.fetch(new RequestHelper.RequestOptions.RequestOptionsBuilder(refused)
                .cacheResult(true).build(), CONFIG).getStatus());
        server.stop();

        assertTrue(answer.getStatus());
        assertEquals(base, answer.getResponse().getGeneralConfig().getApiEndPoint());
        // With the server stopped, the network-only policy yields null even though this config is
        // cached.
        assertNull(fetch(config, RequestHelper.POLICY_NETWORK, true));
        assertEquals(base, fetch(config, RequestHelper.POLICY_NETWORK_ELSE_CACHE, false).getResponse().getGeneralConfig().getApiEndPoint());
        assertTrue(fetch(config, RequestHelper.POLICY_CACHE, false).getStatus());
        // Network-else-cache gives null here because the query-string URL was only ever fetched
        // with caching off.
        assertNull(fetch(uncached, RequestHelper.POLICY_NETWORK_ELSE_CACHE, false));
        assertNull(fetch(refused, RequestHelper.POLICY_CACHE, false));
    }
}

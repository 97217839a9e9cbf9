/*
 * Checks the network layer against the local site: which cookies are stored and to which host they
 * go, how NetworkCall turns failures into callback messages, how a forbidden answer resets a
 * logged-in app, and how the environment name follows the base URL.
 */
package com.dorledex.bookmarklet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dorledex.bookmarklet.activitise.LoginActivity;
import com.dorledex.bookmarklet.app.AppSession;
import com.dorledex.bookmarklet.app.Configurations;
import com.dorledex.bookmarklet.network.Network;
import com.dorledex.bookmarklet.network.NetworkCall;
import com.dorledex.bookmarklet.network.OnNetworkResponse;
import com.dorledex.bookmarklet.network.serializers.BaseResponse;
import com.dorledex.bookmarklet.network.serializers.requestbody.LoginPojo;
import com.dorledex.bookmarklet.network.serializers.requestbody.SignUpPojo;

import org.junit.Test;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Set;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Response;

public class NetworkTest extends AppHarness {

    /**
     * Uploads a one-character text file under a unique name; on success the site answers with its
     * path under /media/files/ and the uploader's name.
     */
    private static Call<String> upload() {
        HashMap<String, RequestBody> fields = new HashMap<>();
        fields.put("action", RequestBody.create(MultipartBody.FORM, "upload"));
        fields.put("controller", RequestBody.create(MultipartBody.FORM, "media"));
        return Network.apisString().upload(fields,
                MultipartBody.Part.createFormData("file", unique("a") + ".txt", RequestBody.create(null, "a")));
    }

    @Test
    public void cookiesAreStoredWhileLoggedOutAndSentWithLaterCalls() throws Exception {
        String name = unique("reader");
        signUpOnSite(name, "secret");
        // The sign-up alone, with no login flag set, already stored the one session cookie.
        Set<String> stored = AppSession.getStringSet("rememberMe");
        assertEquals(1, stored.size());
        assertTrue(stored.iterator().next().startsWith("session="));
        // An upload placed under this name shows the stored cookie went with it.
        assertTrue(upload().execute().body().startsWith("/media/files/" + name + "/"));
        // Another host gets none of them: here the same site under another name, where a logout would end the session.
        Network.apis().downloadFileWithDynamicUrlSync(site.baseUrl().replace("127.0.0.1", "localhost") + "login/logout").execute();
        // The upload still lands under the same name, so the session survived the logout call.
        assertTrue(upload().execute().body().startsWith("/media/files/" + name + "/"));

        AppSession.put("is_logged_in", true);
        Network.apis().login(new LoginPojo(name, "secret")).execute();
        // With the flag set, a further login leaves the stored cookies unchanged.
        assertEquals(stored, AppSession.getStringSet("rememberMe"));
    }

    /** Runs the call as the app does and takes the message its callback gets. */
    private static String failureOf(Call<?> call) {
        // A one-element array lets the anonymous callback hand its message back to this method.
        String[] message = new String[1];
        NetworkCall.make().setCallback(new OnNetworkResponse() {
            @Override
            public void onSuccess(Call call, Response response, Object tag) {
                message[0] = "success";
            }

            @Override
            public void onFailure(Call call, BaseResponse response, Object tag) {
                message[0] = response.getMessage();
            }
        }).enque(call).execute();
        await(() -> message[0] != null);
        return message[0];
    }

    @Test
    public void errorsBecomeMessagesAndForbiddenResetsTheApp() throws Exception {
        assertEquals("Malformed request: username, password and email are required",
                failureOf(Network.apis().signUp(new SignUpPojo("", null, null, false, false))));
        int closedPort;
        // Port 0 binds a free port; closing the socket leaves that port with no listener, so a
        // connection there is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertEquals(app.getString(R.string.connectException),
                failureOf(Network.apis().downloadFileWithDynamicUrlSync("http://127.0.0.1:" + closedPort + "/")));

        // A logged-in flag with a session the site doesn't know makes the upload come back
        // forbidden.
        AppSession.put("is_logged_in", true);
        AppSession.put("rememberMe", Set.of("session=unknown"));
        NetworkCall.make().enque(upload()).execute();
        Intent login = awaitStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen starts with the task cleared, and the flag and cookies are wiped.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(AppSession.getBoolean("is_logged_in"));
        assertTrue(AppSession.getStringSet("rememberMe").isEmpty());
    }

    @Test
    public void envNameFollowsTheLiveClientsBaseUrl() {
        // The harness's local base URL matches no known environment.
        assertEquals("Unknown", Configurations.getEnvName());
        System.clearProperty("bookmarklet.baseUrl");
        // Dropping the client makes Network build a new one from the default base URL; the finally
        // block restores both for the other tests sharing the static site.
        Network.clearInstance();
        try {
            assertEquals("Production", Configurations.getEnvName());
        } finally {
            System.setProperty("bookmarklet.baseUrl", site.baseUrl());
            Network.clearInstance();
        }
    }
}

/*
 * Checks how EPError and its subclasses are built from failed Retrofit responses or by factory,
 * how their codes decide the error kind, and how the Gson from GsonUtils maps snake-case keys and
 * raw JSON values.
 */
package com.bytedance.android.everfilter.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bytedance.android.everfilter.api.error.EPClientError;
import com.bytedance.android.everfilter.api.error.EPError;
import com.bytedance.android.everfilter.api.error.EPErrorCode;
import com.bytedance.android.everfilter.api.error.EPServerError;
import com.bytedance.android.everfilter.api.response.NJsonObjectString;
import com.bytedance.android.everfilter.api.response.NSettingsResponse;
import com.bytedance.android.everfilter.utils.GsonUtils;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {
    /**
     * Builds the Response a failed Retrofit call would give, with a JSON content type, so
     * fromResponse sees a real status and body.
     */
    private static Response<Object> error(int status, String body) {
        return Response.error(status, ResponseBody.create(MediaType.parse("application/json"), body));
    }

    @Test public void errorsFromResponses() {
        // A JSON error body yields an EPServerError whose code comes from the body's code field
        // (20104), not from the HTTP status, which is kept apart in statusCode (403); data holds
        // the parsed body.
        EPServerError server = (EPServerError) EPError.fromResponse(error(403, "{\"code\":20104,\"message\":\"bad token\"}"));
        assertEquals(20104, server.getCode());
        assertEquals(403, server.statusCode);
        assertEquals("bad token", server.getMessage());
        assertEquals(20104, server.data.optInt("code"));
        assertTrue(server.isServerError());
        assertFalse(server.isNetworkError());

        // A body that is not JSON falls back to a client error coded CLIENT_PARSE_RESPONSE, with
        // the JSONException named as cause in toString.
        EPError parse = EPError.fromResponse(error(500, "<h1>oops</h1>"));
        assertEquals(EPErrorCode.CLIENT_PARSE_RESPONSE, parse.getCode());
        assertTrue(parse.toString().contains(", cause:org.json.JSONException"));
        assertFalse(parse.isServerError());
    }

    @Test public void clientErrorCodesAndKinds() {
        // No network and a socket timeout count as network errors; an empty response does not.
        assertTrue(EPClientError.noNetwork().isNetworkError());
        assertTrue(EPClientError.of(EPErrorCode.CLIENT_SOCKET_TIMEOUT).isNetworkError());
        assertFalse(EPClientError.emptyResponse().isNetworkError());
        assertEquals(EPErrorCode.CLIENT_EMPTY_RESPONSE, EPClientError.emptyResponse().getCode());
        assertEquals(EPErrorCode.CLIENT_NO_PREVIEW, EPClientError.noPreview().getCode());
        assertEquals(EPErrorCode.CLIENT_OPERATE_NOT_MINE_MEDIA, EPClientError.operateMediaNotOwned().getCode());
        EPClientError api = EPClientError.api(new IOException("reset"));
        assertEquals(EPErrorCode.CLIENT_API, api.getCode());
        assertTrue(api.toString().endsWith("Unexpected request error, cause:java.io.IOException: reset"));
        // Without a message the message is empty rather than null, and a null cause prints the
        // same as no cause.
        assertEquals("", EPClientError.of(1).getMessage());
        assertEquals(EPClientError.of(7, "m").toString(), EPClientError.of(7, "m", null).toString());
        // The kind follows the code rather than the class: an EPClientError carrying
        // SERVER_UNKNOWN counts as a server error, while 19999 does not.
        assertTrue(EPClientError.of(EPErrorCode.SERVER_UNKNOWN, "m").isServerError());
        assertFalse(EPClientError.of(19999, "m").isServerError());
    }

    /**
     * A one-field bean so each kind of JSON value can be read into an NJsonObjectString.
     */
    public static class Holder {
        public NJsonObjectString value;
    }

    @Test public void gsonReadsSnakeCaseAndRawJson() {
        Gson gson = GsonUtils.createGson();
        NSettingsResponse settings = gson.fromJson(
                "{\"code\":0,\"data\":{\"twitter_text\":\"hi\",\"min_backoff_ms\":5,\"splash_url\":\"u\"}}", NSettingsResponse.class);
        assertEquals("hi", settings.data.twitterText);
        assertEquals(5, settings.data.minBackoffMs);
        assertEquals("u", settings.data.splashUrl);
        assertNull(settings.message);

        // NJsonObjectString keeps the value's JSON text: objects and arrays as compact JSON, a
        // string without its quotes, and a number as its digits.
        assertEquals("{\"a\":1}", gson.fromJson("{\"value\":{\"a\":1}}", Holder.class).value.str);
        assertEquals("[1,2]", gson.fromJson("{\"value\":[1,2]}", Holder.class).value.str);
        assertEquals("abc", gson.fromJson("{\"value\":\"abc\"}", Holder.class).value.str);
        assertEquals("12", gson.fromJson("{\"value\":12}", Holder.class).value.str);

        // The same snake-case mapping is checked on a third class: media_id and card_uri land in
        // mediaId and cardUri.
        android.support.a.b_2 media = gson.fromJson("{\"media_id\":42,\"card_uri\":\"card://1\"}", android.support.a.b_2.class);
        assertEquals(42, media.mediaId);
        assertEquals("card://1", media.cardUri);
    }
}

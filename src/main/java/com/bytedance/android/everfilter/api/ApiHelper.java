/*
 * Sends photos and settings requests to the API server through Retrofit over one shared OkHttp
 * client, and hands each outcome back on the main thread. shinkai uploads a file as the request
 * body and checks the HTTP status, the body, its code and its image in that order. It then writes
 * the image to the output file and passes either that file or null through post.
 * getApplicationSettings has no caller callback; it only stores the share text in SettingsStore
 * when the reply succeeds. A fresh Retrofit service is built on every call, so a change to the
 * everfilter.api property takes effect on the next request.
 */
package com.bytedance.android.everfilter.api;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.android.everfilter.SettingsStore;
import com.bytedance.android.everfilter.api.error.EPClientError;
import com.bytedance.android.everfilter.api.error.EPError;
import com.bytedance.android.everfilter.api.error.EPErrorCode;
import com.bytedance.android.everfilter.api.response.NSettingsResponse;
import com.bytedance.android.everfilter.api.response.NShinkaiResponse;
import com.bytedance.android.everfilter.utils.GsonUtils;
import com.bytedance.android.everfilter.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Calls the app's API server, whose address is the system property "everfilter.api" (by default
 * this machine's port 8080). Results reach the caller on the main thread.
 */
public final class ApiHelper {
    /**
     * Receives a File on success or null on failure, as shinkai passes them, so callers must cast
     * the Object.
     */
    public interface ApiHelperResult {
        void onResult(Object result);
    }

    interface Api {
        @POST("shinkai")
        Call<NShinkaiResponse> shinkai(@Query("mode") int mode, @Body RequestBody image);

        @GET("settings")
        Call<NSettingsResponse> settings(@Query("language") String language);
    }

    /**
     * Bound to the main looper, so post runs callbacks on the UI thread whatever thread the
     * enqueue callback arrives on.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * The base URL has to end with a slash for Retrofit to resolve the relative paths shinkai and
     * settings against it.
     */
    private static Api api() {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("everfilter.api", "http://localhost:8080/"))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(GsonUtils.createGson()))
                .build().create(Api.class);
    }

    /**
     * Sends the photo through the given mode and writes the returned image to out; the result is
     * out, or null on any failure.
     */
    public static void shinkai(File in, final File out, int mode, final ApiHelperResult result) {
        // The file is streamed as the body and labelled image/jpeg, whatever its real format.
        RequestBody body = RequestBody.create(MediaType.parse("image/jpeg"), in);
        api().shinkai(mode, body).enqueue(new Callback<NShinkaiResponse>() {
            @Override
            public void onResponse(Call<NShinkaiResponse> call, Response<NShinkaiResponse> response) {
                NShinkaiResponse body = response.body();
                EPError error = null;
                // The checks run from the outside in: status, then a body, then the server's code,
                // then the image bytes. The first one that fails sets error, and the later ones
                // are skipped.
                if (!response.isSuccessful()) {
                    error = EPError.fromResponse(response);
                } else if (body == null) {
                    error = EPClientError.emptyResponse();
                } else if (body.code != EPErrorCode.SUCCESS) {
                    error = EPClientError.of(body.code, body.message);
                } else if (body.data == null || body.data.image == null) {
                    error = EPClientError.emptyResponse();
                } else {
                    // Reached only when every check passed. A write failure still turns the result
                    // into null, so out is not handed back then.
                    try (FileOutputStream stream = new FileOutputStream(out)) {
                        stream.write(body.data.image);
                    } catch (IOException e) {
                        error = EPClientError.api(e);
                    }
                }
                if (error != null) {
                    LogUtils.logError("ApiHelper", "shinkai failed: " + error);
                }
                // There is one post per response, so the caller hears back once per call, with out
                // only when error stayed null.
                post(result, error == null ? out : null);
            }

            @Override
            public void onFailure(Call<NShinkaiResponse> call, Throwable t) {
                // Any transport failure, such as a refused connection, is logged as no network and
                // gives null.
                LogUtils.logError("ApiHelper", "shinkai failed: " + EPClientError.noNetwork() + " " + t);
                post(result, null);
            }
        });
    }

    /**
     * Fetches the settings for the device language and keeps its share text under language +
     * "twitter".
     */
    public static void getApplicationSettings() {
        // The language code is both the query and the key prefix. For example, "de" under a German
        // default locale stores the text under "detwitter".
        final String language = Locale.getDefault().getLanguage();
        api().settings(language).enqueue(new Callback<NSettingsResponse>() {
            @Override
            public void onResponse(Call<NSettingsResponse> call, Response<NSettingsResponse> response) {
                NSettingsResponse body = response.body();
                // Only a failed status is logged. A missing body, a non-success code or missing
                // data is dropped silently, and nothing is stored.
                if (!response.isSuccessful()) {
                    LogUtils.logError("ApiHelper", "settings failed: " + EPError.fromResponse(response));
                } else if (body != null && body.code == EPErrorCode.SUCCESS && body.data != null) {
                    SettingsStore.getInstance().putString(language + "twitter", body.data.twitterText);
                }
            }

            @Override
            public void onFailure(Call<NSettingsResponse> call, Throwable t) {
                LogUtils.logError("ApiHelper", "settings failed: " + EPClientError.noNetwork() + " " + t);
            }
        });
    }

    /**
     * Queues the callback instead of calling it in place, so it runs later on the main looper even
     * when already on the main thread.
     */
    private static void post(final ApiHelperResult result, final Object value) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                result.onResult(value);
            }
        });
    }
}

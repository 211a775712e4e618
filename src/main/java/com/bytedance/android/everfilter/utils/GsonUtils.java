/*
 * Builds a Gson that maps Java field names to lower-case underscore JSON names and reads
 * NJsonObjectString from any JSON shape as text.
 */
package com.bytedance.android.everfilter.utils;

import com.bytedance.android.everfilter.api.response.NJsonObjectString;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public final class GsonUtils {
    static {
        createGson();
    }

    public static Gson createGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        // Arrays and objects become their serialized JSON text and primitives become their string
        // value, so one field can carry either a nested structure or a plain string.
        gsonBuilder.registerTypeAdapter(
                NJsonObjectString.class,
                new JsonDeserializer<NJsonObjectString>() {
                    @Override
                    public final NJsonObjectString deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                            throws JsonParseException {
                        if (json.isJsonArray()) {
                            return new NJsonObjectString(json.getAsJsonArray().toString());
                        }
                        // Example: the primitive "abc" yields abc without quotes, while the object
                        // {"a":1} yields the text {"a":1}.
                        return json.isJsonPrimitive() ? new NJsonObjectString(json.getAsString()) : new NJsonObjectString(json.getAsJsonObject().toString());
                    }
                }
        );
        return gsonBuilder.create();
    }
}

package com.welrabex.videoderbeta.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

import okhttp3.Response;

/**
 * Gson conversions. The plain methods convert every field; the others only fields marked
 * {@code @Expose}. Each returns null when the conversion fails.
 */
public class JsonHelper {

    private static final Gson EXPOSED = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    private static final Gson PLAIN = new Gson();

    public static <T> T fromJson(String json, Type type) {
        try {
            return EXPOSED.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> String toJson(T object, Type type) {
        try {
            return EXPOSED.toJson(object, type);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> T fromJsonPlain(String json, Type type) {
        try {
            return PLAIN.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> String toJsonPlain(T object, Type type) {
        try {
            return PLAIN.toJson(object, type);
        } catch (Exception e) {
            return null;
        }
    }

    /** Reads and closes the response body and parses it; null when that fails. */
    public static Object parseResponse(Response response, Class<?> type) {
        try {
            return fromJson(response.body().string(), type);
        } catch (Exception e) {
            return null;
        } finally {
            response.close();
        }
    }
}

package ru.cynetro.bridge.io;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

/**
 * Builds the Retrofit service for the bridges API. The server address is the system property
 * "bridges.api.url", by default a server on this machine.
 */
public class RestClient {

    public static final String API_URL_PROPERTY = "bridges.api.url";
    public static final String DEFAULT_API_URL = "http://localhost:8000";

    private ApiService apiService;

    public RestClient() {
        // Divorce start and end come as times of day, e.g. "01:25:00".
        Gson gson = new GsonBuilder()
                .setDateFormat("HH:mm:ss")
                .create();

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(System.getProperty(API_URL_PROPERTY, DEFAULT_API_URL))
                .setConverter(new GsonConverter(gson))
                .build();

        apiService = restAdapter.create(ApiService.class);
    }

    public ApiService getApiService() {
        return apiService;
    }
}

/*
 * Retrofit endpoint that fetches the bridge list as JSON through a callback.
 */
package ru.cynetro.bridge.io;

import retrofit.Callback;
import retrofit.http.GET;

import ru.cynetro.bridge.io.model.Bridges;

public interface ApiService {

    @GET("/api/v1/bridges/?format=json")
    void getBridges(Callback<Bridges> handler);

}

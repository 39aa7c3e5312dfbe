package app.net;

public abstract class ProgressCallback<T> implements retrofit2.Callback<T> {

    public abstract void onProgress(long total, long progress);

    public abstract void onSuccess(retrofit2.Call<T> call, retrofit2.Response<T> response);

    @Override
    public void onResponse(retrofit2.Call<T> call, retrofit2.Response<T> response) {
        // When response.isSuccessful() is false, the response goes to onFailure(call, Throwable) with response.message() as
        // the message, so onSuccess sees only responses passing that check.
        if (response.isSuccessful()) {
            onSuccess(call, response);
        } else {
            onFailure(call, new Throwable(response.message()));
        }
    }
}

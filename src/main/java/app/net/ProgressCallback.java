package app.net;

public abstract class ProgressCallback<T> implements ft.d_2<T> {

    public abstract void onProgress(long progress, long total);

    public abstract void onSuccess(ft.b_2<T> call, ft.m_2<T> response);

    @Override
    public void a(ft.b_2<T> call, ft.m_2<T> response) {
        // When response.c() is false, the response goes to a(call, Throwable) with response.b() as
        // the message, so onSuccess sees only responses passing that check.
        if (response.c()) {
            onSuccess(call, response);
        } else {
            a(call, new Throwable(response.b()));
        }
    }
}

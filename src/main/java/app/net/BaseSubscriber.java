/*
 * Base RxJava observer for request results: onNext hands each value to the abstract onSuccess and
 * then calls onFinish, and onError maps the failure type to a toast before calling onFinish.
 * Subclasses implement onSuccess and may override onFinish, for example to hide progress.
 * onComplete and onSubscribe do nothing, so onFinish runs once per emitted value or error, not on
 * completion.
 */
package app.net;

import com.alvenex.fzpt.R;
import com.alvenex.zhangjinggao.util.ToastUtils;

import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.ParseException;

import org.json.JSONException;

/**
 * Base observer that shows request errors to the user
 */
public abstract class BaseSubscriber<T> implements io.reactivex.Observer<T> {

    public enum ErrorType {
        PARSE_ERROR,
        BAD_NETWORK,
        CONNECT_ERROR,
        CONNECT_TIMEOUT,
        UNKNOWN_ERROR
    }

    @Override
    public void onComplete() {
    }
    @Override
    public void onSubscribe(io.reactivex.disposables.Disposable d) {
        //Can cancel requests when needed
    }
    @Override
    public void onNext(T value) {
        onSuccess(value);
        onFinish();
    }
    public void onFinish() {
        //When the request ends, close to display progress bar
    }
    //Operate when successful
    public abstract void onSuccess(T value);
    @Override
    public void onError(Throwable e) {
        // Any HTTP error status from Retrofit shows as BAD_NETWORK, whatever the code.
        // SocketTimeoutException is itself an InterruptedIOException, and both map to
        // CONNECT_TIMEOUT.
        if (e instanceof retrofit2.HttpException) {
            showError(ErrorType.BAD_NETWORK);
        } else if (e instanceof ConnectException || e instanceof UnknownHostException) {
            showError(ErrorType.CONNECT_ERROR);
        } else if (e instanceof InterruptedIOException || e instanceof SocketTimeoutException) {
            showError(ErrorType.CONNECT_TIMEOUT);
        } else if (e instanceof com.google.gson.JsonParseException || e instanceof JSONException
                || e instanceof ParseException) {
            showError(ErrorType.PARSE_ERROR);
        }else if(e instanceof ServerException){
            // The server's own message becomes the toast text.
            showMessage(e.getMessage());
        }else if(e instanceof MissingDataException) {
            // A body that converted to null counts as success, so every onSuccess implementation
            // must accept null.
            onSuccess(null);
        }else if(e instanceof ProtocolException){
            // Protocol errors show no toast; onFinish runs below, as for every branch.
        }else {
            showError(ErrorType.UNKNOWN_ERROR);
        }
        onFinish();

    }
    public void showMessage(String message){
        ToastUtils.showToast(message);
    }
    public void showError(ErrorType errorType) {
        // Each of the five ErrorType values has a case, and each shows a toast from its own string
        // resource.
        switch (errorType) {
            case UNKNOWN_ERROR:
                ToastUtils.showToast(R.string.unknown_error);
                break;
            case BAD_NETWORK:
                ToastUtils.showToast(R.string.bad_network);
                break;
            case CONNECT_ERROR:
                ToastUtils.showToast(R.string.connect_error);
                break;
            case CONNECT_TIMEOUT:
                ToastUtils.showToast(R.string.connect_timeout);
                break;
            case PARSE_ERROR:
                ToastUtils.showToast(R.string.parse_error);
                break;
        }
    }
}

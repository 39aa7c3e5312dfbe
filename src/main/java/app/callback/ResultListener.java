/*
 * Redeclares the two methods of the OSS SDK completion callback, with the request and result types
 * bounded to OSSRequest and OSSResult. An implementation can therefore be passed to any OSS call
 * that takes an OSSCompletedCallback.
 */
package app.callback;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;

/**
 * onFailure is passed two exception objects; onSuccess carries the result.
 */
public interface ResultListener<T1 extends OSSRequest, T2 extends OSSResult> extends OSSCompletedCallback<T1, T2> {

    void onFailure(T1 request, ClientException clientException, ServiceException serviceException);

    void onSuccess(T1 request, T2 result);
}

package app.callback;

import b.b_2;
import b.f_2;

import i.p_2;
import i.q_2;

/**
 * onSuccess is passed two exception objects; onComplete carries the result.
 */
public interface ResultListener<T1 extends p_2, T2 extends q_2> {

    void onSuccess(T1 request, b_2 clientException, f_2 serviceException);

    void onComplete(T1 request, T2 result);
}

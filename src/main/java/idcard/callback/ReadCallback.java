/*
 * Reports a card read's result, its error, and its end.
 */
package idcard.callback;

import idcard.model.IdentityCard;

public interface ReadCallback {
    public void onSuccess(IdentityCard identityCard);

    public void onError(Throwable throwable);

    public void onFinish();
}

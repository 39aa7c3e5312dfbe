/*
 * Pairs a status code and message with an optional IdentityCard, built only through the static of
 * factories. The two-argument form leaves the card null, and there are no setters, so a result
 * never changes once built.
 */
package idcard.model;

public class ReadResult {

    private int code;
    private String message;
    private IdentityCard card;

    private ReadResult()
    {

    }

    private ReadResult(int code, String message, IdentityCard card)
    {
        this.code = code;
        this.message = message;
        this.card = card;
    }

    private ReadResult(int code, String message)
    {
        this.code = code;
        this.message = message;
    }

    public static ReadResult of(int code, String message, IdentityCard card)
    {
        return new ReadResult(code, message, card);
    }

    public static ReadResult of(int code, String message)
    {
        return new ReadResult(code, message);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public IdentityCard getCard() {
        return card;
    }
}

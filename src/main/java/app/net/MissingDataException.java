/*
 * Unchecked exception built with a fixed message and a fixed wrapped cause.
 */
package app.net;

/**
 * 异常
 */
public class MissingDataException extends RuntimeException {

	public MissingDataException() {
		super("服务器没有返回对应的Data数据",new Throwable("Server error"));
	}
}

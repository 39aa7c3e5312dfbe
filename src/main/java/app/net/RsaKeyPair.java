/*
 * Every instance carries the same two key strings, assigned in the constructor and exposed as
 * final fields.
 */
package app.net;

public class RsaKeyPair {

	public final String publicKey;

	public final String privateKey;

	public RsaKeyPair() {
		this.publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDZRb9aQhqxugiLGTgxzlOCbHBAHd6GYD5kEnhS72anKNQ9YG/eZfqA0YbqCwmx1AeRXXf2kRyIYldQRLjhcjBhaNn+NFWjvo0OrGW6/qoO0t3QrK12oF1uvrtmw0NYH1Is8jRVWsSubTdzeit7e4slcexZ1PAiJJJkILD3FXOl2QIDAQAB";
		this.privateKey = "YOUR_RSA_PRIVATE_KEY";
	}
}

package net.sqlcipher;

/** Stand-in for SQLCipher's SQLException: an SQL error, as the helper's catch blocks see it. */
public class SQLException extends RuntimeException {

	public SQLException(String message) {
		super(message);
	}
}

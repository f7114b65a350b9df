package pt.brileza.android.gestechfieldservice.utils;

/**
 * Result of a task: type 1 is a failure and type 2 a success, each with a code and a message.
 */
public class ErrorMessage {

	private int		type;
	private int		errorCode;
	private String	message;

	public ErrorMessage(int type, int errorCode, String message) {
		this.type = type;
		this.errorCode = errorCode;
		this.message = message;
	}

	public int getType() {
		return type;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getMessage() {
		return message;
	}
}

package model;

import jp.obnotia.vamp.ar.ArResult;

/**
 * What the AR viewer posts on the EventBus: a result with its code and message.
 */
public final class ArEvent {

	private final ArResult result;

	/**
	 * @param code an {@link ArResult.ResultCode#getInt()} value; one no code has is UNKNOWN
	 */
	public ArEvent(int code) {
		ArResult.ResultCode resultCode = ArResult.ResultCode.UNKNOWN;
		// There is no break, so if two codes share a value the last one wins.
		for (ArResult.ResultCode value : ArResult.ResultCode.values()) {
			if (value.getInt() == code) {
				resultCode = value;
			}
		}
		// A result built from a code alone has an empty message.
		this.result = new ArResult(resultCode, "");
	}

	private ArEvent(ArResult result) {
		this.result = result;
	}

	public static ArEvent of(ArResult result) {
		return new ArEvent(result);
	}

	public ArResult getResult() {
		return result;
	}
}

package com.evsara.snsutils;

import java.util.Map;

/** Result of an Alipay payV2 call: resultStatus ("9000" ok, "8000" processing, "6001" cancel, "4000" fail), result, memo. */
public class PayResult {
	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(Map<String, String> rawResult) {
		if (rawResult == null) return;
		resultStatus = rawResult.get("resultStatus");
		result = rawResult.get("result");
		memo = rawResult.get("memo");
	}

	public String getResultStatus() { return resultStatus; }

	public String getResult() { return result; }

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
}

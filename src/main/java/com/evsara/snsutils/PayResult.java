package com.evsara.snsutils;

import java.util.Map;

/** Result of an Alipay payV2 call: resultStatus ("9000" ok, "8000" processing, "6001" cancel, "4000" fail) and result. */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(Map<String, String> rawResult) {
		resultStatus = rawResult.get("resultStatus");
		result = rawResult.get("result");
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}

package com.evsara.snsutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.evsara.apphelper.AppBaseActivity;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/** Gift-code redeem: a dialog asks for the code, the game server (GET api/gift.php) answers coins/gems, they are granted. */
public class SNSGetGiftRequest {
	/** Shows the code dialog (UI thread). */
	public static void promptForGiftCode() {
		final SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		Context ctx = AppBaseActivity.slotsCasino != null ? AppBaseActivity.slotsCasino : mgr.getContext();
		if (!(ctx instanceof Activity) || ((Activity) ctx).isFinishing()) {
			mgr.logErrorInfo("promptForGiftCode: no activity");
			return;
		}
		final EditText input = new EditText(ctx);
		input.setSingleLine(true);
		input.setHint(mgr.getLocalizedString("Gift Code", "Gift Code"));
		new AlertDialog.Builder(ctx)
				.setTitle(mgr.getLocalizedString("Redeem Gift Code", "Redeem Gift Code"))
				.setView(input)
				.setPositiveButton(mgr.getLocalizedString("OK", "OK"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						String code = input.getText().toString().trim();
						if (code.length() > 0) redeem(code);
					}
				})
				.setNegativeButton(mgr.getLocalizedString("Cancel", "Cancel"), null)
				.show();
	}

	static void redeem(String code) {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		RequestParams params = new RequestParams();
		params.put("uid", mgr.getCurrentUserID());
		params.put("code", code);
		new SNSServerCall(false) {
			@Override
			void onReply(JSONObject obj) {
				SNSConfigManager mgr = SNSConfigManager.getConfigManager();
				int coin = obj.optInt("coin");
				int gem = obj.optInt("gem");
				if (coin > 0) mgr.getGameDataListener().addGameResource(1, coin);
				if (gem > 0) mgr.getGameDataListener().addGameResource(2, gem);
				String hint = obj.optString("hint", "");
				if (hint.length() == 0) hint = String.format(mgr.getLocalizedString("You got %d coins and %d gems.", "You got %d coins and %d gems."), coin, gem);
				mgr.showAlertDialog(mgr.getLocalizedString("Gift Received", "Gift Received"), hint, new String[] { "OK" }, null);
			}

			@Override
			void onFailed() {
				SNSConfigManager mgr = SNSConfigManager.getConfigManager();
				mgr.showAlertDialog(mgr.getLocalizedString("Gift Code", "Gift Code"),
						mgr.getLocalizedString("This code is invalid or already used.", "This code is invalid or already used."), new String[] { "OK" }, null);
			}
		}.send(false, SNSServerCall.apiURL("gift.php"), params);
	}
}

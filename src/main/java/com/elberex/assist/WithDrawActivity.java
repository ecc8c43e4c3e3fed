/*
 * A withdrawal screen: it checks the typed amount against the balance passed in the launching
 * intent, asks the user to accept a fee notice, then shows a full-screen six-digit PIN pad in a
 * popup. Filling the sixth digit calls withDraw, which starts the "withdraw.json" request through
 * getContent. taskWorking posts the amount, wallet id and PIN, and taskComplete reads the JSON
 * reply. On success the popup closes and the activity finishes; on an error the message goes to
 * the popup's text or a toast. The PIN buffer, the popup, its content view and its text view are
 * fields shared by the pad handlers, the dot helpers and the reply handler.
 */
package com.elberex.assist;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elberex.utility.AndroidTool;
import com.elberex.utility.SharedData;
import com.elberex.utility.TaskListener;
import com.elberex.utility.WebTool;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WithDrawActivity extends BaseActivity implements TaskListener {

	private EditText editText;
	private Button btn;
	private String user_id;
	private String wallet_id;
	/**
	 * Raw amount text, saved only when validation passes and read later by taskWorking.
	 */
	private String amount;
	/**
	 * Balance as a string extra from the launching intent, parsed as a Float for each check.
	 */
	private String balance;
	private PopupWindow popupWindow;
	private TextView tv;
	/**
	 * Digits entered so far on the PIN pad; the handlers keep its length between 0 and 6, and it
	 * is cleared whenever the popup is dismissed.
	 */
	private StringBuffer password;
	/**
	 * Rebuilt on each showWithDrawPop, so the dot helpers always search the popup that is
	 * currently in use.
	 */
	private View contentView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw);
		setAsyncListener(this);
		showTopbarLeftbtn(true);
		setTopbarLeftBackBtn();
		setTopbarTitle("提现", null);
		setStatusBarColor(R.color.topbar_bg);
		password = new StringBuffer();
		editText = (EditText) findViewById(R.id.withdraw_amount);
		btn = (Button)findViewById(R.id.btn_next);
		user_id = SharedData.getInstance().getString("user_id");
		wallet_id = SharedData.getInstance().getString("wallet_id");
		balance = getIntent().getStringExtra("balance");
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in order and stop at the first failure: empty, not numeric, zero,
				// above balance, below 50. For example, "120" with a balance of "100" fails the
				// balance check and never reaches the minimum check, while "30" with "100" fails
				// only the minimum.
				if (editText.getText().length()<=0) {
					showToast("请输入金额");
				} else if (!AndroidTool.isNumber(editText.getText().toString())) {
					showToast("请输入正确金额");
				} else if(Float.valueOf(editText.getText().toString()).compareTo(Float.valueOf(0))==0){
					showToast("请输入正确金额");
				} else if (Float.valueOf(editText.getText().toString()).compareTo(Float.valueOf(balance))> 0) {
					showToast("账户余额不足，无法完成提现");
				}else if(Float.valueOf(editText.getText().toString())<50){
					showToast("金额小于50不能提现");
				} else {
					// The text is stored as typed, not as the parsed float, so "50.5" is sent to
					// the server unchanged.
					amount = editText.getText().toString();
					// Only the confirm button moves on to the PIN pad; cancel closes the dialog
					// and leaves the amount field as it is.
					showAlertDlg("提现手续费2元，将从本次提现金额中扣除",R.string.ok,new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							removeAlertDlg();
							showWithDrawPop();
						}
					}, R.string.cancel,new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							removeAlertDlg();
						}
					},true);
 				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		AndroidTool.isAddTime("cash");
		MobclickAgent.onPageStart("cash");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("cash");
		MobclickAgent.onPause(this);
	}

	private void showWithDrawPop() {
		contentView = LayoutInflater.from(this).inflate(R.layout.withdraw_pop, null);
		// A tap on the pad's background closes the popup, and the dismiss listener then clears the
		// PIN.
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});
		// The key listener dismisses the popup and nulls the field, which is why taskComplete
		// checks popupWindow for null before using it.
		contentView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
				boolean result = false;
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow=null;
					result = true;
				}
				return result;
			}
		});
        // -1 is MATCH_PARENT for width and height, so the popup covers the screen; the focusable
        // flag lets it receive key events.
        popupWindow = new PopupWindow(contentView, -1, -1, true);
		popupWindow.setTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Clearing here means each new popup starts with an empty PIN, to match the
				// freshly inflated dots, which start in their layout state.
				password.setLength(0);
			}
		});
		tv = (TextView) contentView.findViewById(R.id.text);
		Button button1 = (Button) contentView.findViewById(R.id.btn1);
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All ten digit buttons follow this pattern: append only while under six digits,
				// show the dot for the new length, and send the request exactly when the sixth
				// digit lands. For example, at length 5 pressing "1" makes it 6, shows point_six
				// and calls withDraw; further presses do nothing.
				if (password.length() < 6) {
					password.append("1");
					pointVis();
					if (password.length() == 6) {
						withDraw();
					}
				}
			}
		});
		Button button2 = (Button) contentView.findViewById(R.id.btn2);
		button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (password.length() < 6) {
					password.append("2");
					pointVis();
					if (password.length() == 6) {
						withDraw();
					}
				}
			}
		});

		Button button3 = (Button) contentView.findViewById(R.id.btn3);
		button3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (password.length() < 6) {
					password.append("3");
					pointVis();
					if (password.length() == 6) {
						withDraw();
					}
				}
			}
		});

		Button button4 = (Button) contentView.findViewById(R.id.btn4);
		button4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (password.length() < 6) {
					password.append("4");
					pointVis();
					if (password.length() == 6) {
						withDraw();
					}
				}
			}
		});

		Button button5 = (Button) contentView.findViewById(R.id.btn5);
		button5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (password.length() < 6) {
					password.append("5");
					pointVis();
					if (password.length() == 6) {
						withDraw();
					}
				}
			}
		});

		Button button6 = (Button) contentView.findViewById(R.id.btn6);
		button6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (password.length() < 6) {
					password.append("6");
					pointVis();
					if (password.length() == 6) {
						withDraw();
					}
				}
			}
		});

		Button button7 = (Button) contentView.findViewById(R.id.btn7);
		button7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (password.length() < 6) {
					password.append("7");
					pointVis();
					if (password.length() == 6) {
						withDraw();
					}
				}
			}
		});

		Button button8 = (Button) contentView.findViewById(R.id.btn8);
		button8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (password.length() < 6) {
					password.append("8");
					pointVis();
					if (password.length() == 6) {
						withDraw();
					}
				}
			}
		});
		Button button9 = (Button) contentView.findViewById(R.id.btn9);
		button9.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (password.length() < 6) {
					password.append("9");
					pointVis();
					if (password.length() == 6) {
						withDraw();
					}
				}
			}
		});
		Button button0 = (Button) contentView.findViewById(R.id.btn0);
		button0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (password.length() < 6) {
					password.append("0");
					pointVis();
					if (password.length() == 6) {
						withDraw();
					}
				}
			}
		});
		Button buttonc = (Button) contentView.findViewById(R.id.btnCut);
		buttonc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (password.length() > 0) {
					// The dot is hidden before the delete because pointUnVis picks the dot from
					// the current length; at length 3 it hides point_three and the length then
					// drops to 2.
					pointUnVis();
					password.deleteCharAt(password.length() - 1);
				}
			}
		});
		// The amount field's soft keyboard is hidden so it doesn't cover the PIN pad.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			hideSoftInput(editText);
		}
		View v = findViewById(R.id.top_bar);
		// The top bar only supplies a window token; Gravity.FILL with zero offsets places the
		// popup over the whole window.
		popupWindow.showAtLocation(v, Gravity.FILL, 0, 0);
	}

	/**
	 * Without a network only a toast is shown, and the six digits stay in the buffer until the
	 * user deletes them or dismisses the popup.
	 */
	public void withDraw(){
		if (isNetworkAvailable(this)) {
			this.getContent("withdraw.json");
		}else{
			showToast("当前无可用网诺");
		}
	}

	/**
	 * Maps the current PIN length, 1 to 6, to the dot at that position and hides it; any other
	 * length, including 0, changes nothing.
	 */
	public void pointUnVis(){
		switch (password.length()) {
		case 1:
			ImageView iv = (ImageView) contentView.findViewById(R.id.point_one);
			// isShown is true only when the dot and all its ancestors are visible, so dots are
			// hidden only while the popup is on screen.
			if (iv.isShown()) {
				iv.setVisibility(View.GONE);
			}
			break;
		case 2:
			ImageView iv1 = (ImageView) contentView.findViewById(R.id.point_two);
			if (iv1.isShown()) {
				iv1.setVisibility(View.GONE);
			}
			break;
		case 3:
			ImageView iv2 = (ImageView) contentView.findViewById(R.id.point_three);
			if (iv2.isShown()) {
				iv2.setVisibility(View.GONE);
			}
			break;
		case 4:
			ImageView iv3 = (ImageView) contentView.findViewById(R.id.point_four);
			if (iv3.isShown()) {
				iv3.setVisibility(View.GONE);
			}
			break;
		case 5:
			ImageView iv4 = (ImageView) contentView.findViewById(R.id.point_five);
			if (iv4.isShown()) {
				iv4.setVisibility(View.GONE);
			}
			break;
		case 6:
			ImageView iv5 = (ImageView) contentView.findViewById(R.id.point_six);
			if (iv5.isShown()) {
				iv5.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Hides all six dots; it is used after the reply handler clears the whole PIN, so the display
	 * shows zero digits again.
	 */
	public void pointAllUnVis(){
		ImageView iv = (ImageView) contentView.findViewById(R.id.point_one);
		if (iv.isShown()) {
			iv.setVisibility(View.GONE);
		}
		ImageView iv1 = (ImageView) contentView.findViewById(R.id.point_two);
		if (iv1.isShown()) {
			iv1.setVisibility(View.GONE);
		}
		ImageView iv2 = (ImageView) contentView.findViewById(R.id.point_three);
		if (iv2.isShown()) {
			iv2.setVisibility(View.GONE);
		}
		ImageView iv3 = (ImageView) contentView.findViewById(R.id.point_four);
		if (iv3.isShown()) {
			iv3.setVisibility(View.GONE);
		}
		ImageView iv4 = (ImageView) contentView.findViewById(R.id.point_five);
		if (iv4.isShown()) {
			iv4.setVisibility(View.GONE);
		}
		ImageView iv5 = (ImageView) contentView.findViewById(R.id.point_six);
		if (iv5.isShown()) {
			iv5.setVisibility(View.GONE);
		}

	}
	/**
	 * Shows the dot for the current PIN length, so it must be called after the digit is appended;
	 * at length 4 it shows point_four.
	 */
	public void pointVis(){
		switch (password.length()) {
		case 1:
			ImageView iv = (ImageView) contentView.findViewById(R.id.point_one);
			iv.setVisibility(View.VISIBLE);
			break;
		case 2:
			ImageView iv1 = (ImageView) contentView.findViewById(R.id.point_two);
			iv1.setVisibility(View.VISIBLE);
			break;
		case 3:
			ImageView iv2 = (ImageView) contentView.findViewById(R.id.point_three);
			iv2.setVisibility(View.VISIBLE);
			break;
		case 4:
			ImageView iv3 = (ImageView) contentView.findViewById(R.id.point_four);
			iv3.setVisibility(View.VISIBLE);
			break;
		case 5:
			ImageView iv4 = (ImageView) contentView.findViewById(R.id.point_five);
			iv4.setVisibility(View.VISIBLE);
			break;
		case 6:
			ImageView iv5 = (ImageView) contentView.findViewById(R.id.point_six);
			iv5.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	public String taskWorking(String[] params) {
		String response = null;
		if (params[0].equals("withdraw.json")) {
			HashMap<String, String> params2 = new HashMap<String, String>();
			params2.put("user_id", user_id);
			params2.put("wallet[amount]", amount);
			params2.put("wallet[destination]", "alipay");
			params2.put("pay_pwd", password.toString());
			// The wallet id goes into the URL path and the request name is appended as the last
			// segment.
			response = WebTool.post("https://www.service.example/api/v1/wallets/"+wallet_id+"/"+params[0], params2);
		}

		return response;
	}

	@Override
	public void taskComplete(String data, String[] params) {
		// AndroidTool.respeons filters the raw reply first; when it yields null, this handler does
		// nothing more.
		data = AndroidTool.respeons(this,data);
		if (null==data) {
			return;
		}
		if (params[0].equals("withdraw.json")) {
			try {
				JSONObject node=new JSONObject(data);
				// A "wallet" key in the reply counts as success: a toast is shown, the popup is
				// dismissed if it is still open, and the screen closes.
				if (node.has("wallet")){
					new Intent().putExtra("action", "balance");
					showToast("提现成功,等待受理");
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					WithDrawActivity.this.finish();
				}else if(node.has("error")){
					JSONObject error = node.getJSONObject("error");
					String code = error.getString("code");
					String msg = error.getString("msg");
					// For code 880012 the PIN and all dots are cleared so entry starts over, and
					// the message goes to the popup's text. For 880013 only the message is shown
					// and the PIN stays as entered. Any other code shows its message as a toast.
					if (code.equals("880012")) {
						password.setLength(0);
						pointAllUnVis();
						tv.setText(msg);
					}else if (code.equals("880013")) {
						tv.setText(msg);
					}else{
						showToast(msg);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}	
	}
}

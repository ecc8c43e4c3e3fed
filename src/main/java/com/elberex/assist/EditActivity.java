/*
 * Edits one text value and returns it trimmed in the "content" result extra with RESULT_OK. The
 * "title" extra is a string resource id that both sets the top-bar title and selects the
 * validation rule applied when OK is tapped, while "content" pre-fills the field.
 */
package com.elberex.assist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.elberex.utility.AndroidTool;
import com.umeng.analytics.MobclickAgent;

/**
 * 个人信息编辑界面
 */
public class EditActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit);
		setStatusBarColor(R.color.topbar_bg);
		// Defaults to -1 when absent, so no title is set and no branch in the OK handler matches,
		// leaving the OK button without effect.
		final int title = getIntent().getIntExtra("title", -1);
		if (title > 0) {
			setTopbarTitle(title, null); 
		}
		String content = getIntent().getStringExtra("content");
		if (content != null) {
			EditText et = (EditText) findViewById(R.id.name_edit);
			et.setText(content);
			et.requestFocus();
			// Puts the cursor after the pre-filled text.
			et.setSelection(et.getText().length());
		}

		ImageView pic = (ImageView) findViewById(R.id.icon_cancel);
		pic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				((EditText) findViewById(R.id.name_edit)).setText("");
			}
		});

		showTopbarLeftbtn(true);
		setTopbarLeftBackBtn();

		showTopbarRightbtn(true);
		setTopbarRightbtn(0, R.string.ok, new View.OnClickListener() {
			public void onClick(View view) {
				AndroidTool.isAddLine("submit");
				Intent intent = new Intent();
				EditText et = (EditText) findViewById(R.id.name_edit);
				String text = et.getText().toString();
				text=text.trim();
				intent.putExtra("content", text);
				// A nickname needs 2 to 12 characters after trimming; for example "  ab " trims to
				// "ab", length 2, and is accepted. The else-if condition is the exact complement,
				// so every rejected length gets the toast.
				if(title==R.string.nickname){
					if(1<text.length() && text.length()<=12){
						setResult(Activity.RESULT_OK, intent);
						finish(); 
					}else if(text.length() < 2 ||  text.length() > 12){
						showToast("输入的字符必须2-12之间");
					}
				}else if(title == R.string.school){
					// The 60-character limit counts the untrimmed text, while the trimmed text is
					// what goes into the result.
					if(et.getText().toString().length() <= 60){
						setResult(Activity.RESULT_OK, intent);
						finish();
					}else{
						showToast("输入的字符不能超过60个");
					}
				}else if(title == R.string.defaultaddr){
					// An address made only of spaces trims to empty and is rejected.
					if(text.length() > 0){
						setResult(Activity.RESULT_OK, intent);
						finish();
					}else{
						showToast("请输入地址");
					}
				}
			}
		});
	}
	protected void onResume() {
        super.onResume();
        AndroidTool.isAddTime("nickname");
		MobclickAgent.onPageStart("nickname");
        MobclickAgent.onResume(this);
    }
	@Override
    public void onPause() 
    {
    	super.onPause();
		MobclickAgent.onPageEnd("nickname");
        MobclickAgent.onPause(this);
        EditText et = (EditText) findViewById(R.id.name_edit);
		// Hides the keyboard whenever the screen pauses, including when finish() closes it after a
		// valid submit.
		hideSoftInput(et);
    }
}

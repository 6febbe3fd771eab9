/*
 * Shows a progress screen whose layout and views are looked up by name in the
 * org.fenmevex.moml.framework package. onCreate stores the bar, the count and max labels, the
 * handler and the activity in static fields. The static accessors therefore reflect the latest
 * created instance and work only after onCreate has run. The initial maximum comes from the
 * intent's "progress" extra, which defaults to 0.
 */
package org.fenmevex.moml.core.framework;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * UpdateProgressActivity class.
 * @exclude
 */
public final class UpdateProgressActivity extends Activity {
	static ProgressBar progressBar;
	TextView percentText;
	TextView noticeText;
	private static Handler handler;
	private static Context activityContext = null;
	
	static int stepAmount = 1;
	int count = 0;
	static TextView countText;
	private static TextView maxText = null;
	EditText maxEdit;
	
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// getIdentifier returns 0 when no resource has that name.
		int id = getResources().getIdentifier("org_fenmevex_moml_framework_autoupdate_progress", "layout", "org.fenmevex.moml.framework");
		setContentView(id);
		
		int barMax = getIntent().getIntExtra("progress", 0);

		activityContext = this;
		
		progressBar = (ProgressBar) findViewById(getResources().getIdentifier("progress", "id", "org.fenmevex.moml.framework"));
		percentText = (TextView) findViewById(getResources().getIdentifier("txt_percent", "id", "org.fenmevex.moml.framework"));
		noticeText = (TextView) findViewById(getResources().getIdentifier("txt_notice", "id", "org.fenmevex.moml.framework"));
		
		handler = new ProgressHandler(this);
		countText = (TextView) findViewById(getResources().getIdentifier("txt_count", "id", "org.fenmevex.moml.framework"));
		maxText = (TextView) findViewById(getResources().getIdentifier("txt_max", "id", "org.fenmevex.moml.framework"));
		
		Button btn = (Button) findViewById(getResources().getIdentifier("btn_progress_minus", "id", "org.fenmevex.moml.framework"));
		btn.setOnClickListener(new EmptyClickListener());
		
		btn = (Button) findViewById(getResources().getIdentifier("btn_progress_plus", "id", "org.fenmevex.moml.framework"));
		btn.setOnClickListener(new SendMessageClickListener());
		
		maxEdit = (EditText) findViewById(getResources().getIdentifier("edit_max", "id", "org.fenmevex.moml.framework"));
		setMaxButton = (Button) findViewById(getResources().getIdentifier("btn_set_max", "id", "org.fenmevex.moml.framework"));
		setMaxButton.setOnClickListener(new ParseInputClickListener(this));
		
		clearButton = (Button) findViewById(getResources().getIdentifier("btn_clear", "id", "org.fenmevex.moml.framework"));
		clearButton.setOnClickListener(new ButtonClickListener(this));
		
		// Runs last because setMax writes to maxText, which is assigned above.
		setMax(barMax);
	}
	
	public static Context getActivityContext() {
		return activityContext;
	}
	
	/**
	 * Clears the max label and the input, but the bar keeps its maximum.
	 */
	public final void resetProgress() {
		percentText.setText("0%");
		progressBar.setProgress(0);
		count = 0;
		countText.setText(String.valueOf(count));
		maxText.setText("0");
		maxEdit.setText("");
	}
	
	public static int getMax() {
		return progressBar.getMax();
	}
	public static void setMax(int max) {
		progressBar.setMax(max);
        maxText.setText(String.valueOf(max));
	}
	/**
	 * Gives an integer percentage, and 0 when max is 0. For example, progress 37 of max 120 gives
	 * 3700 / 120 = 30.
	 */
	public static int getPercent() {
		int max = getMax();
		if (max == 0) return 0;
		int percent = (getProgress() * 100) / max;
		if (percent < 0) percent = 0;
		return percent;
	}
	
	public static int getProgress() {
		return progressBar.getProgress();
	}
	
	public static Handler getHandler() {
		return handler;
	}
	
	private Button setMaxButton;
	private Button clearButton;
}

package com.dorvovo.launcher;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class DeleteWidget extends Activity
{

	private TextView titleView;
	private TextView messageView;
	private Button confirmButton;

	private View.OnClickListener confirmClickListener = new DeleteOkListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(1);
		setContentView(2130903050);
		getWindow().setBackgroundDrawableResource(R.drawable.window_shadow_fill_top);
		// Same 290 dp width as DeleteApp; 240 dpi gives 435 px.
		getWindow().setLayout((int) ((DisplayMetrics.DENSITY_DEVICE * 290) / 160 + 0.5F), -2);

		titleView = (TextView) findViewById(R.id.title);
		messageView = (TextView) findViewById(R.id.content);
		confirmButton = (Button) findViewById(2131230735);
		confirmButton.setOnClickListener(confirmClickListener);
		((Button) findViewById(2131230736)).setOnClickListener(new DeleteCancelListener(this));
		getIntent().getExtras();
		
		// The widget dialog puts only this fixed message in its title view; intent extras are not
		// used.
		String title = getString(R.string.delete_widgetbox_message);
		titleView.setText(title);
	}
	
}

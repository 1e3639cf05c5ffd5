/*
 * Shows a small untitled confirmation window for deleting a widget, with a title message and
 * confirm and cancel buttons handled by DeleteOkListener and DeleteCancelListener. All setup
 * happens in onCreate.
 */
package com.dorvovo.launcher;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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

		// Must precede setContentView, because window features cannot be requested after content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.delete_widget);
		getWindow().setBackgroundDrawableResource(R.drawable.window_shadow_fill_top);
		// Width is 290 dp in device pixels, for example 435 px at 240 dpi; the height wraps the
		// content.
		getWindow().setLayout((int) ((DisplayMetrics.DENSITY_DEVICE * 290) / DisplayMetrics.DENSITY_DEFAULT + 0.5F), ViewGroup.LayoutParams.WRAP_CONTENT);

		titleView = (TextView) findViewById(R.id.title);
		messageView = (TextView) findViewById(R.id.content);
		confirmButton = (Button) findViewById(R.id.confirm_button);
		confirmButton.setOnClickListener(confirmClickListener);
		findViewById(R.id.cancel_button).setOnClickListener(new DeleteCancelListener(this));
		
		titleView.setText(getString(R.string.delete_widgetbox_message));
	}
	
}

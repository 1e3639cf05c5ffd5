package com.dorvovo.launcher;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class DeleteApp extends Activity
{
	
	String mPackageName;
	private String title;
	private TextView titleView;
	private TextView messageView;
	private Button confirmButton;
	private View.OnClickListener confirmClickListener = new ConfirmClickListener(this);
	
	/**
	 * If the direct delete throws, falls back to the system delete screen for "package:<name>".
	 */
	final void uninstallPackage(String s)
    {
        try
        {
            PackageDeleteObserver packagedeleteobserver = new PackageDeleteObserver(this);
            getPackageManager().deletePackage(s, packagedeleteobserver, 0);
        }
        catch(Exception exception)
        {
            Log.e("DeleteApp", (new StringBuilder()).append("uninstallPkg caught exception:").append(exception).toString());
            Uri uri = Uri.parse((new StringBuilder()).append("package:").append(s).toString());
            Intent intent = new Intent("android.intent.action.DELETE", uri);
            startActivity(intent);
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(1);
        setContentView(2130903049);
        getWindow().setBackgroundDrawableResource(R.drawable.window_shadow_fill_top);
        // Width is 290 dp in pixels; DENSITY_DEVICE 240 gives 290*240/160 = 435.
        getWindow().setLayout((int)(((DisplayMetrics.DENSITY_DEVICE * 290) / 160) + 0.5F), -2);
        titleView = (TextView)findViewById(R.id.title);
        messageView = (TextView)findViewById(R.id.content);
        confirmButton = (Button)findViewById(2131230735);
        confirmButton.setOnClickListener(confirmClickListener);
        ((Button)findViewById(2131230736)).setOnClickListener(new CancelClickListener(this));
        // The launching intent must carry extras, or bundle is null and the next line throws.
        Bundle bundle = getIntent().getExtras();
        mPackageName = bundle.getString("package_name");
        title = bundle.getString("title");
        String s = getString(R.string.delete_msgbox_title);
        // The app title fills the placeholder in both the title and the message strings.
        titleView.setText(String.format(s, new Object[] {
            title
        }));
        s = getString(R.string.delete_msgbox_message);
        messageView.setText(String.format(s, new Object[] {
            title
        }));
	}
}

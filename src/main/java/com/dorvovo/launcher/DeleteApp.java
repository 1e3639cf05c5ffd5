/*
 * Confirmation dialog activity for uninstalling an app. onCreate reads the package name and
 * display title from the launching intent's extras, puts the title into the dialog texts, and
 * wires the confirm and cancel buttons. uninstallPackage asks the package manager to delete the
 * package, reporting to a PackageDeleteObserver. If that call throws, it falls back to the system
 * uninstall screen.
 */
package com.dorvovo.launcher;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class DeleteApp extends Activity
{
	
	/**
	 * Not private, so other classes in this package can reach it.
	 */
	String mPackageName;
	private String title;
	private TextView titleView;
	private TextView messageView;
	private Button confirmButton;
	private View.OnClickListener confirmClickListener = new ConfirmClickListener(this);
	
	final void uninstallPackage(String packageName)
    {
        try
        {
            // The final 0 passes no deletion flags.
            getPackageManager().deletePackage(packageName, new PackageDeleteObserver(this), 0);
        }
        catch(Exception exception)
        {
            Log.e("DeleteApp", "uninstallPkg caught exception:" + exception);
            // The fallback starts ACTION_DELETE with a package: URI, such as
            // package:com.example.app, which opens the system uninstall confirmation instead.
            Uri uri = Uri.parse("package:" + packageName);
            Intent intent = new Intent(Intent.ACTION_DELETE, uri);
            startActivity(intent);
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, because window features cannot be requested once
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.delete_app);
        getWindow().setBackgroundDrawableResource(R.drawable.window_shadow_fill_top);
        // Width is 290 dp converted to device pixels, so 240 dpi gives 435 px; the height wraps
        // the content.
        getWindow().setLayout((int)(((DisplayMetrics.DENSITY_DEVICE * 290) / DisplayMetrics.DENSITY_DEFAULT) + 0.5F), ViewGroup.LayoutParams.WRAP_CONTENT);
        titleView = (TextView)findViewById(R.id.title);
        messageView = (TextView)findViewById(R.id.content);
        confirmButton = (Button)findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(confirmClickListener);
        findViewById(R.id.cancel_button).setOnClickListener(new CancelClickListener(this));
        Bundle bundle = getIntent().getExtras();
        // getExtras returns null when there are no extras, so this activity requires them; a
        // missing key gives a null name.
        mPackageName = bundle.getString("package_name");
        title = bundle.getString("title");
        String format = getString(R.string.delete_msgbox_title);
        // Both resource strings go through String.format with the title as the only argument.
        titleView.setText(String.format(format, title));
        format = getString(R.string.delete_msgbox_message);
        messageView.setText(String.format(format, title));
	}
}

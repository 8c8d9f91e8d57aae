/*
 * Shows a rationale step for a permission request whose code arrives as an intent extra. The user
 * must pick one of two buttons. "Try again" asks the system again for the mapped permission on the
 * activity held by NativeUtilities, and "no thanks" sends a denied message with the code. Both
 * then close this activity, and outside taps are ignored so one of these outcomes always happens.
 */
package com.drarotra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.core.app.ActivityCompat;

import com.drarotra.gcdevicepermissions.R;

public class DialogPermissionRationaleActivity extends Activity
{
	public static final String PERMISSION_CODE_KEY = "com.drarotra.permission_code";

	@Override
	public void onBackPressed()
	{
		//  We intentionally prevent users from backing out of the dialog so we can ensure all resulting callbacks happen
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog_permission_rationale);

		//  Ensure the activity isn't dismissed when the user taps outside of the dialog window
		setFinishOnTouchOutside(false);

		Intent intent = getIntent();
		// Falls back to -1 when the extra is missing.
		final int permission_code = intent.getIntExtra(PERMISSION_CODE_KEY, -1);
		final String permission_name = AndroidDangerousPermissions.get_permission_id(permission_code);

		Button button_try_again = findViewById(R.id.button_try_again);
		button_try_again.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The request runs on the NativeUtilities activity, not on this one, so the system
				// reply reaches that activity after this one finishes.
				ActivityCompat.requestPermissions(NativeUtilities.get_activity(), new String[]{permission_name}, permission_code);

				finish();
			}
		});

		Button button_no_thanks = findViewById(R.id.button_no_thanks);
		button_no_thanks.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "DialogPermissionRationaleActivity: Denied: " + permission_name);

				// The denial is reported with the code as text, and no system request is made.
				NativeUtilities.send_message("onRequestPermissionsResultDenied", String.valueOf(permission_code));

				finish();
			}
		});
	}
}

/*
 * Shows a title-less about dialog that fills in the app name, the installed version, fixed footer
 * text and link text, with an OK button that closes it. The constructor stores the context and
 * builds the click listener, and onCreate inflates the layout before looking up and filling each
 * view, so the views exist only once onCreate has run.
 */
package obdetia.v1;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class AboutDialog extends Dialog {
	private OkListener mOkListener = null;
	/**
	 * Self-reference the inner listener uses to dismiss this dialog.
	 */
	private AboutDialog mDialog = null;
	private Context mContext = null;
	
	private final String errorHTML = "<html><body>"
			+ "<h1>Failed to load web page</h1>"
			+ "</body></html>";
	
	public AboutDialog(Context context) {
		super(context);
		mContext = context;
		mDialog = this;
		mOkListener = new OkListener();
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_about);
		
		String app_name = mContext.getResources().getString(R.string.app_name);
		
		TextView title = (TextView)findViewById(R.id.title);
		title.setText(app_name);
		
		TextView head = (TextView)findViewById(R.id.header);
		String dlgHeaderText = "Version: ";
		// If the package lookup fails, the exception is swallowed and the header reads just
		// "Version: " with no number.
		try {
			dlgHeaderText += mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch(PackageManager.NameNotFoundException e) {}
		head.setText(dlgHeaderText);
		
		Button okButton = (Button)findViewById(R.id.buttonOK);
		okButton.setOnClickListener(mOkListener);
		
		TextView foot = (TextView)findViewById(R.id.footer);
		String dlgFooterText = "© 2016 Jane Doe\n\n Bluetooth® 4.0";
		foot.setText(dlgFooterText);
		
		TextView link2webside = (TextView) findViewById(R.id.link_to_website);
		link2webside.setText("www.vendor.example");
	}
	
	/**
	 * One instance is created in the constructor and attached to the OK button in onCreate.
	 */
	private class OkListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			mDialog.dismiss();
		}
	}
}

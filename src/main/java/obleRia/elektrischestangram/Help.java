/*
 * Shows the help text as an alert with no layout of its own and finishes the activity when OK is
 * pressed.
 */
package obleRia.elektrischestangram;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class Help extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DialogInterface.OnClickListener positivListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		};

		AlertDialog.Builder alert = new AlertDialog.Builder(Help.this);
		// The resource marks line breaks with /NL, and the form with a leading space is replaced
		// first so that space is dropped too.
		String help=Help.this.getString(R.string.help_complete).replace(" /NL ", "\n").replace("/NL ", "\n");
		alert.setMessage(help);
		alert.setPositiveButton("OK", positivListener);
		alert.setTitle(getString(R.string.help));
		alert.show();
	}
}

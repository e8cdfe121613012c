/*
 * Shows one line of status text at a time from a string resource array, with buttons that step
 * forward and back through the array, copy or share the current text, and pick its colour from a
 * dialog. onCreate loads the array and views; next and prev move the shared temp index and show
 * the entry it points to. The layout and view ids are looked up by name at runtime through
 * Tools.getID, and copy and share both read the text view's content.
 */
package com.QuareNor.Adds.status;

import QuareNor.AbuRamlah_Strings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.QuareNor.ToolsApss.Tools;

public class MainActivity extends Activity {
	 /**
	  * Index of the array entry on screen; static, so every instance of this activity shares it.
	  */
	 public static int temp;
	TextView tv1;
	ScrollView sv;
	String[] str;

	public void copy(View v){
	      // Copies whatever the text view shows at this moment, so it is either the opening text
	      // or the current array entry.
	      ClipboardManager Copy=(ClipboardManager)getSystemService(AbuRamlah_Strings.Abood_Decode(""));
	      Copy.setText(tv1.getText());
	      Toast.makeText(this,AbuRamlah_Strings.Abood_Decode(""),Toast.LENGTH_SHORT).show();
	}
	public void share(View v){
	      // The chosen text goes in as an extra, and the system chooser lets the user pick the
	      // receiving app.
	      Intent sendIntent = new Intent(AbuRamlah_Strings.Abood_Decode(""));
	      sendIntent.setAction(AbuRamlah_Strings.Abood_Decode(""));
	      sendIntent.setType(AbuRamlah_Strings.Abood_Decode(""));
	      sendIntent.putExtra(AbuRamlah_Strings.Abood_Decode(""),tv1.getText().toString());
	      startActivity(Intent.createChooser(sendIntent,AbuRamlah_Strings.Abood_Decode("")));
	      }
	@Override
	public void onBackPressed()
	{
		
		super.onBackPressed();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		str = getResources().getStringArray(com.torvarix.R.array.status_texts);
		// Android accepts window features only before setContentView, so this call must stay above
		// the layout step.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(Tools.getID(AbuRamlah_Strings.Abood_Decode(""), "", this));
		
		
		tv1 = (TextView)findViewById(Tools.getID(AbuRamlah_Strings.Abood_Decode(""),"",this));
		sv = (ScrollView)findViewById(Tools.getID(AbuRamlah_Strings.Abood_Decode(""),"",this));
		// Starting at -1 means the first next shows entry 0 and the first prev shows the last
		// entry.
		temp=-1;
		tv1.setTextColor(Color.parseColor(AbuRamlah_Strings.Abood_Decode("")));
		tv1.setText(AbuRamlah_Strings.Abood_Decode(""));
		// ARGB value: white at alpha 0x48, about 28 percent opaque.
		sv.setBackgroundColor(0x48ffffff);
	}
	public void next(View v) {
		temp++;
		// Wraps past the end; with 5 entries, temp 4 becomes 5 and resets to 0. The array must not
		// be empty, or str[0] fails.
		if (temp > str.length - 1)
			temp = 0;
		if (temp < 0)
			temp = str.length - 1;
		tv1.setText(str[temp]);
	}

	public void prev(View v) {
		// Wraps before the start; with 5 entries, temp 0 becomes -1 and is set to 4.
		temp--;
		if (temp > str.length - 1)
			temp = 0;
		if (temp < 0)
			temp = str.length - 1;
		tv1.setText(str[temp]);
	}
	
	
	public void paint(View b){

	    final String[]colors=new String[]{
	    		 AbuRamlah_Strings.Abood_Decode(""),
	    		 AbuRamlah_Strings.Abood_Decode(""),
	             AbuRamlah_Strings.Abood_Decode(""), 
	             AbuRamlah_Strings.Abood_Decode(""),
	             AbuRamlah_Strings.Abood_Decode(""), 
	             AbuRamlah_Strings.Abood_Decode(""), 
	             AbuRamlah_Strings.Abood_Decode(""),
	             AbuRamlah_Strings.Abood_Decode("")};
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle(AbuRamlah_Strings.Abood_Decode(""));
	    // which is the tapped row's position in colors, 0 to 7, and each case below applies the
	    // colour for that row.
	    builder.setItems(colors, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            dialog.dismiss();
	            switch (which){
	            case 0: tv1.setTextColor(Color.parseColor(AbuRamlah_Strings.Abood_Decode("")));
	            break;
	            case 1: tv1.setTextColor(Color.parseColor(AbuRamlah_Strings.Abood_Decode("")));
	            break;
	            case 2:tv1.setTextColor(Color.parseColor(AbuRamlah_Strings.Abood_Decode("")));
	            break;
	            case 3: tv1.setTextColor(Color.parseColor(AbuRamlah_Strings.Abood_Decode("")));
	            break;
	            case 4: tv1.setTextColor(Color.parseColor(AbuRamlah_Strings.Abood_Decode("")));
	            break;
	            case 5:tv1.setTextColor(Color.parseColor(AbuRamlah_Strings.Abood_Decode("")));
	            break;
	            case 6: tv1.setTextColor(Color.parseColor(AbuRamlah_Strings.Abood_Decode("")));
	            break;
	            case 7:tv1.setTextColor(Color.parseColor(AbuRamlah_Strings.Abood_Decode("")));
	            break;
	            }
	        	
	        }
	    });
	    builder.show();
	}
	
	
}

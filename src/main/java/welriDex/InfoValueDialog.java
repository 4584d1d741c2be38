/*
 * Dialog that exposes the text of its info value field and its accept button, both found by id in
 * its content view.
 */
package welriDex;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import ptc.sfa.enterprise.R;

public class InfoValueDialog extends Dialog {
	public InfoValueDialog(Context context){
		super(context);
	}
	
	public String getInfoValue(){
		return ((TextView)findViewById(R.id.txtinfovalue)).getText().toString();
	}
	public Button getAcceptButton(){
		return (Button)findViewById(R.id.btn_accept);
	}
}

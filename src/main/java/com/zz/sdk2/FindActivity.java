/*
 * Screen built from the com_zzsdk2_find layout whose only wired action is the title back button,
 * which finishes the activity.
 */
package com.zz.sdk2;

import android.os.Bundle;
import android.view.View;

public class FindActivity extends BaseActivity {
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.com_zzsdk2_bt_title_back) {
				finish();
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.com_zzsdk2_find);
		setupView();
	}
	private void setupView(){
		findViewById(R.id.com_zzsdk2_bt_title_back).setOnClickListener(mClickListener);
	}
	
}

/*
 * Launch screen that asks for storage or media permissions through GamePermission and, once they
 * are granted, opens UnityPlayerActivity and closes itself.
 */
package com.dravirel.xms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.eyougame.gp.listener.OnPermissionListener;
import com.beltaren.gp.permission.GamePermission;

public class AuthorizationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		GamePermission.init().showPermissionDialog(this, new OnPermissionListener() {
			@Override
			public void onSuccess() {
				Log.i("SDKDelegate", "permision got...");
				StartMainActivity();
			}

			@Override
			public void onFail() {

			}
		});

	}
	
	private void StartMainActivity(){
		
		Intent intent = new Intent(this, UnityPlayerActivity.class);  
	    startActivity(intent);  
	    // Finishing removes this screen from the back stack, so Back from the game does not return
	    // to the permission step.
	    finish();
	}

}

/*
 * Minimal activity whose whole content is one empty View built on the base context.
 */
package com.velrotro.spocket.demo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class DemoActivity extends Activity {
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View v = new View(getBaseContext());
		setContentView(v);
	}
	
}

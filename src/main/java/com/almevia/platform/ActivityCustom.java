/*
 * Base activity for the platform screens that wires buttons by resource name instead of by id.
 * addClickListener resolves a name to an id, records the pair in btnMap and attaches one shared
 * listener. That listener maps the clicked view's id back to its name and hands the name to
 * onViewClick, which each screen overrides with its own chain of name checks. Helpers read and
 * write EditText contents by name, start activities and show short toasts.
 */
package com.almevia.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashMap;

public class ActivityCustom extends Activity {
	/**
	 * Id-to-name map read by the shared listener; it only holds entries added through
	 * addClickListener or getItemView.
	 */
	private HashMap<Integer, String> btnMap= new HashMap<Integer, String>(10);
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
        	int id = v.getId();
        	String viewName = btnMap.get(id);
        	// 调用响应动作
        	onViewClick(viewName);
		}
	};
	
	private Dialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadingDialog = null;
	}
	
	protected void onViewClick(String viewName) {
		Log.d(getClass().getName(), viewName);
	}
	
	protected void addClickListener(final String viewName) {
		int id = ResourcesManager.getViewId(this, viewName);
		btnMap.put(id, viewName);
        // Must run after setContentView: findViewById returns null for a view that is not in the
        // current layout, and the call on that null throws.
        findViewById(id).setOnClickListener(listener);
    }
	
	protected View getItemView(final String viewName) {
		int id = ResourcesManager.getViewId(this, viewName);
		// Records the name as well, but attaches no listener.
		btnMap.put(id, viewName);
		return findViewById(id);
	}
	
	protected void startNewActivity(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		startActivity(intent);
	}
	
	protected View getViewByViewName(final String viewName) {
		int id = ResourcesManager.getViewId(this, viewName);
		return findViewById(id);
	}
	
	protected String getEditTextString(String viewName) {
		// The cast throws ClassCastException if the named view is not an EditText.
		EditText edit = (EditText) getViewByViewName(viewName);
		return edit.getText().toString();
	}
	
	protected void setEditTextString(String viewName, String value) {
		EditText edit = (EditText) getViewByViewName(viewName);
		edit.setText(value);
	}
	
	protected void backClick() {
		finish();
	}
	
	protected void showAlert(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}

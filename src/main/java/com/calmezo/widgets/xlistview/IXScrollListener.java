/*
 * Callback interface with one method that receives a View.
 */
package com.calmezo.widgets.xlistview;

import android.view.View;

public interface IXScrollListener {
	
	public void onXScrolling(View view);

}

/*
 * Receives RequestTask outcomes tagged with the caller's request code.
 */
package com.jalvador.net;

import android.content.Context;

public interface RequestListener {
	Context getContext();
	void onResult(Object result,int requestCode);
	void onError(int requestCode);
}

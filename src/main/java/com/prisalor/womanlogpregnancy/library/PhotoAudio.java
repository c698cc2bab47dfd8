/*
 * Activity that only shows the proto_audio layout when created.
 */
package com.prisalor.womanlogpregnancy.library;

import android.os.Bundle;

public class PhotoAudio extends CommonActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.proto_audio);
		super.onCreate(savedInstanceState);
	}

}

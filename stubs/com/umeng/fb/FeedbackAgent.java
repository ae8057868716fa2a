/* Stand-in for Umeng's feedback service, which is not rebuilt here: it opens nothing. */
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {
	public FeedbackAgent(Context context) {
	}

	public void startFeedbackActivity() {
	}
}

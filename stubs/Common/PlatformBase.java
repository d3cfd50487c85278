// Stand-in for the game engine's platform base class (the engine is not rebuilt): the engine hands
// every script call to the platform by name and forwards its activity's lifecycle to it.
package Common;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

public class PlatformBase {

	protected Activity mActivity;

	public void Init(EngineActivity activity) {
		mActivity = activity;
	}

	public void callMethodCallback(String method_name, String param_data) {
	}

	public Boolean CallBoolFunc(String method_name, String methon_param) {
		return false;
	}

	public int CallIntFunc(String method_name, String methon_param) {
		return 0;
	}

	public String CallStringFunc(String method_name, String methon_param) {
		return "";
	}

	public void onStart() {}

	public void onRestart() {}

	public void onResume() {}

	public void onPause() {}

	public void onStop() {}

	public void onDestroy() {}

	public void onWindowFocusChanged(boolean hasFocus) {}

	public void onConfigurationChanged(Configuration newConfig) {}

	public void onNewIntent(Intent intent) {}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {}
}

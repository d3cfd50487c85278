// Stand-in for the game engine's activity (the engine is not rebuilt): it holds the platform that
// the game's scripts call and forwards its lifecycle, new intents and activity results to it.
package Common;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

public class EngineActivity extends Activity {

	public PlatformBase platform = new PlatformBase();

	/** Hands the platform to the engine, which then initialises it. */
	protected void setPlatform(PlatformBase platform) {
		this.platform = platform;
		platform.Init(this);
	}

	@Override
	protected void onStart() { super.onStart(); platform.onStart(); }

	@Override
	protected void onRestart() { super.onRestart(); platform.onRestart(); }

	@Override
	protected void onResume() { super.onResume(); platform.onResume(); }

	@Override
	protected void onPause() { super.onPause(); platform.onPause(); }

	@Override
	protected void onStop() { super.onStop(); platform.onStop(); }

	@Override
	protected void onDestroy() { super.onDestroy(); platform.onDestroy(); }

	@Override
	public void onWindowFocusChanged(boolean hasFocus) { super.onWindowFocusChanged(hasFocus); platform.onWindowFocusChanged(hasFocus); }

	@Override
	public void onConfigurationChanged(Configuration newConfig) { super.onConfigurationChanged(newConfig); platform.onConfigurationChanged(newConfig); }

	@Override
	protected void onNewIntent(Intent intent) { super.onNewIntent(intent); platform.onNewIntent(intent); }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		platform.onActivityResult(requestCode, resultCode, data);
	}
}

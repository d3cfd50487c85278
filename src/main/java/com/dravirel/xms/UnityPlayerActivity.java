package com.dravirel.xms;

import Common.EngineActivity;

import android.os.Bundle;

/**
 * The game's activity: the engine's activity with SDKDelegate as its platform.
 */
public class UnityPlayerActivity extends EngineActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPlatform(new SDKDelegate());
	}
}
